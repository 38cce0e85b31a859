/*
 * Shows one product's support page in a web view and lets the user bookmark, remove or register
 * that product. onCreate reads the product from the intent and records where it was opened from.
 * onResume, a server change event and the end of the no-network screen all call retrieveSolutions.
 * It loads a page URL built from the settings' domain, then asks the product API for names and
 * sets the bookmark, remove and register menu items from the bookmark table. Those menu fields are
 * only set in onPrepareOptionsMenu. Adding a bookmark saves it to the database, syncs bookmarks to
 * the server and then sends the user to the home activity's My Page tab. Removing one deletes it
 * in a background task, syncs, and closes the page.
 */
package jp.co.draratro.support.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.localpush.LocalPushHelper;
import jp.co.draratro.support.server.response.MyProductResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.util.MyProductAPIHelper;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support.view.NavBarWebView;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.response.GetSolutionsResponse;

import com.squareup.otto.Subscribe;

public class ProductHomeActivity extends BaseActivity {

    /**
     * Intent extra key holding the SWTSearch parcelable that getSWTSearch reads into the search
     * field.
     */
    public static final String INTENT_KEY_PRODUCT = "product";

    /**
     * Intent extra key naming where the page was opened from; its value is compared with the
     * INTENT_KEY_ORIGIN_* constants below.
     */
    public static final String INTENT_KEY_ORIGIN = "origin";

    public static final String INTENT_KEY_ORIGIN_MY_PRODUCT = "MyProduct";
    public static final String INTENT_KEY_ORIGIN_SEARCH = "Search";
    /**
     * Used as an extra key, not as an origin value: when the origin is Suggest, recordOpenedFrom
     * reads the suggest filter text stored under it.
     */
    public static final String INTENT_KEY_ORIGIN_FILTER_SUGGEST = "Filter_Suggest";
    public static final String INTENT_KEY_ORIGIN_SUGGEST = "Suggest";
    public static final String INTENT_KEY_ORIGIN_NFC = "NFC";

    /**
     * Tags checked in onSolutionSetRetrieved: a Support-tagged solution is the default, and an
     * Error-tagged one takes priority when the page was opened from NFC.
     */
    private static final String SUPPORT_TAG = "Support";
    private static final String ERROR_TAG = "Error";

    private static final String LOG_TAG = ProductHomeActivity.class.getSimpleName();

    private NavBarWebView webView;
    private SWTSearch search;
    private HistoryDB db;
    /**
     * Holds the remove-confirmation dialog while it is shown; both dialog buttons dismiss it and
     * set this back to null.
     */
    private AlertDialog dialog = null;
    private Handler handler;
    private boolean areBookmarksEmpty;
    /**
     * Set through setPdfURL, then opened by onRequestPermissionsResult once permission request 1
     * is granted.
     */
    private String pdfURL;

    private MenuItem menuBookMark;
    private MenuItem menuRemove;
    private MenuItem menuRegister;

    public ProductHomeActivity() {
        super("Support");
    }

