/*
 * Shows privacy policy text fetched each time the screen resumes, with links in it that respond to
 * taps. getPP sends a JSON request carrying the area code of the query locale to a fixed base URL.
 * Its callback fills the title and the HTML body from the first entry of the result. Request
 * failures go to the inherited onError, and bad or empty results go to showServerError.
 * showServerError opens the no-server screen, and onNoNetworkDone then repeats the fetch or closes
 * the screen.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.request.SWTPPRequest;
import jp.co.draratro.support.server.response.SWTPPResponse;
import jp.co.draratro.support.server.response.SWTPPResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class PrivacyPolicyActivity extends BaseActivity {

    private final String LOG_TAG = "BaseActivity";

    /**
     * Set in onCreate, which the lifecycle runs before onResume starts the fetch that writes them.
     */
    private TextView title;
    private TextView txt;

    public PrivacyPolicyActivity() {
        super("PrivacyPolicy");
    }

    public void getPP() {
        // Unlike the agreement screen, the base URL here is fixed and not read from the settings.
        String baseUrl = "https://www.support-site.example";

        // Certificate errors are not ignored, bodies are JSON and the server is never treated as a
        // debug server.
        Connection conn = new Connection(new Server() {
            @Override
            public boolean canIgnoreCertErrors() {
                return false;
            }

            @Override
            public String getBaseUrl() {
                return baseUrl;
            }

            @Override
            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            @Override
            public boolean isDebugServer() {
                return false;
            }
        }, null);

        SWTPPRequest request = new SWTPPRequest();
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        // The server receives the area code that CountryHelper derives from the query locale.
        request.setLocale(CountryHelper.getInstance(this).getAreaCode(loc));
        conn.sendRequest(request, new ResponseListener<SWTPPResult>() {

            @Override
            public void onError(Exception e) {
                // Request failures are handed to the handler inherited from BaseActivity.
                PrivacyPolicyActivity.this.onError(e);
            }

            @Override
            public void onSuccess(SWTPPResult swtPpResult) {
                // A null result goes to the no-server path and leaves the views unchanged.
                if(swtPpResult ==null){
                    showServerError("swtPimResult is null");
                    return;
                }

                String title = swtPpResult.getTitle();
                // A null title keeps whatever text the title view already shows.
                if (title != null) {
                    PrivacyPolicyActivity.this.title.setText(title);
                }

                // Only the first body entry is displayed, and a missing or null entry is reported as
                // a server error.
                SWTPPResponse response = swtPpResult.getBody().isEmpty() ? null : swtPpResult.getBody().get(0);
                if(response==null){
                    showServerError("response is null");
                    return;
                }

                String content = response.getContent();
                // A null content is shown as empty text.
                if(content==null){
                    content = "";
                }
                // The one-argument fromHtml, as the two-argument one exists only from API level 24
                // on.
                txt.setText(Html.fromHtml(content));
            }
        });
    }

    @Override
    public void onNoNetworkDone(int code) {
        // The base handling runs first, before this screen's own reaction to the code.
        super.onNoNetworkDone(code);
        // RESULT_RETRY repeats the request and RESULT_OK closes this screen. Other codes get only the
        // base handling.
        if (code == NoNetworkActivity.RESULT_RETRY) {
            getPP();
        }
        if (code == NoNetworkActivity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp);

        title = viewById(R.id.activity_pp_title);
        txt = viewById(R.id.activity_pp_txt);
        // LinkMovementMethod makes links in the parsed HTML respond to taps; without it they would
        // show as plain text.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown for this screen.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The policy is reloaded each time the screen comes back to the front.
        getPP();
    }

    /**
     * Logs a server problem and, while in the foreground, opens the no-server screen.
     * @param reason Description of the problem. Only used for logging.
     */
    @Override
    public void showServerError(String reason) {
        // The reason is quoted in the log unless it is null, which is logged as null with no
        // quotes.
        Log.e(LOG_TAG, getLocalClassName() + ".showServerError(" + (reason == null ? "null" : ("\"" + reason + "\"")) + ")");
        // A response that arrives after the user has left does not open a screen.
        if (isForeground()) {
            Intent intent = new Intent(this, NoServerActivity.class);
            // The extra tells the no-server screen that the privacy policy screen opened it.
            intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_PP);
            startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }
}
