/*
 * Runs the first-launch consent flow on a five-page pager: EULA, privacy policy, PIM consent, then
 * two welcome pages, with user swiping turned off so only the accept and refuse buttons change
 * pages. Each accept press goes through continueLaunch, which stores the matching consent flag in
 * SettingsHelper and picks the next page. The last press opens CheckUpdateActivity and finishes.
 * Fragments report through the listener callbacks whether their text can scroll, and
 * onScrollChange enables the buttons once the user scrolls. If both license flags are already
 * stored, onCreate skips the pager entirely.
 */
package jp.co.draratro.support.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.gesture.GestureListener;
import app.gesture.SwipeAxis;
import app.gesture.SwipeDetector;
import app.gesture.SwipeDirection;

import util.ReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.adapter.LicensePageAdapter;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.fragment.EULAFragment;
import jp.co.draratro.support.fragment.PIMFragment;
import jp.co.draratro.support.fragment.PPFragment;
import jp.co.draratro.support.fragment.Welcome1Fragment;
import jp.co.draratro.support.fragment.Welcome2Fragment;
import jp.co.draratro.support.settings.SettingsHelper;

public class AcceptLicenseActivity extends BaseActivity implements PPFragment.OnPPFragmentInteractionListener, PIMFragment.OnPIMFragmentInteractionListener
{
    private static final String LOG_TAG = "AcceptLicenseActivity";
    private Button acceptLicenseButton;
    /**
     * Watches for a horizontal right-left-right swipe on the gesture view; the detection callback
     * is empty.
     */
    SwipeDetector detector;
    private EULAFragment eulaFragment;
    /**
     * license and ppLicense are snapshots of the stored EULA and policy flags, read once in
     * onCreate. continueLaunch writes the settings but never updates these fields, so onResume and
     * page 0 keep seeing the values from creation.
     */
    boolean license;
    private LicensePageAdapter pageAdapter;
    List<Fragment> pageLst;
    private PIMFragment pimFragment;
    private PPFragment ppFragment;
    boolean ppLicense;
    private Button refuseLicenseButton;
    private ViewPager2 viewPager;
    
    public AcceptLicenseActivity() {
        super("AcceptEULA");
        this.pageLst = new ArrayList<Fragment>();
    }
    
