package jp.co.draratro.support.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.ReportUtils;
import app.gesture.ConnectivityHolder;
import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.nfc.NfcHelper;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support_sdk.api.ServerException;

import com.draratro.sel.observer.AsyncErrorObserver;

/**
 * Base Activity. Includes helper attributes and methods common to all Activities
 *
 */
public abstract class BaseActivity extends FragmentActivity implements AsyncErrorObserver {

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result.
     */
    public <T extends View> T viewById(int resId) { return (T)findViewById(resId); }

    /** Currently used alert */
    private AlertDialog currentAlert = null;

    /** List of Activities that are still running */
    public static List<Activity> activities = new ArrayList<>();

    private final String LOG_TAG = BaseActivity.class.getSimpleName();

    /** Request code used to see when the NoNetworkActivity finishes */
    protected final int NO_NETWORK_REQUEST = 7687;

    /* Analytics helper for recording events */
    private AnalyticsHelper analyticsHelper;

    /* Connectivity helper for checking network connectivity */
    private ConnectivityHolder networkHelper;

    /* Nfc helper */
    private NfcHelper nfcHelper;

    // Pointer to the current toast
    private Toast toast = null;
    private TextView toastTextView = null;

    /** Queue of alerts to show */
    private List<String> alerts = new ArrayList<>();

    /* Settings helper */
    private SettingsHelper settingsHelper;

    /** Flag used to track when the app has been sent to background */
    private boolean foreground = true;

    /* Event used to track a page view */
    private Event pageEvent;

    /* Screen name */
    private final String screenName;

    public BaseActivity(final String screenName) {
        this.screenName = screenName;
    }

    /**
     * Returns the global tracker for this Activity
     * @return The analytics tracker
     */
    public AnalyticsHelper getAnalytics() {
        return analyticsHelper;
    }

    public ConnectivityHolder getNetworkHelper() {
        return networkHelper;
    }

    /**
     * Used to send the last page event.
     *
     * @param isAppBackground boolean showing if we are sending the page view event because the app has been sent to
     *                        background
     */
    public void endPage(boolean isAppBackground) {
        if (pageEvent != null) {
            // onPause passes true and is recorded as "forward", while finish passes false and is
            // recorded as "back".
            String direction = isAppBackground ? "forward" : "back";

            pageEvent.put(Event.Attribute.DIRECTION, direction);
            pageEvent.stop(Event.Timer.PAGE_TIME);

            if (analyticsHelper != null) {
                analyticsHelper.recordEvent(pageEvent);
            }

            // Clearing the event makes a page view record only once. When finish is followed by
            // onPause, the second endPage finds null and records nothing.
            pageEvent = null;
        }
    }

    public void exitAPP(){
        for(Activity activity : activities){
            if(null != activity)
                activity.finish();
        }
    }

    @Override
    public void finish() {
        endPage(false);
        super.finish();
    }

