package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.fragment.NewMessagesDialogFragment;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.view.NavBarWebView;
import standin.StandInServer;

/**
 * The product page (J17) and the import and registration through the account page (J18), with
 * the home screen open behind them as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    private static final String SET_BOOKMARKS = "/api/v1/setBookmarks";

    private final Context app = RuntimeEnvironment.getApplication();
    /** A product as the stand-in's search answers it. */
    private final SWTSearch tv = new Gson().fromJson("{type: model, title: TV-55A100, url: '/support/products/TV-55A100',"
            + " displayName: 'Vista 55\" 4K TV', modelDisplayName: 'Vista 55\" 4K TV'}", SWTSearch.class);
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTest.start();
        // CheckUpdateActivity's start of the home screen
        home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // What its start-up opens (the rating reminder after 2 s) is not this test's.
        idleFor(2000);
        while (nextStarted() != null) {
            idle();
        }
    }

    @Test
    public void addingAndRemovingAProduct() throws IOException {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // SWTSearchListView's tap on a result
        ProductHomeActivity page = open(ProductHomeActivity.class, new Intent(app, ProductHomeActivity.class)
                .putExtra("product", tv).putExtra("origin", "Search"));
        idleFor(100);
        NavBarWebView navBar = page.findViewById(R.id.navBarWebView);
        WebView webView = navBar.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/support/products/TV-55A100?embedMode=true&source=M:SBS_PDP"));
        assertTrue(ProductHomeActivity.getMenuBookMark(page).isVisible());

        // Share sends the page's address.
        navBar.findViewById(R.id.shareButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A PDF link: downloaded into Downloads and handed to the reader through the FileProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.Reader");
        IntentFilter pdf = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, Downloads lies in the external storage (Robolectric makes them two folders).
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, WebPagesTest.request("https://www.support.example/manuals/TV-55A100.pdf")));
        idle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString(), view.getDataString().matches("content://jp\\.co\\.draratro\\.support\\.fileProvider/downloads/.*TV-55A100\\.pdf"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Another document of the same name is downloaded too.
        client.shouldOverrideUrlLoading(webView, WebPagesTest.request("https://www.support.example/manuals/2020/TV-55A100.pdf"));
        idle();
        String other = Files.readString(new File(downloads, nextStarted().getData().getLastPathSegment()).toPath());
        assertTrue(other, other.contains("/manuals/2020/TV-55A100.pdf"));

        // Add to My products: stored, sent to the server, reminders cancelled, My Page and the new-messages dialog.
        ProductHomeActivity.getMenuBookMark(page).getActionView().performClick();
        idleFor(100);
        HistoryDB db = new HistoryDB(app);
        assertTrue(db.isInHistory(HistoryDB.DBTable.BOOKMARKS, "TV-55A100"));
        assertTrue(StandInServer.lastBody(SET_BOOKMARKS), StandInServer.lastBody(SET_BOOKMARKS).contains("TV-55A100"));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        Intent myPage = nextStarted();
        assertEquals(HomeActivity.class.getName(), myPage.getComponent().getClassName());
        assertEquals("My Page", myPage.getStringExtra("DefaultTab"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(NewMessagesDialogFragment.FRAGMENT_TAG));

        // HistoryListView's tap on the product opens its page again, where it can be removed.
        List<SWTSearch> mine = db.getMyDevices();
        assertEquals(1, mine.size());
        page = open(ProductHomeActivity.class, new Intent(app, ProductHomeActivity.class)
                .putExtra("product", mine.get(0)).putExtra("origin", "MyProduct"));
        idleFor(100);
        assertTrue(ProductHomeActivity.getMenuRemove(page).isVisible());
        assertFalse(ProductHomeActivity.getMenuBookMark(page).isVisible());
        shadowOf(page).clickMenuItem(R.id.options_menu_remove);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.product_remove_yes).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertFalse(db.isInHistory(HistoryDB.DBTable.BOOKMARKS, "TV-55A100"));
        assertFalse(StandInServer.lastBody(SET_BOOKMARKS), StandInServer.lastBody(SET_BOOKMARKS).contains("TV-55A100"));
    }

    @Test
    public void importingTheAccountsProducts() {
        // SettingActivity's import row
        MySonyActivity account = open(MySonyActivity.class, new Intent(app, MySonyActivity.class)
                .putExtra("ActionFrom", "ActionFromSetting").putExtra("ActionFor", "ActionForImport"));
        // The page hands over the account's products: TV-55A100 twice, "WH 500" as the account spells it.
        page(account).setString("{status: 200, products: [{modelName: TV-55A100, purchasedDate: '2022-11-20'},"
                + " {modelName: 'WH 500', purchasedDate: '2023-01-05'}, {modelName: TV-55A100, purchasedDate: '2021-06-30'},"
                + " {modelName: CAM-A7, purchasedDate: '2020-02-14'}, {modelName: fail-500, purchasedDate: '2020-01-01'}]}");
        idle();

        // Each model is searched once and bookmarked, with its earliest purchase date.
        assertEquals(4, AppTest.sent("/api/content/support/search"));
        HistoryDB db = new HistoryDB(app);
        SWTSearch stored = db.getMyDeviceByName("TV-55A100").get(0);
        assertEquals("2021-06-30", stored.getPurchaseDate());
        assertEquals("1", stored.getRegistered());
        assertEquals("WH 500", db.getMyDeviceByName("WH-500").get(0).getDisplayName());
        assertEquals(1, db.getMyDeviceByName("CAM-A7").size());
        String sent = StandInServer.lastBody(SET_BOOKMARKS);
        assertTrue(sent, sent.contains("TV-55A100") && sent.contains("WH-500") && sent.contains("CAM-A7"));

        // The dialog lists them under the plural heading; OK goes to My Page.
        Dialog imported = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ImportFromMySony_alertView_message2),
                ((TextView) imported.findViewById(R.id.alert_model_imported_title)).getText().toString());
        assertEquals("  -TV-55A100\n  -WH 500\n  -CAM-A7\n",
                ((TextView) imported.findViewById(R.id.alert_model_imported_models)).getText().toString());
        // The one the search failed is listed as not imported.
        assertTrue(((TextView) imported.findViewById(R.id.alert_model_import_failed_models)).getText().toString().startsWith("  -fail-500\n"));
        imported.findViewById(R.id.alert_model_imported_ok).performClick();
        assertEquals("My Page", nextStarted().getStringExtra("DefaultTab"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void registeringAProduct() {
        // A product in My products (as ProductHomeActivity adds it) is registered from its page.
        new HistoryDB.AddToFavoriteToDBTask(app, HistoryDB.DBTable.BOOKMARKS, null).execute(tv);
        idle();
        // ProductHomeActivity's register item has HomeActivity ask to sign in; continue opens the account page.
        home.alertSignIn(tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.moveto_mysony_alert_continue).performClick();
        MySonyActivity account = open(MySonyActivity.class, nextStarted());
        page(account).setString("{status: 200, products: [{modelName: TV-55A100, purchasedDate: '2021-06-30'},"
                + " {modelName: CAM-A7, purchasedDate: '2020-02-14'}, {modelName: SB-500, purchasedDate: '2019-08-01'}]}");
        idle();
        HistoryDB db = new HistoryDB(app);
        assertEquals("1", db.getMyDeviceByName("TV-55A100").get(0).getRegistered());

        // "Registered": OK; then the account's other products, under the plural heading, are added on continue.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_imported_ok).performClick();
        idle();
        Dialog others = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.RegisterToMySony_alertView_message4),
                ((TextView) others.findViewById(R.id.alert_model_registered_title)).getText().toString());
        assertEquals(2, ((ListView) others.findViewById(R.id.alert_model_registered_lst)).getAdapter().getCount());
        others.findViewById(R.id.alert_model_registered_ok).performClick();
        idle();
        assertEquals("2021-06-30", db.getMyDeviceByName("TV-55A100").get(0).getPurchaseDate());
        assertEquals(1, db.getMyDeviceByName("CAM-A7").size());
        assertEquals(1, db.getMyDeviceByName("SB-500").size());
        String sent = StandInServer.lastBody(SET_BOOKMARKS);
        assertTrue(sent, sent.contains("CAM-A7") && sent.contains("SB-500"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_imported_ok).performClick();
        assertEquals("My Page", nextStarted().getStringExtra("DefaultTab"));
    }

    /** What the account page's script calls. */
    private static MySonyActivity page(MySonyActivity account) {
        return (MySonyActivity) shadowOf(account.getWebView().getWebView()).getJavascriptInterface("Android");
    }
}