    /**
     * Runs after addBookmark's server sync succeeds; it uses HomeActivity.instance and the search
     * field, so both must be set by then.
     */
    ServerHelper.BookmarkSyncObserver bookmarkSyncObserver = new ServerHelper.BookmarkSyncObserver() {
        @Override
        public void onBookmarksSynced(final SetBookmarksResponse response) {
            // Cancel the local push
            LocalPushHelper.getInstance(HomeActivity.instance).cancelLocalPush();

            // Redirect to my page and display amount of unread messages
            Intent go_my_page = new Intent(ProductHomeActivity.this, HomeActivity.class);
            // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it,
            // including this one, are closed instead of a second home being stacked.
            go_my_page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            go_my_page.putExtra("DefaultTab", "My Page");
            go_my_page.putExtra("ProductName", search.getTitle());
            startActivity(go_my_page);

            // Update message counter
            HomeActivity.instance.updateMsgCounter(true);

            // The new-message dialog is posted 100 ms after startActivity instead of being shown
            // directly; the response gives the unread count and search gives the product name.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.instance.showNewMessageDialog(response.getMessageCount(), search.getDisplayName());
                }
            }, 100);
        }

        @Override
        public void onError(Throwable e) {
            // Sync errors go to the activity's own onError handler.
            ProductHomeActivity.this.onError(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new HistoryDB(getApplicationContext());
        // Read once here. After that only addBookmark changes it, and only to false.
        areBookmarksEmpty = db.isTableEmpty(HistoryDB.DBTable.BOOKMARKS);

        setContentView(R.layout.product_home_activity);

        // Registered so that onServerChanged receives bus events; onDestroy unregisters it.
        EventBus.getInstance().register(this);

        webView = viewById(R.id.navBarWebView);
        webView.setShareButtonEnabled(true);
        // This activity becomes an error observer of the web view until onDestroy removes it.
        webView.getErrorObservers().add(this);
        webView.setParentActivity(this);

        // Order matters: search must be read before recordOpenedFrom, which reads its title.
        getSWTSearch();
        recordOpenedFrom();

        // Created here and used by onResume to post retrieveSolutions.
        handler = new Handler();
    }

    /**
     * Static accessors for the bookmark and remove menu items.
     */
    public static MenuItem getMenuBookMark(ProductHomeActivity productHomeActivity) {
        // Returns null until onPrepareOptionsMenu has run at least once.
        return productHomeActivity.menuBookMark;
    }

    public static MenuItem getMenuRemove(ProductHomeActivity productHomeActivity) {
        return productHomeActivity.menuRemove;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer added in onCreate is removed before the web view is destroyed.
        this.webView.getErrorObservers().remove(this);
        this.webView.destroy();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onNoNetworkDone(int resultCode) {
        super.onNoNetworkDone(resultCode);
        // After the no-network screen finishes, the page and menu state are loaded again.
        retrieveSolutions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up first navigates back inside the web view; the default handling runs only when goBack
        // returns false.
        if (id == android.R.id.home) {
            if (webView.goBack()) {
                return true;
            }
        } else if (id == R.id.options_menu_register) {
            registerProduct();
            return true;
        } else if (id == R.id.options_menu_remove) {
            removeProduct();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the setting and select items
        menu.findItem(R.id.options_menu_setting).setVisible(false);
        menu.findItem(R.id.options_menu_select).setVisible(false);

        // Bookmark feature
        menuBookMark = menu.findItem(R.id.bookmark);
        // A new action view is inflated each time the menu is prepared; its click adds the
        // bookmark. The three menu fields are reassigned on every preparation.
        final View actionView = View.inflate(this, R.layout.option_menu_add_product, null);
        menuBookMark.setActionView(actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBookmark();
            }
        });

        // Remove feature
        menuRemove = menu.findItem(R.id.options_menu_remove);
        // Register product
        menuRegister = menu.findItem(R.id.options_menu_register);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Records the button press, finishes this page, and asks HomeActivity.instance to show its
     * sign-in prompt for this product.
     */
    private void registerProduct() {

        // ユーザー操作を記録
        Event registerPDP = new Event.Builder(Event.Type.MY_SONY)
                .put(Event.Attribute.BUTTON_PRESS, "register_pdp")
                .build();
        getAnalytics().recordEvent(registerPDP);

        // Posted on a new Handler, so alertSignIn runs after this method, including finish(), has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.instance.alertSignIn(search);
            }
        }, 100);

        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. If its first permission was granted, the URL saved by
        // setPdfURL is opened in the PDF reader; a denial or an empty result does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webView.loadInPdfReader(pdfURL);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a product there is no model for analytics and no reload.
        if (search != null) {
            String model = search.getTitle();
            if(model != null) {
                getPageEvent().put(Event.Attribute.PRODUCT_MODEL, model);
            }

            // retrieveSolutions runs 100 ms after resume, posted on the handler created in
            // onCreate.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retrieveSolutions();
                }
            }, 100);
        }
    }

    @Subscribe
    public void onServerChanged(EventBus.ServerChangedEvent event) {
        retrieveSolutions();
    }

    /**
     * Picks the solution to load. Solutions without tags are skipped. For an NFC origin, the first
     * Error-tagged one is taken at once; otherwise the last Support-tagged one seen wins. Example:
     * tags [Support], [Error], [Support] give the second solution for NFC and the third for any
     * other origin.
     */
    public void onSolutionSetRetrieved(GetSolutionsResponse response) {
        String origin = getIntent().getStringExtra(INTENT_KEY_ORIGIN);
        GetSolutionsResponse.Solution solution = null;
        for (GetSolutionsResponse.Solution sol : response.getSolutions()) {
            List<String> tags = sol.getTags();

            // Pick a Solution
            if (tags == null) {
                continue;
            } else if (INTENT_KEY_ORIGIN_NFC.equals(origin) && tags.contains(ERROR_TAG)) {
                solution = sol;
                break;
            } else if (tags.contains(SUPPORT_TAG)) {
                solution = sol;
            }
        }

        if (solution != null) {
            String url = solution.getUrl();
            webView.loadUrl(url);
            // Rebuilds the options menu, so onPrepareOptionsMenu runs again.
            invalidateOptionsMenu();
        } else {
            // When no tag matches, the web view keeps whatever it already shows.
            Log.e(LOG_TAG, "Solution not found");
        }
    }

    @Override
    public void processNfcIntent(Intent intent) {
        // Do nothing
    }

    /**
     * Loads the product page and updates the product data and menu items
     */
    public void retrieveSolutions() {
        // Without a product in the intent, nothing is loaded (as in onResume).
        if (search == null) {
            return;
        }
        // Check if use SWT url
        if (this.search.getUrl() != null) {

            // The URL is the SWT domain from settings plus the product path plus a fixed query:
            // domain D and path P give D + P + "?embedMode=true&source=M:SBS_PDP".
            StringBuilder swtURL = new StringBuilder(getSettings().getUrls().getSwtDomain());
            swtURL.append(search.getUrl());
            swtURL.append("?embedMode=true&source=M:SBS_PDP");
            webView.loadUrl(swtURL.toString());
        }

        // The product API is called whether or not a URL was loaded above. Its response updates
        // search and decides which menu items are visible.
        MyProductAPIHelper.requestMyProductAPI(search, new ResponseListener<MyProductResponse>() {
            @Override
            public void onSuccess(final MyProductResponse response) {

                // Strip out the HTML from the product name
                String name = response.getName();
                name = HtmlUtil.delHTMLTag(name);
                // The HTML-stripped title is the bookmark key: isInHistory checks it here and in
                // addBookmark, and getMyDeviceByName looks it up.
                search.setTitle(name);

                String displayName = response.getDisplayName();
                displayName = HtmlUtil.delHTMLTag(displayName);
                search.setDisplayName(displayName);

                search.setImgUrl(response.getExternalUrl());
                // If the product is bookmarked, remove is shown and bookmark is hidden. Register
                // is shown only in the My Sony area and only when a stored record exists whose
                // registered flag is not "1". If it is not bookmarked, only bookmark is shown.
                if (db.isInHistory(HistoryDB.DBTable.BOOKMARKS, name)) {
                    menuRemove.setVisible(true);
                    List<SWTSearch> dbSearchList = db.getMyDeviceByName(search.getTitle());
                    // An empty lookup gives null, which isNotRegistered treats as registered, so
                    // register is not shown.
                    final SWTSearch searchResult = dbSearchList.size() > 0 ? dbSearchList.get(0) : null;
                    final boolean isNotRegistered = (searchResult != null && !"1".equals(searchResult.getRegistered()));
                    if (isMySonyArea() && isNotRegistered) {
                        menuRegister.setVisible(true);
                    }
                    menuBookMark.setVisible(false);
                } else {
                    menuRemove.setVisible(false);
                    menuRegister.setVisible(false);
                    menuBookMark.setVisible(true);
                }
            }

            @Override
            public void onError(Exception error) {
                ProductHomeActivity.this.onError(error);
            }
        }, getApplicationContext());
    }

    /**
     * Save PDF URL for PDF reader
     */
    public void setPdfURL(String url) {
        this.pdfURL = url;
    }

    private void recordOpenedFrom() {
        Intent intent = getIntent();
        // Each origin records its own analytics event, and a missing or unknown origin records
        // nothing. Every branch reads the title of search, so getSWTSearch must have run first.
        String productIntentFrom = intent.getStringExtra(INTENT_KEY_ORIGIN);

        // what product was opened from
        if (INTENT_KEY_ORIGIN_SEARCH.equals(productIntentFrom)) {
            Event search_event = new Event.Builder(Event.Type.OPENPDP)
                    .put(Event.Attribute.SEARCH, this.search.getTitle())
                    .build();
            getAnalytics().recordEvent(search_event);
        }


        // Suggest records two events: first a SEARCH event with the filter text from the
        // Filter_Suggest extra, then the page-opened event.
        if (INTENT_KEY_ORIGIN_SUGGEST.equals(productIntentFrom)) {
            String filterValue = intent.getStringExtra(INTENT_KEY_ORIGIN_FILTER_SUGGEST);
            Event searchFilterEvent = new Event.Builder(Event.Type.SEARCH)
                    .put(Event.Attribute.FILTER_SUGGEST, filterValue)
                    .build();
            getAnalytics().recordEvent(searchFilterEvent);

            Event suggest_event = new Event.Builder(Event.Type.OPENPDP)
                    .put(Event.Attribute.SUGGEST, this.search.getTitle())
                    .build();
            getAnalytics().recordEvent(suggest_event);
        }

        if (INTENT_KEY_ORIGIN_MY_PRODUCT.equals(productIntentFrom)) {
            Event myproduct = new Event.Builder(Event.Type.OPENPDP)
                    .put(Event.Attribute.MYPRODUCT, this.search.getTitle())
                    .build();
            getAnalytics().recordEvent(myproduct);
        }

        if (INTENT_KEY_ORIGIN_NFC.equals(productIntentFrom)) {
            Event nfc_event = new Event.Builder(Event.Type.OPENPDP)
                    .put(Event.Attribute.NFC, this.search.getTitle())
                    .build();
            getAnalytics().recordEvent(nfc_event);
        }
    }

    private void getSWTSearch() {
        Intent intent = getIntent();

        // search stays null if the intent has no product extra, and onResume and retrieveSolutions
        // then skip loading.
        if (intent != null) {
            this.search = intent.getParcelableExtra(INTENT_KEY_PRODUCT);
        }
    }

    /**
     * Shows a dialog to confirm removing the product from my products
     */
    private void removeProduct() {

        // Prepare custom dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, R.layout.product_remove, null);

        // Then Create custom dialog
        final TextView title = customView.findViewById(R.id.product_remove_title);
        // The product title is filled into the AlertView_Delete_Title format string.
        String msg = getResources().getString(R.string.AlertView_Delete_Title, this.search.getTitle());
        title.setText(msg);

        final TextView message = customView.findViewById(R.id.product_remove_desc);
        message.setText(R.string.AlertView_Delete_message);

        final TextView delete = customView.findViewById(R.id.product_remove_yes);
        delete.setText(R.string.AlertView_Delete_DeleteButton);
        // Yes starts the background delete, closes the dialog and finishes this page at once,
        // without waiting for the task to end.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteItemTask().execute(search);
                dialog.dismiss();
                dialog = null;
                // Close this page after removing
                ProductHomeActivity.this.finish();
            }
        });

        final TextView cancel = customView.findViewById(R.id.product_remove_no);
        cancel.setText(R.string.AlertView_Delete_CancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
            }
        });

        builder.setView(customView);
        // The dialog is not cancelable, so only the two buttons close it, and both also clear the
        // dialog field.
        builder.setCancelable(false);
        // Create and associate then show the dialog
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Deletes the given products from the bookmarks table off the main thread and records the
     * removal. On success it marks the home message list for refresh and syncs bookmarks to the
     * server. onPostExecute posts FavoriteChangedEvent whatever the result.
     */
    public class DeleteItemTask extends AsyncTask<SWTSearch, Void, Boolean> {
        @Override
        public Boolean doInBackground(SWTSearch... searches) {
            boolean deleteSuccessful = false;

            // With several searches, only the result of the last delete is kept.
            for (SWTSearch search : searches) {
                deleteSuccessful = db
                        .deleteHistoryItem(HistoryDB.DBTable.BOOKMARKS, search);
            }

            // PRODUCT_REMOVE takes the title from the activity's search field, not from the loop
            // variable, which is out of scope here.
            Event favoriteEvent = new Event.Builder(Event.Type.FAVORITE)
                    .put(Event.Attribute.BUTTON_PRESS, "favoriteDeleteByEditAction")
                    .put(Event.Attribute.PRODUCT_REMOVE, search.getTitle())
                    .build();
            getAnalytics().recordEvent(favoriteEvent);

            if (deleteSuccessful) {
                HomeActivity.msgListNeedRefresh = true;
                SettingsHelper settings = getSettings();

                // A successful sync only refreshes the message counter; sync errors are dropped.
                ServerHelper.getInstance().syncBookmarksToServer(db, settings, new ServerHelper.BookmarkSyncObserver() {
                    @Override
                    public void onBookmarksSynced(SetBookmarksResponse response) {
                        HomeActivity.instance.updateMsgCounter(true);
                    }

                    @Override
                    public void onError(Throwable e) { /* Ignore. No need to show anything */ }
                });
            }

            return deleteSuccessful;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // 変更したお気に入りの履歴を放送する
            EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
        }
    }

    /**
     * Adds the product to the bookmarks and syncs them to the server
     */
    public void addBookmark() {
        // If a bookmark with this title already exists, nothing is done: no event, no database
        // write and no sync.
        boolean isInHistory = db.isInHistory(HistoryDB.DBTable.BOOKMARKS, search.getTitle());
        if (isInHistory) {
            return;
        }

        // Strip out the HTML from the product name
        String name = search.getDisplayName();
        name = HtmlUtil.delHTMLTag(name);
        search.setDisplayName(name);

        search.setPurchaseDate(null);

        getAnalytics().recordEvent(new Event.Builder(Event.Type.FAVORITE)
                .put(Event.Attribute.BUTTON_PRESS, "addToMyDevicesFromWebView")
                .put(Event.Attribute.PRODUCT_ADD, search.getTitle()).build());
        // The database write runs as a task. Only once it reports success does the server sync
        // start, and its observer then redirects to My Page.
        new HistoryDB.AddToFavoriteToDBTask(getApplicationContext(), HistoryDB.DBTable.BOOKMARKS, new HistoryDB.AddToFavoriteObserver() {
            @Override
            public void onAddedToDb(SWTSearch result, HistoryDB.DBTable table) {
                ServerHelper.getInstance().syncBookmarksToServer(db,getSettings(), bookmarkSyncObserver);
                areBookmarksEmpty = false;
            }

            @Override
            public void onError(Throwable error) {
                ProductHomeActivity.this.onError(error);
            }

        }).execute(search);
    }
}
