/*
 * Shows the user's saved products from the local BOOKMARKS table in a list inside a scroll view,
 * with pull-to-refresh and an action bar for removing rows. Loading runs through FetchHistoryTask,
 * whose result goes to setProductList, which rebuilds FavoriteAdapter and sizes the list to its
 * full content height. Deleting runs from the action bar through deleteSelectedItems and
 * DeleteItemTask, which removes rows, syncs bookmarks to the server, prunes stored message lists
 * and posts FavoriteChangedEvent, whose handler reloads from the database. The owning screen must
 * be a HomeActivity and must call onDestroy to leave the event bus.
 */
package jp.co.draratro.support.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.BaseActivity;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.adapter.MessageAdapter;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support_sdk.api.ServerException;

import com.draratro.sel.observer.AsyncErrorObserver;

import com.squareup.otto.Subscribe;

import androidx.core.view.MenuItemCompat;

/**
 * view to history list
 */
public class HistoryListView extends FrameLayout {

    private SwipeRefreshLayout swipe;
    private ListView favoriteListView;
    private TextView favoriteEmptyMsg;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Listener for the list's modal multi-choice mode, kept as a field so startSelectChoices can
     * call clearTitle on it.
     */
    ModeCallback modeCallback = new ModeCallback();

    /**
     * The open action mode, set in onCreateActionMode and cleared in onDestroyActionMode, so it is
     * null whenever no selection bar is showing.
     */
    private ActionMode deleteHistoryActionMode;
    /**
     * Delete entry of the action bar menu, shown only while at least one row is checked.
     */
    private MenuItem menuDeleteItem;
    private HistoryDB db;
    private AnalyticsHelper analyticsHelper;
    /**
     * Row position at which getView scrolls the container down by one row height, but only outside
     * delete mode and only when the value is not zero.
     */
    private int favoriteSizeBeforeAdd;

    /**
     * Height of the last row measured by expandListView, used as the scroll step in getView.
     */
    private int listItemHeight;
    private SettingsHelper settings;

    /**
     * True from the moment the action bar opens until DeleteItemTask finishes; while set, getView
     * does not scroll.
     */
    private boolean isDelete;


    /**
     * Scroll view that holds the fully expanded list, so scrolling happens here and not inside the
     * ListView.
     */
    private ScrollView bothListContainer;

    private final BaseActivity activity;
    private final AsyncErrorObserver observer;