    private void alertNewPP() {
        // The one-slot array lets the OK listener, built before the dialog exists, reach the
        // dialog created at the end and dismiss it.
        final Dialog[] dialogHolder = { null };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, it closes only through the OK button.
        builder.setCancelable(false);
        final View contentView = View.inflate(this, R.layout.alert_model_imported, null);
        ((TextView)contentView.findViewById(R.id.alert_model_imported_title)).setText(R.string.NewPP_AlertView_message);
        final TextView okButton = contentView.findViewById(R.id.alert_model_imported_ok);
        okButton.setText(R.string.FirstLaunch_continue);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialogHolder[0].dismiss();
            }
        });
        builder.setView(contentView);
        (dialogHolder[0] = builder.create()).show();
    }
    
    private void initPageAdapter() {
        this.eulaFragment = new EULAFragment();
        this.ppFragment = new PPFragment();
        this.pimFragment = new PIMFragment();
        // This order fixes the indices 0 to 4 that onChangePage, continueLaunch and the scroll
        // callbacks test. Reordering the list breaks every one of them.
        this.pageLst.add(this.eulaFragment);
        this.pageLst.add(this.ppFragment);
        this.pageLst.add(this.pimFragment);
        this.pageLst.add(new Welcome1Fragment());
        this.pageLst.add(new Welcome2Fragment());
        this.pageAdapter = new LicensePageAdapter(this, this.pageLst);
    }
    
    private void initViews() {
        this.viewPager = this.viewById(R.id.welcome_view_pager);
        this.initPageAdapter();
        this.viewPager.setAdapter(this.pageAdapter);
        // With swiping disabled, pages change only through setCurrentItem from the button handlers
        // and onResume.
        this.viewPager.setUserInputEnabled(false);
        // Adds the callback to the pager's list of page change callbacks
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                AcceptLicenseActivity.this.onChangePage(position);
            }
        });
        (this.acceptLicenseButton = this.findViewById(R.id.accept)).setEnabled(false);
        this.acceptLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // On the EULA page, an accept press first passes the language check, which may
                // stop at a dialog. Later pages go straight to continueLaunch.
                if (AcceptLicenseActivity.this.viewPager.getCurrentItem() == 0) {
                    AcceptLicenseActivity.this.checkLanguages();
                    return;
                }
                AcceptLicenseActivity.this.continueLaunch();
            }
        });
        (this.refuseLicenseButton = this.findViewById(R.id.refuse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Refuse advances one page, records pim_Disagree and stores the improvement
                // agreement as false, on whatever page it is pressed.
                AcceptLicenseActivity.this.viewPager.setCurrentItem(AcceptLicenseActivity.this.viewPager.getCurrentItem() + 1);
                AcceptLicenseActivity.this.getAnalytics().recordEvent(new Event.Builder(Event.Type.PIM).put(Event.Attribute.BUTTON_PRESS, "pim_Disagree").build());
                SettingsHelper.getHelper(AcceptLicenseActivity.this).setImproveAgreement(false);
            }
        });
        this.detector = new SwipeDetector(this, new SwipeDirection[] { SwipeDirection.RIGHT, SwipeDirection.LEFT, SwipeDirection.RIGHT }, SwipeAxis.HORIZONTAL, new GestureListener() {
            @Override
            public void onGestureDetected() {
            }
        });
        this.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return !AcceptLicenseActivity.this.detector.handled && AcceptLicenseActivity.this.detector.detector.onTouchEvent(motionEvent);
            }
        });
    }
    
    private void nav2CheckUpdate() {
        this.startActivity(new Intent(this, CheckUpdateActivity.class));
        // Finishing removes this screen, so back does not return to the consent flow.
        this.endPage(true);
        this.finish();
    }
    
    /**
     * Syncs buttons to the page. Page 0 is untouched. Page 1 disables accept until a scroll
     * enables it. Page 2 shows both consent buttons disabled. Pages 3 and 4 hide refuse, and
     * page 4 relabels accept to start.
     */
    private void onChangePage(final int position) {
        if (position != 1) {
            if (position != 2) {
                if (position != 3) {
                    if (position != 4) {
                        return;
                    }
                    this.acceptLicenseButton.setEnabled(true);
                    this.acceptLicenseButton.setText(R.string.Continue_start);
                    this.refuseLicenseButton.setVisibility(View.GONE);
                    return;
                }
                this.acceptLicenseButton.setEnabled(true);
                this.acceptLicenseButton.setText(R.string.Continue_continue);
                this.refuseLicenseButton.setVisibility(View.GONE);
                return;
            }
            else {
                this.acceptLicenseButton.setEnabled(false);
                this.acceptLicenseButton.setText(R.string.NewPIM_Button_Agree);
                this.refuseLicenseButton.setVisibility(View.VISIBLE);
                this.refuseLicenseButton.setText(R.string.NewPIM_Button_Disagree);
                // Both PIM buttons start disabled; onPIMResponse or onScrollChange enables them.
                this.refuseLicenseButton.setEnabled(false);
                return;
            }
        }
        else {
            // Accept on the policy page stays disabled until onPPResponse reports nothing to
            // scroll or onScrollChange fires.
            this.acceptLicenseButton.setEnabled(false);
        }
    }
    
    @SuppressLint({ "StringFormatInvalid", "StringFormatMatches" })
    public void checkLanguages() {
        final Locale deviceLocale = this.getSettings().getDeviceLocale();
        // Both names are rendered in the device's language, so only the language is compared. A
        // device locale of en_US against a query locale of en_GB gives "English" twice and no
        // dialog, while en against fr shows the dialog.
        final String deviceLanguage = deviceLocale.getDisplayLanguage(deviceLocale);
        final String queryLanguage = this.getSettings().getQueryLocale().getDisplayLanguage(deviceLocale);
        if (!deviceLanguage.equals(queryLanguage)) {
            // Cancel only reports the choice and leaves the user on page 0. Continue advances
            // through continueLaunch and then reports.
            new AlertDialog.Builder(this).setMessage(this.getString(R.string.languageMismatchAlert, deviceLanguage, queryLanguage)).setNegativeButton(R.string.languageMismatchCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    ReportUtils.reportEvent(new Event.Builder(Event.Type.SUPPORT_LOCALE), Event.Attribute.LANGUAGE_MISMATCH, "cancel", AcceptLicenseActivity.this.getAnalytics());
                }
            }).setPositiveButton(R.string.languageMismatchContinue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    AcceptLicenseActivity.this.continueLaunch();
                    ReportUtils.reportEvent(new Event.Builder(Event.Type.SUPPORT_LOCALE), Event.Attribute.LANGUAGE_MISMATCH, "continue", AcceptLicenseActivity.this.getAnalytics());
                }
            }).create().show();
            return;
        }
        this.continueLaunch();
    }
    
    public void continueLaunch() {
        // viewPager is null only when onCreate skipped initViews, and then a press does nothing.
        if (this.viewPager != null) {
            final int currentItem = this.viewPager.getCurrentItem();
            if (currentItem != 0) {
                // The policy page stores PP acceptance. EU, Hong Kong and Macao users then see the
                // PIM page with both buttons disabled until scrolling. Everyone else skips that
                // page, with the improvement agreement stored as true.
                if (currentItem == 1) {
                    SettingsHelper.getHelper(this).setPPLicenseAccepted(true);
                    if (this.isEU() || this.isHongKong() || this.isMacao()) {
                        this.viewPager.setCurrentItem(2);
                        this.acceptLicenseButton.setText(R.string.NewPIM_Button_Agree);
                        this.acceptLicenseButton.setEnabled(false);
                        this.refuseLicenseButton.setText(R.string.NewPIM_Button_Disagree);
                        this.refuseLicenseButton.setEnabled(false);
                        this.refuseLicenseButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    this.viewPager.setCurrentItem(3);
                    SettingsHelper.getHelper(this).setImproveAgreement(true);
                }
                else {
                    if (currentItem == 2) {
                        // Agreeing on the PIM page stores the agreement, records pim_Agree and
                        // moves to the first welcome page.
                        SettingsHelper.getHelper(this).setImproveAgreement(true);
                        this.getAnalytics().recordEvent(new Event.Builder(Event.Type.PIM).put(Event.Attribute.BUTTON_PRESS, "pim_Agree").build());
                        this.viewPager.setCurrentItem(3);
                        return;
                    }
                    if (currentItem == 3) {
                        this.viewPager.setCurrentItem(4);
                        return;
                    }
                    // The last welcome page leaves the flow for the update check.
                    if (currentItem == 4) {
                        this.nav2CheckUpdate();
                    }
                }
            }
            else if (!this.ppLicense) {
                // The EULA is stored here, and the policy page comes next. If ppLicense was
                // already true at creation, the else below instead jumps to page 3, skipping the
                // policy and PIM pages.
                SettingsHelper.getHelper(this).setLicenseAccepted(true);
                this.viewPager.setCurrentItem(1);
                return;
            }
            else {
                SettingsHelper.getHelper(this).setLicenseAccepted(true);
                this.viewPager.setCurrentItem(3);
            }
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Records an application event with the app version name and OS release on each
            // creation. If the package lookup fails, only a log line is written and no event is
            // sent.
            this.getAnalytics().recordEvent(new Event.Builder(Event.Type.APPLICATION).put(Event.Attribute.APP_VERSION, packageInfo.versionName).put(Event.Attribute.OS_VERSION, Build.VERSION.RELEASE).build());
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e(AcceptLicenseActivity.LOG_TAG, "Error retrieving package info:" + ex);
        }
        this.setContentView(R.layout.accept_license_activity);
        this.license = this.getSettings().isLicenseAccepted();
        this.ppLicense = this.getSettings().isPPLicenseAccepted();
        // With both flags stored, the user goes straight to the update check without the pager
        // being built. Otherwise the pager is built and setNewMessageFunction(true) is stored.
        if (this.license && this.ppLicense) {
            this.nav2CheckUpdate();
        }
        else {
            this.initViews();
            this.getSettings().setNewMessageFunction(true);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true lets the options menu show; this class adds no items to it.
        return true;
    }
    
    @Override
    public void onGetPIMError(final Exception ex) {
        // Content-load errors from both fragments go to the shared onError handler.
        this.onError(ex);
    }
    
    @Override
    public void onGetPPError(final Exception ex) {
        this.onError(ex);
    }
    
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onNoNetworkDone(final int resultCode) {
        super.onNoNetworkDone(resultCode);
        // Only NoNetworkActivity.RESULT_OK finishes this screen; every other code, RESULT_RETRY
        // included, does nothing more.
        if (resultCode == NoNetworkActivity.RESULT_OK) {
            this.finish();
        }
    }
    
    @Override
    public void onPIMResponse(final boolean canScroll) {
        // Responses for a page not on screen are ignored. If canScroll is true, both PIM buttons
        // stay disabled until onScrollChange. If it is false, they are enabled at once.
        if (this.viewPager.getCurrentItem() != 2) {
            return;
        }
        this.acceptLicenseButton.setEnabled(!canScroll);
        this.refuseLicenseButton.setEnabled(!canScroll);
    }
    
    @Override
    public void onPIMServerError(final String error) {
        this.showServerError(error);
    }
    
    @Override
    public void onPPResponse(final boolean canScroll) {
        // Same rule as onPIMResponse, for the policy page, but only accept is touched.
        if (this.viewPager.getCurrentItem() != 1) {
            return;
        }
        this.acceptLicenseButton.setEnabled(!canScroll);
    }
    
    @Override
    public void onPPServerError(final String error) {
        this.showServerError(error);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A user who had accepted the EULA but not the policy at creation is sent to page 1.
        // onChangePage then syncs the buttons with whatever page is shown.
        if (this.license && !this.ppLicense) {
            this.viewPager.setCurrentItem(1);
        }
        this.onChangePage(this.viewPager.getCurrentItem());
    }
    
    @Override
    public void onScrollChange(final View view, final int n, final int n2, final int n3, final int n4) {
        // Any scroll event enables accept on page 1 and both buttons on page 2; scrolls on other
        // pages change nothing.
        if (this.viewPager.getCurrentItem() == 1) {
            this.acceptLicenseButton.setEnabled(true);
            return;
        }
        if (this.viewPager.getCurrentItem() == 2) {
            this.acceptLicenseButton.setEnabled(true);
            this.refuseLicenseButton.setEnabled(true);
        }
    }
    
    public void setAcceptLicenseButtonEnabled(final boolean enabled) {
        // Sets accept directly, with no check of the current page.
        this.acceptLicenseButton.setEnabled(enabled);
    }
    
    @Override
    public void showServerError(final String message) {
        final String prefix = this.getLocalClassName() + ".showServerError(";
        String quoted;
        // A null message is logged as bare null and any other as quoted text, so timeout logs as
        // showServerError("timeout").
        if (message != null) {
            quoted = "\"" + message + "\"";
        }
        else {
            quoted = "null";
        }
        Log.e(AcceptLicenseActivity.LOG_TAG, prefix + quoted + ")");
        // The error screen opens only while in the foreground, with request code NO_NETWORK_REQUEST.
        if (this.isForeground()) {
            final Intent intent = new Intent(this, NoServerActivity.class);
            intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_WELCOME);
            this.startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }
}
