/*
 * Drives the browse screens under Robolectric against the StandInServer. Each test opens an
 * activity, either with a built intent or from the launcher through AppLaunch, and acts on its
 * views as a user would. It then runs the main looper with AppTest's idle helpers and checks the
 * intent the screen started, the rows it shows, or the requests the server recorded. The helper
 * sent reads decoded query parameters back from those recorded requests, to prove what the app
 * asked for. The helper tap, which is public, selects a list row by its adapter position.
 */
package jp.co.draratro.support.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static jp.co.draratro.support.activity.HomeTest.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.sel.list.PagedListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.server.response.SWTSearch;
import standin.StandInServer;

/**
 * Browsing the catalogue: categories (J9), product lists (J10), external links (J11) and the model
 * search (J16), whose paging runs through the list library (J37).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The application context; it is the source Context of the intents that open screens directly,
     * without going through the launcher.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Shared preparation from AppTest, run before every test method so each test starts from
        // the same state; serverData edits made inside a test change that state afterwards.
        AppTest.start();
    }

    /** The values of that parameter in the requests to paths ending so, decoded, oldest first. */
    private static List<String> sent(String path, String parameter) {
        // Each recorded request is a String array: index 2 is matched against the path suffix and
        // index 3 holds the raw query string.
        List<String> values = new ArrayList<>();
        for (String[] request : StandInServer.requests()) {
            // Requests with no query string are skipped, so a POST with only a body adds nothing
            // here.
            if (request[2].endsWith(path) && request[3] != null) {
                // Pairs are split before decoding, so an encoded ampersand inside a value (%26)
                // cannot split it; "query=SB%26500&start=0" yields "SB&500" for query.
                for (String pair : request[3].split("&")) {
                    // Requiring the "=" keeps a parameter whose name merely begins with the asked
                    // name from matching.
                    if (pair.startsWith(parameter + "=")) {
                        // URLDecoder also turns + into a space, so a query sent as Sound+bar reads
                        // back as "Sound bar".
                        values.add(URLDecoder.decode(pair.substring(parameter.length() + 1), UTF_8));
                    }
                }
            }
        }
        // Values come out in request order and then in pair order, with an empty list when nothing
        // matched.
        return values;
    }

    /** Taps the list's row at that position, as a finger does. */
    public static void tap(AdapterView<?> list, int position) {
        // Child views are indexed from the first visible row: with rows 10 onwards laid out,
        // position 18 is child 8. The row must be on screen for its view to be found.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // Runs what the click posted to the main looper before the caller looks for a started
        // activity.
        idle();
    }

    @Test
    public void aCategoryOpensItsChildrenItsProductsOrItsSite() {
        // Reaching home from the launcher fills the category grid from the server, as a real
        // launch would.
        HomeActivity home = AppLaunch.toHome(AppLaunch.launcher()).get();
        // The first category of the grid; its id 41000 must reach the category screen as an extra.
        tap(home.findViewById(R.id.categoryGridView), 0);
        CategoryActivity category = open(CategoryActivity.class, nextStarted());
        assertEquals("41000", category.getIntent().getStringExtra("categoryId"));
        AdapterView<?> children = category.findViewById(R.id.categoryListView);
        // labels reads only laid-out rows, so this is what the screen shows, not the whole
        // adapter.
        assertEquals(List.of("Televisions", "Sound bars"), labels(children));

        tap(children, 0);
        // The product list is only checked as an intent here; the next test opens it directly.
        Intent products = nextStarted();
        assertEquals(ProductCategoryActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("Televisions", products.getStringExtra("category"));
        assertEquals("41100", products.getStringExtra("categoryId"));

        // The home activity is still alive behind the category screen, so its other-sites list can
        // still be tapped.
        tap(home.findViewById(R.id.otherSitesListView), 0);
        Intent link = nextStarted();
        assertEquals(ExternalLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("Other products", link.getStringExtra("ExternalLinkTitle"));
        assertEquals("https://www.support.example/support/other-products", link.getStringExtra("ExternalLinkUrl"));
    }

    @Test
    public void productListsFilterPageAndOpenTheProductPage() {
        ProductCategoryActivity televisions = open(ProductCategoryActivity.class, new Intent(app, ProductCategoryActivity.class)
                .putExtra("category", "Televisions").putExtra("categoryId", "41100"));
        ListView list = televisions.findViewById(android.R.id.list);
        // Six televisions before any filtering.
        assertEquals(6, labels(list).size());
        ((EditText) televisions.findViewById(R.id.searchText)).setText("55");
        // Idling lets the filter run on the typed text; "55" keeps only the two models whose names
        // contain it.
        idle();
        assertEquals(List.of("Vista 55\" 4K TV", "Vista 55\" 4K OLED TV"), labels(list));

        tap(list, 0);
        Intent page = nextStarted();
        // The product page receives the search hit itself as a Parcelable extra, which carries its
        // page URL.
        SWTSearch product = page.getParcelableExtra("product");
        assertEquals("/support/products/TV-55A100", product.getUrl());
        // Opening a row makes one model search for its model number, and that request is the one
        // that finds the product page.
        assertEquals(List.of("TV-55A100"), sent("/api/content/support/search", "query"));
        // Opening the started intent proves the product page accepts what the list sent.
        open(ProductHomeActivity.class, page);

        // Without a category the list shows what the typed text finds: ten, then the rest in one
        // request however many rows ask for it, cut at the 24 found.
        ProductSearchActivity search = open(ProductSearchActivity.class, new Intent(app, ProductSearchActivity.class));
        list = search.findViewById(android.R.id.list);
        ((EditText) search.findViewById(R.id.searchText)).setText("a");
        idle();
        // getCount counts the adapter's rows, all 24 found, not only the ones laid out.
        assertEquals(24, list.getCount());
        // Selecting the last row scrolls the list to its end, which makes the list library load
        // the rows it still lacks.
        list.setSelection(23);
        idle();
        assertEquals("Smartphone PH-10", labels(list).get(labels(list).size() - 1));
        List<String> pages = new ArrayList<>();
        for (String[] request : StandInServer.requests()) {
            if (request[2].equals("/api/v1/getProducts") && request[4].contains("\"filter\":\"A\"")) {
                // The regex reduces each JSON body to start+count, so the first page reads "0+10"
                // and the rest "10+14", 14 being 24 less the 10 already loaded.
                pages.add(request[4].replaceAll(".*\"start\":(\\d+).*\"count\":(\\d+).*", "$1+$2"));
            }
        }
        // Exactly two requests prove that the rows shown while scrolling shared one request for
        // the rest.
        assertEquals(List.of("0+10", "10+14"), pages);

        // Opened with no category name, the screen has no list, and pauses and closes all the same.
        Robolectric.buildActivity(ProductCategoryActivity.class, new Intent(app, ProductCategoryActivity.class)
                .putExtra("categoryId", "41100")).setup().pause().stop().destroy();
    }

    @Test
    public void aModelTheSearchDoesNotFindIsReportedByTheList() {
        ProductCategoryActivity televisions = open(ProductCategoryActivity.class, new Intent(app, ProductCategoryActivity.class)
                .putExtra("category", "Televisions").putExtra("categoryId", "41100"));
        // The model search no longer knows the first television the list shows.
        AppTest.serverData(data -> data.getAsJsonArray("products").remove(0));

        // The list still shows the television from before the data change, but the model search
        // made on the tap no longer finds it, so no screen starts.
        tap(televisions.findViewById(android.R.id.list), 0);
        assertNull(nextStarted());
        // The alert's text must equal errorProductNotFound formatted with the missing model
        // number.
        assertEquals(televisions.getString(R.string.errorProductNotFound, "TV-43A100"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anExternalLinkIsConfirmedAndOpensOnlyWithANetwork() {
        ExternalLinkActivity link = open(ExternalLinkActivity.class, new Intent(app, ExternalLinkActivity.class)
                .putExtra("ExternalLinkUrl", "https://www.support.example/support/other-products")
                .putExtra("ExternalLinkTitle", "Other products"));
        assertEquals("Other products", ((TextView) link.findViewById(R.id.externalLinkTitle)).getText().toString());

        // The screen's own ConnectivityManager is taken from its network helper, so the shadow
        // change below is what the click sees.
        ConnectivityManager network = link.getNetworkHelper().connectivityManager;
        // Kept so that the finally block can restore the network.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network is how the screen is made to see no network.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            link.findViewById(R.id.loadExternalLink).performClick();
            assertEquals(NoNetworkActivity.class.getName(), nextStarted().getComponent().getClassName());
            // While offline the link screen stays open behind NoNetworkActivity rather than
            // finishing.
            assertFalse(link.isFinishing());
        } finally {
            // Restored in finally so that a failing assertion does not leave the rest of the run
            // offline.
            shadowOf(network).setActiveNetworkInfo(connected);
        }
        link.findViewById(R.id.loadExternalLink).performClick();
        Intent browser = nextStarted();
        // Once online, the click starts a VIEW intent with the link as its data and finishes the
        // screen.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.support.example/support/other-products", browser.getDataString());
        assertTrue(link.isFinishing());
    }

    @Test
    public void modelSearchSuggestsSearchesAndPagesToItsEnd() {
        // Home is reached first; modelSearchWithNoHomeScreenBehindIt checks what differs without
        // it.
        AppLaunch.toHome(AppLaunch.launcher());
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<SWTSearchActivity> controller = Robolectric.buildActivity(SWTSearchActivity.class,
                new Intent(app, SWTSearchActivity.class)).setup();
        SWTSearchActivity search = controller.get();
        idle();
        EditText text = search.findViewById(R.id.searchText);
        ListView suggestions = search.findViewById(R.id.suggest_lst);
        ListView results = search.findViewById(android.R.id.list);

        // The guide menu, shown while the box is empty, opens one page until the screen resumes.
        search.findViewById(R.id.search_guide_menu_how_to).performClick();
        // The second guide tap starts nothing, as the following null shows: the guide opens one
        // page until the screen resumes.
        search.findViewById(R.id.search_guide_menu_about_xperia).performClick();
        assertEquals(WhereIsModelNumberActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        // A pause and a resume re-enable the guide, so the next tap opens its page.
        controller.pause().resume();
        search.findViewById(R.id.search_guide_menu_about_xperia).performClick();
        assertEquals(AboutXperiaAndPS.class.getName(), nextStarted().getComponent().getClassName());

        text.setText("Sound bar");
        // Advances the main looper's clock by 400 ms, time enough for the suggestion request to be
        // sent.
        idleFor(400);
        // One suggestion request for the whole text, decoded back to "Sound bar".
        assertEquals(List.of("Sound bar"), sent("/suggest", "query"));
        assertEquals(3, suggestions.getChildCount());
        assertEquals("SB-200", ((TextView) suggestions.getChildAt(0).findViewById(R.id.suggestion_item_label)).getText().toString());

        text.setText("SB&500");
        idleFor(400);
        // The keyboard's search action runs the search for the text in the box.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The ampersand survives encoding: the server received one search for "SB&500", not a
        // split value.
        assertEquals(List.of("SB&500"), sent("/search", "query"));
        // A search with no hits leaves the paged adapter empty.
        assertTrue(((PagedListAdapter<?>) results.getAdapter()).isEmpty());

        // 19 models have a 0: two pages, then the empty page that ends the list.
        text.setText("0");
        idleFor(400);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Selecting row 14, the last of the first page of 15, makes the list ask for the next
        // page; row 18 then reaches the end of the second.
        results.setSelection(14);
        idle();
        results.setSelection(18);
        idle();
        assertEquals(19, results.getAdapter().getCount());
        // The first start belongs to the earlier SB&500 search, so subList skips it; the pages
        // start at 0, 15 and 30, and the third page is empty.
        assertEquals(List.of("0", "15", "30"), sent("/search", "start").subList(1, 4));
        // Scrolling back to the top and down again must send no new request: the total stays at
        // four, one from SB&500 and three from "0".
        results.setSelection(0);
        idle();
        results.setSelection(18);
        idle();
        assertEquals(4, sent("/search", "start").size());

        // Row 18 is the last of the 19 results.
        tap(results, 18);
        SWTSearch product = nextStarted().getParcelableExtra("product");
        assertEquals("PH-10", product.getTitle());

        // A search the server fails reaches the list's error observers: the screen reports it.
        text.setText("fail-503");
        idleFor(400);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // A failed search shows errorOccurred as the list's first row.
        assertEquals(search.getString(R.string.errorOccurred), ((TextView) results.getChildAt(0)).getText().toString());
        // The same failure also opens NoServerActivity.
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void modelSearchWithNoHomeScreenBehindIt() {
        // Opened directly, with no home screen launched before it.
        SWTSearchActivity search = open(SWTSearchActivity.class, new Intent(app, SWTSearchActivity.class));
        // The NFC guide opens nothing without the home screen.
        search.findViewById(R.id.search_guide_menu_nfc).performClick();
        assertNull(nextStarted());

        // A suggestion, and a result, open their product page.
        EditText text = search.findViewById(R.id.searchText);
        text.setText("Sound bar");
        idleFor(400);
        // The first suggestion row opens its product page directly, without a search being made.
        tap(search.findViewById(R.id.suggest_lst), 0);
        assertEquals(ProductHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        text.setText("SB");
        idleFor(400);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The first result of the "SB" search likewise opens its product page.
        tap(search.findViewById(android.R.id.list), 0);
        assertEquals(ProductHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
