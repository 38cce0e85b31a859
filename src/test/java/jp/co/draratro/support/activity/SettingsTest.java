/*
 * Robolectric tests for the Settings screen and the screens its rows open, each run after
 * AppTest.start and with the licence already accepted. Most tests get their screen's intent from
 * row, which opens a new SettingActivity, clicks one row and returns the intent that click
 * started. They then assert on values read back through the shared SettingsHelper, on the last
 * request body recorded for an endpoint, or on the next started intent. The About test swaps in a
 * counting listener by reflection and drives it with synthetic swipes built by swipe, using
 * idleFor to space them more than a second apart.
 */
package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import app.gesture.GestureListener;
import app.gesture.SwipeDetector;
import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData.NotificationLevel;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.server.SolutionsServer;
import standin.StandInServer;

/**
 * Settings and the screens its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used for intents, strings and the settings helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp before each test; tests change and read settings through it.
     */
    private SettingsHelper settings;

    @Before
    public void setUp() {
        AppTest.start();
        // The helper for the current application, taken after AppTest.start so it sees the state
        // that call set up.
        settings = SettingsHelper.getHelper(app);
        // A user past the licence pages, as they store it when accepted.
        AppLaunch.acceptLicence();
    }

    @Test
    public void theOptionsMenuOpensSettingsWhoseRowsOpenTheirScreens() {
        // A UK user (its region has the import row), on a screen that shows the options menu.
        settings.setQueryLocale(Locale.UK);
        // The category name and id extras are what CategoryActivity is given to show a category.
        CategoryActivity category = open(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra("category", "TV & Home Cinema").putExtra("categoryId", "41000"));
        // Sort is for My Page and Messages only.
        Menu menu = shadowOf(category).getOptionsMenu();
        // The menu's items exist on every screen; visibility decides which ones a screen offers.
        assertFalse(menu.findItem(R.id.options_menu_sort).isVisible());
        assertTrue(menu.findItem(R.id.options_menu_setting).isVisible());
        // clickMenuItem dispatches the item as if the user chose it, which starts SettingActivity.
        shadowOf(category).clickMenuItem(R.id.options_menu_setting);
        SettingActivity screen = open(SettingActivity.class, nextStarted());
        // With no level chosen yet, the notifications row shows the "All" label.
        assertEquals(app.getString(R.string.notificationSettingAll),
                ((TextView) screen.findViewById(R.id.setting_notifications_txt)).getText().toString());
        screen.findViewById(R.id.setting_notifications).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The import row asks first; continuing opens the import page.
        View importRow = screen.findViewById(R.id.setting_import_from_my_sony);
        // isShown needs the row and all its parents to be visible, so the UK region must reveal
        // the import row.
        assertTrue(importRow.isShown());
        importRow.performClick();
        // The dialog the row just opened, the latest one shown.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        signIn.findViewById(R.id.moveto_mysony_alert_continue).performClick();
        // Continuing must both dismiss the dialog and start the account page.
        assertFalse(signIn.isShowing());
        Intent mySony = nextStarted();
        assertEquals(MySonyActivity.class.getName(), mySony.getComponent().getClassName());
        assertEquals("ActionFromSetting", mySony.getStringExtra("ActionFrom"));
        assertEquals("ActionForImport", mySony.getStringExtra("ActionFor"));
    }

    @Test
    public void theNotificationLevelIsStoredAndSent() {
        // row returns the intent the notifications row started, which opens the level screen.
        NotificationSettingsActivity levels = open(NotificationSettingsActivity.class, row(R.id.setting_notifications));
        ListView list = levels.findViewById(android.R.id.list);
        // Uses the enum ordinal as the list position, so the list must show levels in enum order.
        int critical = NotificationLevel.CRITICAL_ONLY.ordinal();
        // performItemClick needs the child view, its position and its id, as a real tap would pass
        // them.
        list.performItemClick(list.getChildAt(critical), critical, list.getItemIdAtPosition(critical));
        // Runs the queued store and the request to the server.
        idle();
        assertEquals(NotificationLevel.CRITICAL_ONLY, settings.getNotificationPrefs().getLevel());
        // The level goes out under the enum constant's name in the request's JSON.
        assertTrue(StandInServer.lastBody("/api/v1/setNotificationPrefs").contains("\"level\":\"CRITICAL_ONLY\""));
        // The check mark moves to the chosen row, and the row for ALL loses it.
        assertTrue(list.getChildAt(critical).findViewById(R.id.check).isShown());
        assertFalse(list.getChildAt(NotificationLevel.ALL.ordinal()).findViewById(R.id.check).isShown());
    }

    @Test
    public void anotherRegionResetsSyncsAndStartsOnboardingAgain() {
        PickLocaleActivity regions = open(PickLocaleActivity.class, row(R.id.setting_country_region));
        ListView list = regions.findViewById(android.R.id.list);
        // Positions in the list follow this locale list, so indexOf gives each region's row.
        List<Locale> locales = settings.getQueryLocales();
        // The current region changes nothing.
        int us = locales.indexOf(Locale.US);
        // Tapping the region already set, the US one, must leave the dialog slot empty.
        list.performItemClick(list.getChildAt(us), us, list.getItemIdAtPosition(us));
        // getLatestAlertDialog is null only while no alert dialog has been shown since the test
        // began.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        int uk = locales.indexOf(Locale.UK);
        list.performItemClick(list.getChildAt(uk), uk, list.getItemIdAtPosition(uk));
        // Confirms the change in the dialog the UK row opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Locale.UK, settings.getQueryLocale());
        // Both licence flags are cleared so onboarding asks again.
        assertFalse(settings.isLicenseAccepted());
        assertFalse(settings.isPPLicenseAccepted());
        Intent restart = nextStarted();
        assertEquals(AcceptLicenseActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the licence screen start a new task instead of stacking on Settings.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(regions.isFinishing());
        // The notification settings and the (now empty) bookmarks are sent for the new region.
        assertEquals(1, AppTest.sent("/api/v1/setNotificationPrefs"));
        // The bookmarks request carries the new region's country code, GB for Locale.UK.
        assertTrue(StandInServer.lastBody("/api/v1/setBookmarks").contains("\"country\":\"GB\""));
    }

    @Test
    public void thePimPageShowsTheArticleAndStoresTheAnswer() {
        // Asked in the EU, Hong Kong and Macao only.
        settings.setQueryLocale(Locale.UK);
        PIMActivity pim = open(PIMActivity.class, row(R.id.setting_improve_agreement));
        // The title comes from the UK region's article.
        assertEquals("Product improvement programme", ((TextView) pim.findViewById(R.id.activity_pim_title)).getText().toString());
        // Declining stores false and closes the screen.
        pim.findViewById(R.id.activity_pim_disagree).performClick();
        assertFalse(settings.getImproveAgreement());
        assertTrue(pim.isFinishing());

        // A second, fresh screen from a new Settings instance, so the agree path runs on its own.
        PIMActivity again = open(PIMActivity.class, row(R.id.setting_improve_agreement));
        again.findViewById(R.id.activity_pim_agree).performClick();
        assertTrue(settings.getImproveAgreement());
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePrivacyPolicyShowsTheRegionsArticle() {
        PrivacyPolicyActivity policy = open(PrivacyPolicyActivity.class, row(R.id.setting_privacy_policy));
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.activity_pp_title)).getText().toString());
        assertTrue(((TextView) policy.findViewById(R.id.activity_pp_txt)).getText().toString()
                .startsWith("We collect the models you bookmark"));
    }

    @Test
    public void anArticleWithNoTextOpensTheServerError() {
        settings.setQueryLocale(Locale.UK);
        // LaunchTest.noText is applied to an article id before each screen opens; both screens
        // must then start NoServerActivity instead of showing the article.
        LaunchTest.noText("00246091");
        open(PIMActivity.class, row(R.id.setting_improve_agreement));
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
        LaunchTest.noText("00206876");
        open(PrivacyPolicyActivity.class, row(R.id.setting_privacy_policy));
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLicenceTextIsTheRegionsAsset() {
        settings.setQueryLocale(Locale.UK);
        EulaActivity eula = open(EulaActivity.class, row(R.id.setting_licence_agreement));
        // For the UK region the licence text is the European asset.
        assertTrue(((TextView) eula.findViewById(R.id.eulaText)).getText().toString()
                .startsWith("END USER LICENSE AGREEMENT (EUROPE)\n"));
    }

    @Test
    public void aboutShowsTheVersionAndDetectsItsSwipeSequence() throws ReflectiveOperationException {
        AboutActivity about = open(AboutActivity.class, row(R.id.setting_about));
        // The version label shows the app's version name.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        assertEquals("Device ID : " + settings.getEnvironmentInfo().getDeviceId(),
                ((TextView) about.findViewById(R.id.instance_id)).getText().toString());

        // Counts what the detector reports (the screen's own listener does nothing with it).
        Field field = AboutActivity.class.getDeclaredField("detector");
        field.setAccessible(true);
        SwipeDetector detector = (SwipeDetector) field.get(about);
        // A one-element array lets the anonymous listener update the count, since captured locals
        // must be effectively final.
        final int[] detected = {0};
        // getField finds only public fields; setAccessible is kept so the set call works either
        // way.
        Field listener = SwipeDetector.class.getField("listener");
        listener.setAccessible(true);
        listener.set(detector, new GestureListener() {
            @Override
            public void onGestureDetected() {
                detected[0]++;
            }
        });
        View gestures = about.findViewById(R.id.gestureView);
        // Left, right, left is not the detector's sequence, so the count stays at 0.
        swipe(gestures, -1);
        swipe(gestures, 1);
        swipe(gestures, -1);
        assertEquals("left, right, left", 0, detected[0]);
        // The pause of more than a second keeps the next sequence apart from the swipes above.
        idleFor(1100);
        // Right, left, right inside a second is the sequence, so the count becomes 1.
        swipe(gestures, 1);
        swipe(gestures, -1);
        swipe(gestures, 1);
        assertEquals("right, left, right", 1, detected[0]);
        // More than a second between two swipes starts the sequence again.
        swipe(gestures, 1);
        swipe(gestures, -1);
        // The pause falls after two swipes, so the third right starts over and the count stays 1.
        idleFor(1100);
        swipe(gestures, 1);
        assertEquals("right, left, (pause) right", 1, detected[0]);
    }

    @Test
    public void theServerListShowsTheServersAndStoresTheChoice() {
        // Nothing in the app opens this screen yet: its intent names it alone.
        SelectServerActivity servers = open(SelectServerActivity.class, new Intent(app, SelectServerActivity.class));
        ListView list = servers.findViewById(android.R.id.list);
        // Only one server is listed.
        assertEquals(1, list.getCount());
        // getChildAt works here because the single row is laid out.
        View production = list.getChildAt(0);
        assertEquals("PRODUCTION", ((TextView) production.findViewById(R.id.label)).getText().toString());
        assertEquals(SolutionsServer.PRODUCTION.getBaseUrl(), ((TextView) production.findViewById(R.id.description)).getText().toString());
        // Choosing the row stores it as the server and rechecks its radio button.
        list.performItemClick(production, 0, list.getItemIdAtPosition(0));
        idle();
        assertEquals(SolutionsServer.PRODUCTION, settings.getServer());
        // The child is fetched again after idle, since the list may have rebuilt its rows.
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
    }

    /** Settings as the options menu opens it; the screen its row opens. */
    private Intent row(int id) {
        // Each call opens a new Settings screen, so repeated calls in one test do not share a
        // screen.
        SettingActivity screen = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        screen.findViewById(id).performClick();
        // The intent the row's click started, which the caller opens.
        return nextStarted();
    }

    /** A quick horizontal swipe across the view: to the right (1) or to the left (-1). */
    private static void swipe(View view, int direction) {
        long start = SystemClock.uptimeMillis();
        // With direction 1 the finger goes from x 60 to 260, and with -1 from 260 to 60: a
        // 200-pixel stroke centred on x 160 at a fixed y of 300.
        float from = 160 - direction * 100;
        float to = 160 + direction * 100;
        // Down, move to the midpoint, then up, at 0, 10 and 20 ms after start, so the stroke reads
        // as quick.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, to, 300, 0));
        // Runs what the gesture posted before the caller counts detections.
        idle();
    }
}