    /**
     * Inflates the layout, wires the views, registers on the event bus and starts the first
     * asynchronous load; the rows appear later, when FetchHistoryTask delivers its result.
     */
    public HistoryListView(BaseActivity baseActivity, final SettingsHelper settingsHelper, AsyncErrorObserver observer) {
        super(baseActivity);
        settings = settingsHelper;
        this.activity = baseActivity;
        this.observer = observer;


        inflate(baseActivity, R.layout.favorite_list_view, this);

        // swipe refresh
        swipe = (SwipeRefreshLayout) findViewById(R.id.favorite_swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with the current sort setting; the spinner is stopped in
                // FetchHistoryTask.onPostExecute.
                loadFavoriteFromDb(settingsHelper.getModelSort());
            }
        });
        favoriteListView = (ListView) findViewById(R.id.favoriteList);
        favoriteEmptyMsg = (TextView) findViewById(R.id.favoriteEmptyMsg);
        bothListContainer = (ScrollView) findViewById(R.id.favoriteListContainer);

        // Both views stay hidden until the first load result decides which one to show.
        favoriteListView.setVisibility(INVISIBLE);
        favoriteEmptyMsg.setVisibility(INVISIBLE);

        // Registration lets the annotated handlers below receive FavoriteChangedEvent, which is
        // posted after every delete. The owner must call onDestroy() to unregister.
        EventBus.getInstance().register(this);

        // Must run after the list view is looked up, since it sets the choice mode on it.
        setupActionMenu();

        // Created before the first load so the background task has a database to read.
        db = new HistoryDB(baseActivity);

        analyticsHelper = AnalyticsHelper.getHelper(baseActivity.getApplicationContext());
        loadFavoriteFromDb(settingsHelper.getModelSort());
        db.printTableColumns(HistoryDB.DBTable.BOOKMARKS);
    }

    /**
     * Unregisters from the event bus; without this call, events keep reaching this view after its
     * screen is gone.
     */
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Closes the selection bar if one is open; onDestroyActionMode then clears the stored mode.
     */
    public void cancelDeleteMode() {
        if (deleteHistoryActionMode != null) {
            deleteHistoryActionMode.finish();
        }
    }


    /**
     * show myDeviceList in listView using adapder
     *
     * @param list
     */


    public void setProductList(List<SWTSearch> list) {
        // An empty list shows the empty message instead and tells HomeActivity to disable its
        // product option; the activity must be a HomeActivity or the cast throws.
        if (list.isEmpty()) {
            favoriteListView.setVisibility(INVISIBLE);
            favoriteEmptyMsg.setVisibility(VISIBLE);
            ((HomeActivity) activity).switchProductOptionMenuSelect(false);
        } else {
            favoriteListView.setVisibility(VISIBLE);
            favoriteEmptyMsg.setVisibility(INVISIBLE);
            ((HomeActivity) activity).switchProductOptionMenuSelect(true);

            // preload the product pages
            for (SWTSearch search : list) {
                // For each product the page URL is the domain from settings, plus the product
                // path, plus fixed embed query parameters, handed to HomeActivity to load ahead of
                // time.
                String swtDomain = SettingsHelper.getHelper(HomeActivity.instance).getUrls().getSwtDomain();
                String url = swtDomain + search.getUrl() + "?embedMode=true&source=M:SBS_PDP";
                HomeActivity.instance.mayLoadUrl(url);
            }
        }

        // A new adapter is built on every load, replacing the previous one and its list.
        favoriteAdapter = new FavoriteAdapter(list);
        favoriteListView.setAdapter(favoriteAdapter);

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the product through HomeActivity when it reports Chrome
                // Custom Tabs as available (value 1), otherwise in ProductHomeActivity with the
                // product and an origin tag as extras.
                SWTSearch product = (SWTSearch) favoriteListView.getItemAtPosition(position);
                if (product != null) {
                    if (HomeActivity.instance.isChromeCustomTabsAvailable() == 1) {
                        // If Chrome available
                        analyticsHelper.recordEvent(new Event.Builder(Event.Type.OPENPDP)
                                .put(Event.Attribute.MYPRODUCT, product.getTitle())
                                .build());
                        HomeActivity.instance.openProductPDF(product);

                    } else {
                        Intent intent = new Intent(getContext(), ProductHomeActivity.class);
                        intent.putExtra("product", product);
                        intent.putExtra("origin", "MyProduct");
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        // Runs after setAdapter because it measures every row the new adapter produces.
        expandListView();
    }


    /**
     * Adapter over the loaded products; item ids come from each item's hash code.
     */
    public class FavoriteAdapter extends BaseAdapter {
        List<SWTSearch> searches;

        public FavoriteAdapter(List<SWTSearch> searches) {
            this.searches = searches;
        }

        @Override
        public int getCount() {
            return searches.size();
        }

        @Override
        public Object getItem(int i) {
            return searches.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).hashCode();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewParent) {
            // Only a HistroyListItemView is reused; any other recycled view is replaced with a new
            // one.
            if (!(convertView instanceof HistroyListItemView)) {
                convertView = new HistroyListItemView(getContext());
            }
            if (convertView instanceof HistroyListItemView) {
                HistroyListItemView itemView = (HistroyListItemView) convertView;

                itemView.setSWTSearch(searches.get(pos));
                // Check state is read from the ListView, which is why notifyDataSetChanged after a
                // selection change redraws the checks.
                itemView.setChecked(favoriteListView.isItemChecked(pos));
                // Scrolls the outer container by one row height when the row at
                // favoriteSizeBeforeAdd is drawn, except in delete mode or when that position is
                // zero.
                if ((pos == favoriteSizeBeforeAdd) && (!isDelete)) {
                    if (favoriteSizeBeforeAdd != 0)
                        bothListContainer.smoothScrollBy(0, listItemHeight);
                }
            }
            return convertView;
        }
    }

    /**
     * Reads the saved products off the main thread and hands them to setProductList on the main
     * thread.
     */
    public class FetchHistoryTask extends AsyncTask<HistoryDB.DBTable, Void, List<SWTSearch>> {
        private String sortType;

        public FetchHistoryTask(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public List<SWTSearch> doInBackground(HistoryDB.DBTable... dbTables) {
            // The table arguments passed to execute are not read; the query depends only on the
            // sort type.
            return db.getMyDevices(sortType);
        }

        @Override
        public void onPostExecute(List<SWTSearch> result) {
            // After the rows are set, FavoriteLoadedEvent announces the new contents and the
            // refresh spinner is stopped.
            setProductList(result);
            EventBus.getInstance().post(new EventBus.FavoriteLoadedEvent());
            swipe.setRefreshing(false);
        }
    }

    /**
     * expand the ListView to the full height of its items
     */
    public void expandListView() {
        // Because the list sits inside a ScrollView, it gets a fixed height covering all rows so
        // it shows every row without scrolling itself.
        ListView listView = favoriteListView;
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and measured with unspecified size constraints; ViewGroup
            // rows first get wrap-content layout params so measuring has params to read.
            View view = adapter.getView(i, null, listView);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
            listItemHeight = view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Height is padding, plus every row, plus one divider between each pair: three rows of 100
        // px with a 2 px divider and no padding give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Starts an asynchronous load; the result replaces the list when it arrives.
     */
    public void loadFavoriteFromDb(String sortType) {
        new FetchHistoryTask(sortType).execute();
    }

    @Subscribe
    public void onHistoryChanged(EventBus.HistoryChangedEvent event) {

    }

    /**
     * Posted by DeleteItemTask after a delete, this reloads the list with the current sort
     * setting.
     */
    @Subscribe
    public void onFavoriteChanged(EventBus.FavoriteChangedEvent event) {
        loadFavoriteFromDb(settings.getModelSort());
    }

    /**
     * multi-choice listener for the CAB
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class ModeCallback implements ListView.MultiChoiceModeListener {
        /**
         * Loads the action bar menu and records the mode; the delete entry stays hidden until a
         * row is checked, and returning true lets the mode start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.history_activity_actions, menu);
            menuDeleteItem = menu.findItem(R.id.deleteItem);

            MenuItemCompat.setContentDescription(menuDeleteItem, getResources().getString(R.string.FA_MyProducts_remove));

            menuDeleteItem.setVisible(false);
            isDelete = true;
            deleteHistoryActionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Delete removes the checked rows and then closes the bar; any other item is reported
            // as unhandled.
            if (menuItem.getItemId() == R.id.deleteItem) {
                deleteSelectedItems();
                // Action picked, so close the CAB
                mode.finish();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Dropping the reference makes cancelDeleteMode do nothing until a new mode starts.
            deleteHistoryActionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {

            // update the CAB title with the number of checked items
            if (favoriteListView.getCheckedItemCount() == 0) {
                // With nothing checked the title is blanked and delete is hidden; otherwise the
                // title is the plural string for the count, such as the form for two when two rows
                // are checked.
                mode.setTitle("");
                menuDeleteItem.setVisible(false);
            } else {
                mode.setTitle(getResources().getQuantityString(
                        R.plurals.deleteSelectedItems, favoriteListView.getCheckedItemCount(),
                        favoriteListView.getCheckedItemCount()
                ));
                menuDeleteItem.setVisible(true);
            }
            // Forces the rows to redraw so each one shows its new check state.
            favoriteAdapter.notifyDataSetChanged();

        }

        /**
         * Called by startSelectChoices right after it opens the bar, relying on onCreateActionMode
         * having set deleteHistoryActionMode by then.
         */
        public void clearTitle() {
            deleteHistoryActionMode.setTitle("");
            menuDeleteItem.setVisible(false);
        }
    }

    /**
     * set up CAB
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupActionMenu() {
        // Modal multiple choice opens the action bar on a long press and routes check changes to
        // modeCallback.
        favoriteListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        favoriteListView.setMultiChoiceModeListener(modeCallback);
    }

    /**
     * delete the items checked in the CAB.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void deleteSelectedItems() {
        // Builds an array the length of the whole list, indexed by row position, so unchecked
        // positions stay null: with four rows and rows 1 and 3 checked it becomes [null, B, null,
        // D].
        SparseBooleanArray checked = favoriteListView.getCheckedItemPositions();
        int count = favoriteListView.getCount();
        // With an empty list no task is started.
        if (count > 0) {
            SWTSearch[] params = new SWTSearch[count];
            for (int i = 0; i < count; i++) {
                if (!checked.get(i)) {
                    continue;
                }
                SWTSearch searchItem = (SWTSearch) favoriteListView.getItemAtPosition(i);
                params[i] = searchItem;
                // One analytics event is recorded per checked product, before the delete runs.
                analyticsHelper.recordEvent(new Event.Builder(Event.Type.FAVORITE)
                        .put(Event.Attribute.BUTTON_PRESS, "favoriteDeleteByCAB")
                        .put(Event.Attribute.PRODUCT_REMOVE, searchItem.getTitle())
                        .build());
            }
            new DeleteItemTask().execute(params);
        }
    }

    public class DeleteItemTask extends AsyncTask<SWTSearch, Void, Boolean> {

        @Override
        public Boolean doInBackground(SWTSearch... searchParams) {
            // The nulls of unchecked rows are skipped; any item deleted means a sync happens.
            Boolean result = false;
            for (SWTSearch searchItem : searchParams) {
                if (searchItem != null) {
                    // Placing result after || means every item is still deleted once one delete
                    // has succeeded.
                    result = db.deleteHistoryItem(HistoryDB.DBTable.BOOKMARKS, searchItem) || result;
                }
            }
            if (result) {
                final SettingsHelper settings = SettingsHelper.getHelper(activity);

                // The callback prunes stored message lists only after the server has answered the
                // bookmark sync.
                ServerHelper.getInstance().syncBookmarksToServer(db, settings, new ServerHelper.BookmarkSyncObserver() {
                    @Override
                    public void onBookmarksSynced(SetBookmarksResponse response) {
                        // A maintenance flag of "1" reports a 502 error through HomeActivity and
                        // skips all the pruning below.
                        if ("1".equals(response.getServerMaintaince())) {
                            HomeActivity.instance.onError(new ServerException(502, ""));
                            return;
                        }
                        // update deletedMessageRuleIds
                        String deletedMessageRuleIdsFromSetting = SettingsHelper.getHelper(HomeActivity.instance).getDeletedMessageRuleIds();
                        // The setting is a JSON list of DeletedMessage; entries whose model equals
                        // the title of a deleted product are removed and the rest is written back.
                        if (!StringUtil.isBlank(deletedMessageRuleIdsFromSetting)) {
                            Gson gson = new Gson();
                            Type type;
                            type = new TypeToken<List<MessageAdapter.DeletedMessage>>() {
                            }.getType();
                            List<MessageAdapter.DeletedMessage> deletedMessageRuleIds =
                                    gson.fromJson(deletedMessageRuleIdsFromSetting, type);
                            for (int i = 0; i < deletedMessageRuleIds.size(); i++) {
                                MessageAdapter.DeletedMessage currentObject = deletedMessageRuleIds.get(i);
                                for (SWTSearch swtSearch : searchParams) {
                                    // unchecked positions are empty
                                    if (swtSearch == null) {
                                        continue;
                                    }
                                    if (currentObject.getModel().equals(swtSearch.getTitle())) {
                                        deletedMessageRuleIds.remove(currentObject);
                                        // Stepping i back after a removal makes the next pass look
                                        // at the entry that moved into slot i: with [A, B] and A
                                        // removed, i goes from 0 to -1, then the loop visits B at
                                        // 0.
                                        i--;
                                        break;
                                    }
                                }
                            }
                            String json = gson.toJson(deletedMessageRuleIds);
                            settings.setDeletedMessageRuleIds(json);
                        }

                        // update pushedMessages
                        String pushedMessagesFromSetting = SettingsHelper.getHelper(HomeActivity.instance).getPushedMessages();
                        // The pushed-messages list is pruned by the same title match and written
                        // back the same way.
                        if (!StringUtil.isBlank(pushedMessagesFromSetting)) {
                            Gson gson = new Gson();
                            Type type;
                            type = new TypeToken<List<MessageAdapter.DeletedMessage>>() {
                            }.getType();
                            List<MessageAdapter.DeletedMessage> pushedMessages = gson.fromJson(pushedMessagesFromSetting, type);
                            for (int i = 0; i < pushedMessages.size(); i++) {
                                MessageAdapter.DeletedMessage currentObject = pushedMessages.get(i);
                                for (SWTSearch swtSearch : searchParams) {
                                    // unchecked positions are empty
                                    if (swtSearch == null) {
                                        continue;
                                    }
                                    if (currentObject.getModel().equals(swtSearch.getTitle())) {
                                        pushedMessages.remove(currentObject);
                                        i--;
                                        break;
                                    }
                                }
                            }
                            String json = gson.toJson(pushedMessages);
                            settings.setPushedMessages(json);
                        }

                        // The message counter is refreshed once both lists are pruned.
                        HomeActivity.instance.updateMsgCounter(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Sync failures go to the observer passed to the constructor.
                        observer.onError(throwable);
                    }
                });
            }
            // The result only decides whether a sync was started; onPostExecute reloads either
            // way.
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // FavoriteChangedEvent makes onFavoriteChanged reload the list, and delete mode ends
            // so getView may scroll again.
            EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
            isDelete = false;
        }
    }

    /**
     * start the CAB with no item checked
     */
    public void startSelectChoices() {
        // Checking row 0 in modal mode opens the action bar, clearChoices then unchecks it, and
        // clearTitle blanks the title and hides delete, leaving an open bar with nothing selected;
        // with no rows nothing happens.
        if (favoriteAdapter.getCount() > 0) {
            favoriteListView.setItemChecked(0, true);
            favoriteListView.clearChoices();
            modeCallback.clearTitle();
        }
    }
}
