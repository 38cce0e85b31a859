/*
 * Tests the way from the launcher's splash screen, through the licence pages and the update check,
 * to the home screen, and the error screens met on that way. licencePages builds the splash,
 * advances its clock 1500 ms, and opens the activity it starts; checkUpdate marks the licence
 * accepted first, so the launch goes on to the update check. Each test then changes one input and
 * checks the screens that start and the values stored: settings through SettingsHelper, the app
 * version through the mutable PackageInfo, the network through the ConnectivityManager shadow, or
 * the server data through AppTest.serverData. Results of screens started for a result are handed
 * back by hand with receiveResult.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.fragment.PIMFragment;
import jp.co.draratro.support.fragment.PPFragment;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.view.NavBarWebView;
import standin.StandInServer;

/**
 * From the launcher through the licence pages and the update check to the home screen, and the
 * error screens on that way.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application context, used for intents and resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read both to prepare a test and to check the values the screens store.
     */
    private SettingsHelper settings;

    @Before
    public void setUp() {
        AppTest.start();
        // Taken after AppTest.start, so it reflects the state that start prepares.
        settings = SettingsHelper.getHelper(app);
    }

    @Test
    public void acceptingTheLicencePagesLeadsToHome() {
        AcceptLicenseActivity licence = licencePages();
        Button accept = licence.findViewById(R.id.accept);
        // Accept stays disabled until the licence box is checked.
        assertFalse(accept.isEnabled());
        ((CheckBox) licence.findViewById(R.id.welcome_page0_license_check)).setChecked(true);
        accept.performClick();
        idle();
        // The privacy policy is accepted once read to its end; then the two welcome pages.
        assertFalse(accept.isEnabled());
        ((ScrollView) licence.findViewById(R.id.pp_agree_scroll)).scrollTo(0, 10000);
        // Scrolling far past the end, 10000 pixels, counts as reading the policy to its end and
        // enables accept.
        idle();
        // Three further accepts are needed: the privacy policy, then the two welcome pages, with
        // accept enabled before each.
        for (int page = 1; page <= 3; page++) {
            assertTrue("page " + page, accept.isEnabled());
            accept.performClick();
            idle();
        }

        // The licence pages start the update check, which in turn starts home.
        open(CheckUpdateActivity.class, nextStarted());
        HomeActivity home = open(HomeActivity.class, nextStarted());
        assertTrue(home.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void theSplashKeepsATappedNoticeAndADynamicLink() {
        // A tapped push reaches the launcher activity with the message's data as extras.
        Intent tap = AppLaunch.launcher().putExtra("url", "/notifications/1003").putExtra("notification_id", "1003")
                .putExtra("model", "TV-55A100");
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
        // No menu on the splash; a menu key's Settings opens them before the helpers start.
        assertNull(shadowOf(splash).getOptionsMenu());
        // clickMenuItem works with no menu shown, which is how a menu key reaches Settings.
        shadowOf(splash).clickMenuItem(R.id.options_menu_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 1500 ms of the main looper's time is enough for the splash to finish and start the
        // licence pages.
        idleFor(1500);
        assertTrue(splash.isFinishing());
        assertEquals(AcceptLicenseActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The tapped notice is stored as JSON, so it is parsed back to check its fields.
        Message notice = new Gson().fromJson(settings.getNoticeMessage(), Message.class);
        assertEquals("1003", notice.getMessageId());
        assertEquals("TV-55A100", notice.getModel());
        assertEquals("/notifications/1003", notice.getUrl());

        // A dynamic link opens the splash through its intent filter; the link is kept with the
        // link's token in it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.support.example/?link="
                + Uri.encode("https://www.support.example/mysony?locale=en_US&type=import&token=")
                + "&token=MEMMAC-1234")).setPackage(app.getPackageName());
        // Resolving through the package manager checks that the app's intent filter sends this
        // link to WelcomeActivity.
        link.setComponent(link.resolveActivity(app.getPackageManager()));
        open(WelcomeActivity.class, link);
        // The stored URL is the inner link with the outer token appended, since the inner link
        // ends with "token=".
        assertEquals("https://www.support.example/mysony?locale=en_US&type=import&token=MEMMAC-1234",
                settings.getDynamicUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void anEuRegionAddsThePimPageAndAnotherLanguageIsConfirmed() {
        // A device language with no country (de) opens on the default region.
        AcceptLicenseActivity licence = licencePages();
        Spinner region = licence.findViewById(R.id.localeSpinner);
        // With a language and no country, the region spinner starts on Locale.US.
        assertEquals(Locale.US, region.getSelectedItem());
        // The position in the spinner is the index of France among the query locales.
        region.setSelection(settings.getQueryLocales().indexOf(Locale.FRANCE));
        idle();
        // Choosing a region stores it as the query locale at once.
        assertEquals(Locale.FRANCE, settings.getQueryLocale());

        // French content on a German device: the user is asked; cancel stays on the licence page.
        ViewPager2 pages = licence.findViewById(R.id.welcome_view_pager);
        Button accept = licence.findViewById(R.id.accept);
        ((CheckBox) licence.findViewById(R.id.welcome_page0_license_check)).setChecked(true);
        accept.performClick();
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        // The language names are formatted in German, the device language: the device's own, then
        // the region's content language.
        assertEquals(app.getString(R.string.languageMismatchAlert, "Deutsch", "Französisch"),
                shadowOf(mismatch).getMessage().toString());
        // Cancel keeps the pager on page 0.
        mismatch.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, pages.getCurrentItem());
        accept.performClick();
        // Confirming the mismatch goes on to the policy page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The region's privacy policy, then (France is in the EU) its PIM page.
        View policy = page(licence, PPFragment.class);
        // The policy text comes from the server in the chosen region's language.
        assertEquals("Politique de confidentialité", ((TextView) policy.findViewById(R.id.pp_agree_title)).getText().toString());
        ((ScrollView) policy.findViewById(R.id.pp_agree_scroll)).scrollTo(0, 10000);
        idle();
        accept.performClick();
        idle();
        // The PIM page is page 2, following the policy, because France is an EU region.
        assertEquals(2, pages.getCurrentItem());
        View pim = page(licence, PIMFragment.class);
        assertEquals("Programme d'amélioration des produits", ((TextView) pim.findViewById(R.id.pp_agree_title)).getText().toString());
        // Like the policy, the PIM page enables accept only once read to its end.
        assertFalse(accept.isEnabled());
        ((ScrollView) pim.findViewById(R.id.pp_agree_scroll)).scrollTo(0, 10000);
        idle();
        accept.performClick();
        idle();
        // Accepting the PIM page stores the improvement agreement.
        assertTrue(settings.getImproveAgreement());
        // Then the two welcome pages, the last of which starts the update check.
        accept.performClick();
        idle();
        accept.performClick();
        idle();
        assertEquals(CheckUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Accepted once, the licence pages are passed by on the next launch.
        assertTrue(licencePages().isFinishing());
        // On a second launch the licence activity finishes at once and goes straight on to the
        // update check.
        assertEquals(CheckUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLicenceArticleWithNoTextOpensTheServerError() {
        // A UK user (the PIM page is asked); the server has no text for the PIM article.
        settings.setQueryLocale(Locale.UK);
        // The UK PIM article is emptied, so the PIM page finds no text after the policy.
        noText("00246091");
        AcceptLicenseActivity licence = licencePages();
        ((CheckBox) licence.findViewById(R.id.welcome_page0_license_check)).setChecked(true);
        Button accept = licence.findViewById(R.id.accept);
        accept.performClick();
        idle();
        ((ScrollView) page(licence, PPFragment.class).findViewById(R.id.pp_agree_scroll)).scrollTo(0, 10000);
        idle();
        accept.performClick();
        idle();
        // An article with no text opens NoServerActivity.
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Nor for the privacy policy, where the licence pages open while it is not accepted.
        noText("00206876");
        // With the policy marked not accepted, the licence pages load it again, this time with no
        // text.
        settings.setPPLicenseAccepted(false);
        licencePages();
        // NoServerActivity opens as soon as the licence pages start.
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The stand-in answers the article, in every language, with no body. */
    static void noText(String article) {
        // Each language's body is replaced with an empty array; serverData applies the edit to the
        // data the server answers with.
        AppTest.serverData(data -> data.getAsJsonObject("articles").getAsJsonObject(article).entrySet()
                .forEach(language -> language.getValue().getAsJsonObject().add("body", new JsonArray())));
    }

    @Test
    public void anOldVersionShowsTheUpdateView() {
        // The version name the app reads is set through the mutable PackageInfo.
        packageInfo().versionName = "0.9";
        CheckUpdateActivity check = checkUpdate();
        // The update check sends the app's version name in its request body.
        assertTrue(StandInServer.lastBody("/api/v1/checkUpdate").contains("\"version\":\"0.9\""));
        assertTrue(check.findViewById(R.id.updateView).isShown());
        assertFalse(check.findViewById(R.id.progressView).isShown());
        assertEquals("Update available", ((TextView) check.findViewById(R.id.updateTitle)).getText().toString());
        check.findViewById(R.id.update).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page for the app's package with a VIEW intent.
        assertEquals("market://details?id=jp.co.draratro.support", store.getDataString());
        assertTrue(check.isFinishing());
        // Update finishes the check and starts nothing else, home included.
        assertNull(nextStarted());
    }

    @Test
    public void acceptingANewLicenceOpensHomeAndCancelCloses() {
        // A user who already accepted the first licence.
        AppLaunch.acceptLicence();
        // Nothing in the app opens this screen yet: its intent names it alone.
        Intent intent = new Intent(app, AcceptNewLicenseActivity.class);
        AcceptNewLicenseActivity newLicence = open(AcceptNewLicenseActivity.class, intent);
        assertEquals(app.getText(R.string.reAgreeReminderwithoutPP).toString(),
                ((TextView) newLicence.findViewById(R.id.newLicenseText)).getText().toString());
        newLicence.findViewById(R.id.new_accept).performClick();
        // Accepting stores the new-licence flag before home starts.
        assertTrue(settings.isNewLicenseAccepted());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(newLicence.isFinishing());

        AcceptNewLicenseActivity cancelled = open(AcceptNewLicenseActivity.class, intent);
        cancelled.findViewById(R.id.new_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the screen and starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void withNoNetworkTheErrorOffersARetryThatReturns() {
        // Offline, the update check fails (the stand-in fails any request carrying "fail-503").
        PackageInfo info = packageInfo();
        // The version name is sent to the server, so "fail-503" makes the update check fail.
        info.versionName = "fail-503";
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is taken away before the check starts, so its failure is reported as no
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CheckUpdateActivity check = checkUpdate();

        Intent noNetworkIntent = nextStarted();
        NoNetworkActivity noNetwork = open(NoNetworkActivity.class, noNetworkIntent);
        // The result stays CANCELED until retry is pressed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noNetwork).getResultCode());
        // Version and network are restored before retry, so the repeated check succeeds.
        info.versionName = "1.0";
        shadowOf(connectivity).setActiveNetworkInfo(online);
        noNetwork.findViewById(R.id.retry).performClick();
        assertTrue(noNetwork.isFinishing());
        // Robolectric does not deliver activity results itself, so the error screen's result is
        // passed to the check by hand.
        shadowOf(check).receiveResult(noNetworkIntent, shadowOf(noNetwork).getResultCode(), null);
        idle();
        // A successful retry goes on to home.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aServerErrorOpensNoServerWithItsHelpLink() {
        // A browse screen whose list the server fails to give (the stand-in answers "fail-500" with 500).
        AppLaunch.acceptLicence();
        // The category id "fail-500" makes the server answer the list request with an error.
        CategoryActivity category = open(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra("category", "Televisions").putExtra("categoryId", "fail-500"));
        Intent noServerIntent = nextStarted();
        NoServerActivity noServer = open(NoServerActivity.class, noServerIntent);
        assertEquals(app.getString(R.string.noServerText), ((TextView) noServer.findViewById(R.id.no_server_txt)).getText().toString());
        View help = noServer.findViewById(R.id.noServerHelp);
        assertTrue(help.isShown());
        help.performClick();
        NoServerHelpActivity helpPage = open(NoServerHelpActivity.class, nextStarted());
        // The help screen loads the no-server help URL from the stored settings.
        assertEquals(settings.getUrls().getNoServerHelpUrl(),
                ((NavBarWebView) helpPage.findViewById(R.id.navBarWebView)).getUrl());

        // Its button asks the screen to try again.
        int categories = AppTest.sent("/api/v1/getCategories");
        // Retry, once its result is handed back, makes the category screen ask again: one more
        // getCategories request.
        noServer.findViewById(R.id.retry).performClick();
        shadowOf(category).receiveResult(noServerIntent, shadowOf(noServer).getResultCode(), null);
        idle();
        assertEquals(categories + 1, AppTest.sent("/api/v1/getCategories"));
    }

    @Test
    public void aServerInMaintenanceOpensNoServerInItsMaintenanceMode() {
        // The maintenance flag in the server data sends the check to the maintenance error.
        AppTest.serverData(data -> data.addProperty("server_Maintaince", "1"));
        CheckUpdateActivity check = checkUpdate();
        Intent noServerIntent = nextStarted();
        NoServerActivity noServer = open(NoServerActivity.class, noServerIntent);
        assertEquals(app.getString(R.string.Error_Message_maintenance), ((TextView) noServer.findViewById(R.id.no_server_txt)).getText().toString());
        // In maintenance mode the help link is hidden.
        assertFalse(noServer.findViewById(R.id.noServerHelp).isShown());
        // Its OK closes the update check too; Home is not opened.
        noServer.findViewById(R.id.retry).performClick();
        shadowOf(check).receiveResult(noServerIntent, shadowOf(noServer).getResultCode(), null);
        // The OK result finishes the update check too, and home is not started.
        assertTrue(check.isFinishing());
        assertNull(nextStarted());
    }

    /** The splash as the launcher opens it, then the licence pages it opens. */
    private AcceptLicenseActivity licencePages() {
        // Built with the launcher's intent, as a user opening the app would.
        Robolectric.buildActivity(WelcomeActivity.class, AppLaunch.launcher()).setup();
        // The splash starts its next screen within 1500 ms of the main looper's time.
        idleFor(1500);
        return open(AcceptLicenseActivity.class, nextStarted());
    }

    /** A user who accepted the licence before launches the app: the update check. */
    private CheckUpdateActivity checkUpdate() {
        // Marking the licence accepted first lets the splash go past the licence pages.
        AppLaunch.acceptLicence();
        licencePages();
        return open(CheckUpdateActivity.class, nextStarted());
    }

    private PackageInfo packageInfo() {
        // A mutable PackageInfo: changes to it are what the app reads back from the package
        // manager.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private static View page(AcceptLicenseActivity licence, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type and fails the test when the licence
        // pages show none.
        for (Fragment fragment : licence.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
