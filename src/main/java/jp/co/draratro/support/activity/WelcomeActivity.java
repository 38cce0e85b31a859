/*
 * Splash screen that, after a fixed 1.5 second delay, initialises helpers and hands off to the
 * license acceptance screen, finishing itself so it is not left on the back stack. Before the
 * delay, it saves any message carried in the launching notification's extras as JSON in settings.
 * On each resume it checks the launch intent for a Firebase dynamic link.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;

import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.dynamiclinks.FirebaseDynamicLinksHelper;
import jp.co.draratro.support.server.response.Message;

import com.google.gson.Gson;

public class WelcomeActivity extends BaseActivity {

    public WelcomeActivity() {
        super("WelcomePage");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        final HistoryDB historyDB = new HistoryDB(this);
        // The returned device list is not used here.
        historyDB.getMyDevices();
        // Check to see if we have any data from tapping on the notification.
        final Intent intent = getIntent();
        openMessageFromNotification(intent);
        // The Handler is created on the main thread, so the runnable runs there after 1500 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initHelpers();
                // Launch the first activity
                Intent intent = new Intent(WelcomeActivity.this, AcceptLicenseActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check for dynamic links for use when resuming the application.
        FirebaseDynamicLinksHelper.getInstance(this).getFirebaseDynamicLinks(this, getIntent());
    }

    /**
     * A non-empty "url" extra is required; without one nothing is stored. The id and model default
     * to empty strings, and the other Message fields are null, false or empty.
     */
    private void openMessageFromNotification(final Intent intent) {
        final Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        final String url = extras.getString("url", "");
        // If there is no URL, there is nothing else to be done. Just return.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }

        final String msgId = extras.getString("notification_id", "");
        final String title = extras.getString("model", "");
        final Message message = new Message(msgId, title, null,   null,     null,   null,   null,
                url,         false,       "", "");
        final Gson converter = new Gson();
        // The message is serialised with Gson and kept in settings as the notice message.
        final String messageStr = converter.toJson(message);

        getSettings().setNoticeMessage(messageStr);
    }
}
