package jp.co.draratro.support.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's analytics, one per app. The analytics backend is not part of this build: each event
 * is written to the log, and nothing is uploaded.
 */
public class AnalyticsHelper {

    private static final String LOG_TAG = "AnalyticsHelper";

    private static AnalyticsHelper helper;

    private AnalyticsHelper() {
    }

    public static synchronized AnalyticsHelper getHelper(Context context) {
        if (helper == null) {
            helper = new AnalyticsHelper();
        }
        return helper;
    }

    public void recordEvent(Event event) {
        Log.i(LOG_TAG, "Event: " + event);
    }

    public void onActivityPaused() {
        Log.d(LOG_TAG, "Activity paused.");
    }

    public void onActivityResumed() {
        Log.d(LOG_TAG, "Activity resumed.");
    }
}
