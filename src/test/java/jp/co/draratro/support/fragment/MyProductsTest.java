/*
 * Tests the My products tab over bookmarks stored in HistoryDB. bookmark writes products through
 * the database task the import uses. The first test opens the tab through myProducts, then sorts
 * it, deletes a row and opens another, checking the labels, the stored titles, the last
 * setBookmarks body and the started intent. It ends by checking that the destroyed screen's
 * HistoryListView left the EventBus. The second test writes a version 2 history.db by hand before
 * the app opens it, so the app's upgrade runs and must still take a new bookmark.
 */
package jp.co.draratro.support.fragment;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.activity.HomeTest.clickAction;
import static jp.co.draratro.support.activity.HomeTest.labels;
import static jp.co.draratro.support.activity.HomeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.view.HistoryListView;
import standin.StandInServer;

/**
 * The My products tab (J12): the products bookmarked in HistoryDB.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {

    /**
     * Row labels come from these display names, while the titles stored are the model numbers.
     */
    private static final String TV = "Vista 55\" 4K TV";
    private static final String HEADPHONES = "Noise cancelling headphones WH-500";
    private static final String CAMERA = "Mirrorless camera CAM-A7";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.start();
    }

    /** Bookmarks a model as the import from the registration site does, with its purchase date. */
    private void bookmark(String model, String displayName, String purchaseDate) {
        // The product is parsed from JSON with type model, the model number as title and its
        // product path as url; display name and purchase date are set after parsing.
        SWTSearch product = new Gson().fromJson("{type: model, title: '" + model + "', url: '/support/products/" + model + "'}", SWTSearch.class);
        product.setDisplayName(displayName);
        product.setPurchaseDate(purchaseDate);
        // Written to the BOOKMARKS table by HistoryDB's task, with a null third argument. idle
        // lets the task's work run before the next bookmark is added.
        new HistoryDB.AddToFavoriteToDBTask(app, HistoryDB.DBTable.BOOKMARKS, null).execute(product);
        idle();
    }

    /**
     * The second tab holds My products. It is clicked and idled so that its list has rows before
     * it is returned.
     */
    private static ListView myProducts(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        idle();
        return home.findViewById(R.id.favoriteList);
    }

    @Test
    public void myProductsAreListedSortedDeletedAndOpened() {
        // Purchase dates are out of insertion order, so the expected order shows the default is
        // newest purchase first: WH-500 (2023), CAM-A7 (2022), TV-55A100 (2021).
        bookmark("TV-55A100", TV, "2021-06-30");
        bookmark("WH-500", HEADPHONES, "2023-01-05");
        bookmark("CAM-A7", CAMERA, "2022-11-20");
        ActivityController<HomeActivity> controller = AppLaunch.toHome(AppLaunch.launcher());
        HomeActivity home = controller.get();
        ListView list = myProducts(home);
        // A new install has no sort stored: newest first.
        assertEquals(List.of(HEADPHONES, CAMERA, TV), labels(list));

        // A sort chosen, then a tap beside the menu before it closes.
        shadowOf(home).clickMenuItem(R.id.options_menu_sort);
        View sortMenu = shadowOf(app).getLatestPopupWindow().getContentView();
        touch(sortMenu.findViewById(R.id.msg_sort_menu_date_asc));
        // After the option is touched, clicking the menu's content stands for a tap beside the
        // menu. The ascending order and the stored DATE_ASC must survive that second click.
        sortMenu.performClick();
        idleFor(100);
        assertEquals(List.of(TV, CAMERA, HEADPHONES), labels(list));
        assertEquals(MyPageFragment.DATE_ASC, SettingsHelper.getHelper(app).getModelSort());

        // Select the headphones and delete them, in the database and in the server's bookmarks.
        shadowOf(home).clickMenuItem(R.id.options_menu_select);
        // In ascending order, row 2 is the headphones, bought most recently.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        clickAction(home, R.string.ActionSheet_Delete);
        assertEquals(List.of(TV, CAMERA), labels(list));
        List<String> stored = new ArrayList<>();
        for (SWTSearch product : new HistoryDB(app).getMyDevices()) {
            stored.add(product.getTitle());
        }
        // The database holds model numbers, not display names; only the headphones are gone.
        assertEquals(List.of("CAM-A7", "TV-55A100"), stored);
        String synced = StandInServer.lastBody("/api/v1/setBookmarks");
        assertTrue(synced.contains("TV-55A100") && synced.contains("CAM-A7"));
        assertFalse(synced.contains("WH-500"));

        // After the deletion, row 1 is the camera.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent product = nextStarted();
        assertEquals(ProductHomeActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("CAM-A7", ((SWTSearch) product.getParcelableExtra("product")).getTitle());
        assertEquals("MyProduct", product.getStringExtra("origin"));

        // Closed, the screen's list no longer listens for changes.
        View mine = list;
        // Walks up from the ListView to its enclosing HistoryListView, the object registered on
        // the EventBus.
        while (!(mine instanceof HistoryListView)) {
            mine = (View) mine.getParent();
        }
        controller.pause().stop().destroy();
        HistoryListView closed = (HistoryListView) mine;
        // Unregistering the closed view throws IllegalArgumentException, which shows it was no
        // longer registered once the screen was destroyed.
        assertThrows(IllegalArgumentException.class, () -> EventBus.getInstance().unregister(closed));
    }

    @Test
    public void aVersionTwoDatabaseIsUpgradedAndTakesNewBookmarks() {
        // history.db as version 2 left it: the bookmarks table and a history table of the same columns.
        File file = app.getDatabasePath("history.db");
        // The file is created under the app's database path before HistoryDB opens it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Both tables share these columns, keyed by last_viewed as text. A favorite row for
        // TV-55A100 is added before the version is set to 2.
        String columns = "(last_viewed TEXT PRIMARY KEY NOT NULL,type TEXT,title TEXT,url TEXT,externalUrl TEXT,descriptions TEXT)";
        old.execSQL("CREATE TABLE history" + columns);
        old.execSQL("CREATE TABLE favorite" + columns);
        old.execSQL("INSERT INTO favorite VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"1700000000000", "model", "TV-55A100", "/support/products/TV-55A100", "", ""});
        old.setVersion(2);
        old.close();

        bookmark("WH-500", HEADPHONES, null);
        // Only the headphones are listed, so the version 2 favorite row does not appear in My
        // products after the upgrade, while the new bookmark does.
        assertEquals(List.of(HEADPHONES), labels(myProducts(AppLaunch.toHome(AppLaunch.launcher()).get())));
    }
}
