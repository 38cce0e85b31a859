/*
 * Shows the no-network screen and reports the user's choice to the caller as an activity result.
 */
package jp.co.draratro.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import jp.co.draratro.support.R;

public class NoNetworkActivity extends BaseActivity {
    /**
     * Custom result codes, also used by NoServerActivity and compared in callers' onNoNetworkDone.
     * They are distinct from Activity.RESULT_OK.
     */
    public static final int RESULT_OK = 242343;
    public static final int RESULT_RETRY = 242342;

    public NoNetworkActivity() {
        super("NoNetwork");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_network_activity);

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry is the only result this screen sets apart from the default.
                setResult(RESULT_RETRY);
                finish();
            }
        });

        // Preset as the default, so leaving by back returns RESULT_CANCELED; the retry button
        // overrides it.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Overridden without calling super, so new intents delivered to this activity are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Discard menu in this activity.
        return false;
    }
}
