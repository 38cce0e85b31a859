/*
 * Shows an agreement screen whose title and HTML text are fetched from a server each time the
 * screen resumes, and stores the user's yes or no answer. onResume calls getPIM, which sends a
 * JSON request carrying the area code of the query locale; its success callback fills the title
 * and text views. Failures go to the inherited onError, and bad or empty results go to
 * showServerError, which opens the no-server screen. Its outcome comes back through
 * onNoNetworkDone, which either repeats the fetch or closes the screen. The agree and disagree
 * buttons set the improve agreement flag, record a PIM analytics event and finish.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.SWTPIMRequest;
import jp.co.draratro.support.server.response.SWTPIMResponse;
import jp.co.draratro.support.server.response.SWTPIMResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class PIMActivity extends BaseActivity {

    private final String LOG_TAG = "PIMActivity";

    /**
     * The views are looked up in onCreate, which the activity lifecycle runs before onResume
     * starts the first fetch that writes to title and txt.
     */
    private TextView title;
    private TextView txt;
    private TextView agree;
    private TextView disagree;

    public PIMActivity() {
        super("PIMActivity");
    }

    public void getPIM() {
        // The domain is read from the settings on every call, so a changed URL takes effect on the
        // next fetch.
        String baseUrl = getSettings().getUrls().getSwtDomain();

        // The anonymous Server fixes how this connection behaves: certificate errors are not
        // ignored, bodies are JSON and it is never treated as a debug server.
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

        SWTPIMRequest request = new SWTPIMRequest();
        // The server receives the area code that CountryHelper derives from the query locale, not
        // the Locale itself.
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        request.setLocale(CountryHelper.getInstance(this).getAreaCode(loc));
        conn.sendRequest(request, new ResponseListener<SWTPIMResult>() {

            @Override
            public void onError(Exception e) {
                // Request failures are handed to the handler inherited from BaseActivity.
                PIMActivity.this.onError(e);
            }

            @Override
            public void onSuccess(SWTPIMResult swtPimResult) {
                // A null result goes to the no-server path and leaves the views unchanged.
                if(swtPimResult ==null){
                    showServerError("swtPimResult is null");
                    return;
                }

                String title = swtPimResult.getTitle();
                // A null title keeps whatever text the title view already shows.
                if (title != null) {
                    PIMActivity.this.title.setText(title);
                }

                // Only the first body entry is displayed, and a missing or null entry is reported as
                // a server error.
                SWTPIMResponse response = swtPimResult.getBody().isEmpty() ? null : swtPimResult.getBody().get(0);
                if(response==null){
                    showServerError("response is null");
                    return;
                }

                String content = response.getContent();
                // A null content is shown as empty text.
                if(content ==null){
                    content = "";
                }
                // The content is parsed as HTML, so its tags become styled text.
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
            getPIM();
        }
        if (code == NoNetworkActivity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pim);

        title = viewById(R.id.activity_pim_title);
        txt = viewById(R.id.activity_pim_txt);

        agree = viewById(R.id.activity_pim_agree);
        agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Agreeing stores true and then records the event. Disagreeing records first and
                // stores false. Both then close the screen.
                SettingsHelper.getHelper(PIMActivity.this).setImproveAgreement(true);
                Event event = new Event.Builder(Event.Type.PIM)
                        .put(Event.Attribute.BUTTON_PRESS, "pim_Setting_Agree")
                        .build();
                getAnalytics().recordEvent(event);

                finish();
            }
        });

        disagree = viewById(R.id.activity_pim_disagree);
        disagree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Event event = new Event.Builder(Event.Type.PIM)
                        .put(Event.Attribute.BUTTON_PRESS, "pim_Setting_Disagree")
                        .build();
                getAnalytics().recordEvent(event);

                SettingsHelper.getHelper(PIMActivity.this).setImproveAgreement(false);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the text each time the screen comes back
        // to the front.
        getPIM();
    }

    /**
     * Logs a server problem and, while in the foreground, opens the no-server screen.
     * @param reason Description of the problem. Only used for logging.
     */
    @Override
    public void showServerError(String reason) {
        // For example, the reason "response is null" is logged as
        // PIMActivity.showServerError("response is null"). A null reason is logged as null with no
        // quotes.
        Log.e(LOG_TAG, getLocalClassName() + ".showServerError(" + (reason == null ? "null" : ("\"" + reason + "\"")) + ")");
        // A response that arrives after the user has left does not open a screen.
        if (isForeground()) {
            Intent intent = new Intent(this, NoServerActivity.class);
            // The extra tells the no-server screen that this agreement screen opened it.
            intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_PIM);
            startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }
}