    public Event getPageEvent() {
        if (null == pageEvent) {
            pageEvent = new Event.Builder(Event.Type.PAGE_VIEW)
                                 .put(Event.Attribute.PAGE, screenName)
                                 .build();
        }

        return pageEvent;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1.0 is replaced by a default configuration, so text ignores
        // the system font size setting. Note that the whole configuration passed in is defaulted,
        // not only fontScale.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics() );
        }
        return resources;
    }

    public SettingsHelper getSettings() {
        return settingsHelper;
    }

    /*
     * Hides the Go Back button.
     */
    public void hideGoBack() {
        // getActionBar returns null when the theme has no action bar. In that case nothing is
        // changed.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void initHelpers() {
        analyticsHelper = AnalyticsHelper.getHelper(getApplicationContext());

        nfcHelper = NfcHelper.getHelper(this, analyticsHelper);
        // Registered here and removed in onDestroy, so NFC errors are delivered to this activity
        // only while it exists.
        nfcHelper.getErrorObservers().add(this);

        // Lazily create the shared connectivity holder
        // One holder is shared by all activities and built from the application context, so it
        // keeps no reference to the activity that created it.
        if (ConnectivityHolder.instance == null) {
            ConnectivityHolder holder = new ConnectivityHolder();
            holder.connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityHolder.instance = holder;
        }
        networkHelper = ConnectivityHolder.instance;
        settingsHelper = SettingsHelper.getHelper(getApplicationContext());
    }

    public boolean isAlertVisible() {
        return currentAlert != null;
    }
    /**
     * 判断是否为欧盟国家或地区
     */
    public boolean isEU() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isInEU(areaCode);
    }

    /**
     * Whether the activity is currently in the foreground.
     *
     * @return boolean
     */
    public boolean isForeground() {
        return foreground;
    }
    /**
     * 判断是否为法国国家或地区
     */
    public boolean isFrance() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isFrance(areaCode);
    }
    /**
     * 判断是否为香港国家或地区
     */
    public boolean isHongKong() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isHongKong(areaCode);
    }
    /**
     * 判断是否为澳门国家或地区
     */
    public boolean isMacao() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isMacao(areaCode);
    }
    /**
     * Check to see if users locale set in the settings screen are
     * from MySonyAP supported country
     */
    public boolean isMySonyArea(){
        if(isEU()){
            return true;
        }
        // EU regions return true before the MySonyAP area lookup is done.
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isInMySonyApArea(areaCode);
    }
    /**
     * 判断是否为台湾国家或地区
     */
    public boolean isTaiWan() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        return CountryHelper.getInstance(this).isTaiWan(areaCode);
    }
    /**
     * USA区域的EN_US版本
     */
    public boolean isUSA() {
        Locale loc = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(loc);
        // The area code is compared to the literal "en_US", not to a country code.
        return areaCode.equals("en_US");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, getLocalClassName() + ".onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);

        // Check to see if the user has determined they want to try again and continue
        // or go back to the main menu
        if (requestCode == NO_NETWORK_REQUEST) {
            // Set before onNoNetworkDone so a retry started from it can launch the error screens
            // again.
            foreground = true;
            onNoNetworkDone(resultCode);
            // The flag is true when the screen returned RESULT_CANCELED (0), for example when it
            // was closed with Back without setting a result.
            EventBus.getInstance().post(new EventBus.NoNetworkDoneEvent(resultCode == Activity.RESULT_CANCELED));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // Called only for its side effect of resetting the font scale, before the framework
            // handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, getLocalClassName() + ".onCreate()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) getWindow().setDecorFitsSystemWindows(true);

        super.onCreate(savedInstanceState);

        setupActionBar();

        // Set here for every screen, including the welcome page; initHelpers sets it again.
        settingsHelper = SettingsHelper.getHelper(getApplicationContext());

        // Every activity joins the shared list on creation and leaves it in onDestroy. exitAPP
        // finishes whatever is still listed.
        activities.add(this);

        // Start helpers only if we are not at the initial welcome page
        if (!"WelcomePage".equals(screenName)) {
            initHelpers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(LOG_TAG, getLocalClassName() + ".onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // Returning true is required for the inflated menu to be displayed.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, getLocalClassName() + ".onDestroy()");
        super.onDestroy();

        activities.remove(this);

        if (null != nfcHelper) {
            nfcHelper.getErrorObservers().remove(this);
        }
    }

    @Override
    public void onError(Throwable t) {
        // A null throwable is ignored: nothing is reported and no alert is shown.
        if (t == null) {
            return;
        }

        // Send the stack trace
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirstLine = true;

        for (StackTraceElement stackTraceElement : t.getStackTrace()) {
            // Trace lines are joined with newlines and no leading newline. For example, three
            // elements give "a\nb\nc".
            String separator = isFirstLine ? "" : "\n";
            stringBuilder.append(separator + stackTraceElement);
            isFirstLine = false;
        }

        Event.Builder eventBuilder = new Event.Builder(Event.Type.ERROR)
            .put(Event.Attribute.ERROR_TYPE, t.getClass().toString())
            .put(Event.Attribute.ERROR_DETAIL, t.getMessage())
            .put(Event.Attribute.ERROR_STACK_TRACE, stringBuilder.toString());

        ReportUtils.reportEvent(eventBuilder,
                Event.Attribute.PAGE,
                screenName,
                getAnalytics());

        Log.e(LOG_TAG, getLocalClassName() + ".onError({" + t + "})");

        // Determine if the error is due to a network or server exception, or if it is due to
        // an unexpected error in the app and display message accordingly
        // With no active connection, every error type, including NFC and server errors, goes to
        // the no-network screen.
        if (networkHelper.isNetworkEnabled()) {
            if (t instanceof NfcHelper.NfcException) {
                showErrorAlert(t.getLocalizedMessage());

            } else if (t instanceof ServerException || t instanceof SocketTimeoutException) {
                showServerError(t.getLocalizedMessage());

            } else if (t instanceof IOException) {
                showNetworkError(t.getLocalizedMessage());

            } else {
                showErrorAlert(getString(R.string.errorOccurred));
            }

        } else {
            // Not connected
            showNetworkError(t.getLocalizedMessage());
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Log.d(LOG_TAG, getLocalClassName() + ".onMenuItemSelected()");
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, getLocalClassName() + ".onNewIntent()");
        super.onNewIntent(intent);

        // NFC intents that arrive while an alert is on screen are dropped, not queued, so a tag
        // read during an error dialog has no effect.
        if (!isAlertVisible()) {
            // Process the intent if it is NFC-related
            if (intent.getAction() != null && intent.getAction().startsWith("android.nfc.action")) {
                processNfcIntent(intent);
            }
        }
    }


    public void onNoNetworkDone(int resultCode) {
        Log.d(LOG_TAG, getLocalClassName() + ".onNoNetworkDone(" + resultCode + ")");

        // Result code returned when the user chose to retry
        if (resultCode == NoNetworkActivity.RESULT_RETRY) {
            nfcHelper.onNoNetworkRetry();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.options_menu_setting == item.getItemId()) {
            // The welcome page has no analytics helper yet.
            if (getAnalytics() != null) {
                getAnalytics().recordEvent(new Event.Builder(Event.Type.TAB)
                        .put(Event.Attribute.TAB_NAME, "Settings")
                        .build()
                );
            }
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, getLocalClassName() + ".onPause()");
        super.onPause();

        foreground = false;

        if (nfcHelper != null) {
            nfcHelper.stopListening();
        }

        if (analyticsHelper != null) {
            analyticsHelper.onActivityPaused();
        }

        endPage(true);
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, getLocalClassName() + ".onResume()");
        super.onResume();

        foreground = true;

        if (nfcHelper != null) {
            nfcHelper.startListening();
        }

        if (analyticsHelper != null) {
            analyticsHelper.onActivityResumed();
        }

        startPage();
    }

    public void processNfcIntent(Intent intent) {
        try {
            nfcHelper.processNfcIntent(intent);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Sets how the ActionBar is displayed
     */
    public void setupActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(getResources().getDrawable(android.R.color.transparent, null));
            actionBar.setElevation(0);
        }
    }

    /**
     * Displays a generic alert
     */
    public void showErrorAlert(String message) {
        Log.e(LOG_TAG, getLocalClassName() + ".showErrorAlert(\"" + message + "\")");

        alerts.add(message);
        processAlertQueue();
    }

    public void showNetworkError(String message) {
        Log.e(LOG_TAG, getLocalClassName() + ".showNetworkError("
                + (message != null ? "\"" + message + "\"" : "null") + ")");

        // Error screens are launched only while foreground is true, which onPause clears. An error
        // raised in the background opens nothing.
        if (isForeground()) {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }

    public void showServerError(String message) {
        Log.e(LOG_TAG, getLocalClassName() + ".showServerError("
                + (message != null ? "\"" + message + "\"" : "null") + ")");

        if (isForeground()) {
            Intent intent = new Intent(this, NoServerActivity.class);
            // The server-error screen reuses NO_NETWORK_REQUEST, so its result also goes through
            // onNoNetworkDone and posts NoNetworkDoneEvent.
            startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }

    /**
     * Shows a Toast with the specified message
     */
    public void showToast(String message) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_msg,
                findViewById(R.id.toast_layout_root));
        toastTextView = view.findViewById(R.id.text);

        // The toast is created once and reused. Gravity and the 95 px bottom offset are set only
        // on creation, while a freshly inflated view is attached on every call.
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 95);
            toastTextView.setText(message);
            toast.setView(view);

        } else {
            toastTextView.setText(message);
            toast.setView(view);
        }

        toast.show();
    }

    public void startPage() {
        // getPageEvent builds a new event after endPage cleared the last one, so each resume
        // starts a fresh page timer.
        getPageEvent().start(Event.Timer.PAGE_TIME);
    }

    /**
     * Processes the next alert in the queue
     */
    private void processAlertQueue() {
        // Only one dialog is shown at a time. While currentAlert is set, new messages wait in the
        // queue. The dismiss listener clears it and shows the next one, in the order the messages
        // were added.
        if (currentAlert == null
                && alerts.size() > 0) {

            final String message = alerts.remove(0);

            currentAlert = new AlertDialog.Builder(BaseActivity.this)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();

            currentAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The alert must be cleared before the queue is processed again; otherwise the
                    // check above still sees a visible alert and the rest of the queue never
                    // shows.
                    currentAlert = null;
                    processAlertQueue();
                }
            });

            currentAlert.show();
        }
    }
}
