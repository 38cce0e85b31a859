package jp.co.draratro.support.rating;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import jp.co.draratro.support.activity.FeedbackReminderActivity;

/**
 * Shows a feedback reminder dialog.
 */
public class AppRating {
    private static GoogleMarket market;
    private static final String PREF_NAME = "prefs";
    private static final String IS_REMINDED = "is_reminded";
    private static final String PREF_APP_VERSION_NAME = "app_version_name";
    private static final String PREF_APP_VERSION_CODE = "app_version_code";
    private static final int TIME_ELAPSE = 2000;
    /**
     * Bound to the looper of the thread that first loads this class; the delayed reminder runs on
     * that thread.
     */
    private static final Handler handler = new Handler();

    static {
        market = new GoogleMarket();
    }

    /**
     * Check this app is already reminded.
     * @param context current context
     * @return has the dialog being shown to the user
     */
    public static boolean isReminded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(IS_REMINDED, false);
    }


    /**
     * Set when to show the feedback dialog box.
     *
     * @param context current context
     */
    public static void app_launched(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        AppRatingInfo ratingInfo = AppRatingInfo.createApplicationInfo(context);
        // saves the App Version Name to the preferences
        if (!ratingInfo.getApplicationVersionName().equals((pref.getString(PREF_APP_VERSION_NAME, "none")))) {
            editor.putString(PREF_APP_VERSION_NAME, ratingInfo.getApplicationVersionName());
            // commit() writes synchronously, so the stored version is current before the delayed
            // dialog runs.
            editor.commit();
        }
        // saves the App Version Code to the preferences
        if (ratingInfo.getApplicationVersionCode() != pref.getInt(PREF_APP_VERSION_CODE, -1)) {
            editor.putInt(PREF_APP_VERSION_CODE, ratingInfo.getApplicationVersionCode());
            editor.commit();
        }

        // The reminder starts 2000 ms after this call, and the context stays referenced until
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateAlertDialog(context, editor);
                Log.d("launch time: ", "time elapse in web view, after check launch time.");
            }
        }, TIME_ELAPSE);

    }

    /**
     * It will navigate to the google play store page in Device
     *
     * @param context current context
     */
    public static void rateNow(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(context)));
        } catch (ActivityNotFoundException e) {
            // Fallback when no app handles the market URI; if this launch also fails, the
            // exception propagates.
            context.startActivity(new Intent(Intent.ACTION_VIEW, market.getWebPageURI(context)));
            Log.e(AppRating.class.getSimpleName(), "Market Intent not found");
        }
    }


    /**
     * Show the feedback dialog to the user.
     * @param context current context
     * @param editor Shared preference
     */
    @SuppressLint("NewApi")
    private static void showRateAlertDialog(final Context context, final SharedPreferences.Editor editor) {
        // The flag is committed before the activity starts, so it stays set even if the launch
        // throws.
        editor.putBoolean(IS_REMINDED, true);
        editor.commit();
        context.startActivity(new Intent(context, FeedbackReminderActivity.class));
    }

}
