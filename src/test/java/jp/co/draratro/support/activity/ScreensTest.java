package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.feedback.FeedbackDialogActivity;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;

/**
 * The activities of the manifest that no job's test opens yet, each opened with the intent its
 * caller sends, show their main view. In the app's order: HomeActivity.instance exists before the
 * screens that use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.start();
    }

    @Test
    public void everyScreenOpensWithItsCallersIntent() {
        SettingsHelper settings = SettingsHelper.getHelper(app);
        // As the stand-in's search and notification list answer them.
        SWTSearch tv = new Gson().fromJson("{type: model, title: TV-55A100, url: '/support/products/TV-55A100',"
                + " displayName: 'Vista 55\" 4K TV', modelDisplayName: 'Vista 55\" 4K TV'}", SWTSearch.class);
        Message update = new Gson().fromJson("{notification_id: '1003', notification_type: MODEL, model: TV-55A100,"
                + " priority: CRITICAL, title: 'Software update 2.1 for TV-55A100', url: '/notifications/1003'}", Message.class);

        Object[][] screens = {
                // CheckUpdateActivity (the screens below use HomeActivity.instance, as in the app)
                {intent(HomeActivity.class), R.id.viewpager},
                // SettingActivity's rows (the last two through HomeActivity)
                {intent(MySonyActivity.class, "ActionFrom", "ActionFromSetting", "ActionFor", "ActionForImport"), R.id.navBarWebView},
                {intent(OfficialSiteActivity.class), R.id.navBarWebView},
                {intent(WebViewActivity.class).putExtra(WebViewActivity.WEB_VIEW_TITLE, app.getString(R.string.Settings_licenses))
                        .putExtra(WebViewActivity.WEB_VIEW_URL, settings.getUrls().getFullDomain()), R.id.navBarWebView},
                // SearchDevicesFragment's links and search box; OnCategoryItemClickListener (stand-in categories)
                {intent(WhereIsModelNumberActivity.class), R.id.navBarWebView},
                {intent(OneTouchInfoActivity.class), R.id.navBarWebView},
                {intent(ProductSearchActivity.class), android.R.id.list},
                {intent(CategoryActivity.class, "category", "TV & Home Cinema", "categoryId", "41000"), R.id.categoryListView},
                {intent(ProductCategoryActivity.class, "category", "Televisions", "categoryId", "41100"), android.R.id.list},
                {intent(ExternalLinkActivity.class, "ExternalLinkUrl", "https://www.support.example/support/other-products",
                        "ExternalLinkTitle", "Other products"), R.id.loadExternalLink},
                // SWTSearchListView's guide menu and results
                {intent(AboutXperiaAndPS.class), R.id.xperia_product},
                {intent(ProductHomeActivity.class, "origin", "Search").putExtra("product", tv), R.id.navBarWebView},
                // HomeActivity.openMessageScreen
                {intent(ViewMessageActivity.class, "messageSource", "notifications").putExtra("notification", update)
                        .putExtra("notificationId", 42), R.id.navBarWebView},
                // AppRating, FeedbackReminderActivity, FeedbackIntentService's notification
                {intent(FeedbackReminderActivity.class), R.id.rateNow},
                {intent(FeedbackActivity.class), R.id.navBarWebView},
                {intent(FeedbackDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), android.R.id.message},
                // no caller: declared screens nothing starts
                {intent(SWTSearchActivity.class), R.id.searchText},
                {intent(ContactUsActivity.class), R.id.navBarWebView},
        };
        for (Object[] screen : screens) {
            // As the system delivers it: through a Parcel (the objects by their own CREATOR).
            Parcel parcel = Parcel.obtain();
            ((Intent) screen[0]).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            String name = intent.getComponent().getShortClassName();
            Activity activity = open(screenClass(intent), intent);
            // Lets the screen's own delayed work run (the splash's 1.5 s, the product page's load).
            idleFor(1500);
            View main = activity.findViewById((int) screen[1]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (main == null && dialog != null && dialog.getOwnerActivity() == activity) {
                main = dialog.findViewById((int) screen[1]);
            }
            assertTrue(name, main != null && main.isShown());
            // Its content came from the stand-in or the app: no error screen was opened.
            for (Intent next; (next = nextStarted()) != null; ) {
                String started = next.getComponent().getShortClassName();
                assertFalse(name + " opened " + started, started.matches(".*\\.No(Network|Server)Activity"));
            }
        }
    }

    private Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> screenClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
