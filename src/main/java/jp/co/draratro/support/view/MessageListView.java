/*
 * Hosts the message inbox: a swipe-to-refresh ListView backed by a MessageAdapter, with a
 * multi-select action mode for deleting, favoriting and unfavoriting messages. Tapping a row opens
 * the message and posts a MessageReadEvent. A swipe resets the adapter, and the refresh indicator
 * stays on until a MessageLoadedEvent arrives through the EventBus this view registers with. The
 * inner ModeCallback shows menu items that fit the current selection and stores the ActionMode,
 * which the delete and favorite request callbacks finish. Both requests are built from the checked
 * positions and sent through a Connection configured from SettingsHelper.
 */
package jp.co.draratro.support.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.draratro.sel.list.DataSource;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.BaseActivity;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ViewMessageActivity;
import jp.co.draratro.support.adapter.MessageAdapter;
import jp.co.draratro.support.adapter.MessageDataSource;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.request.MessagesDeleteRequest;
import jp.co.draratro.support.server.request.MessagesFavoriteRequest;
import jp.co.draratro.support.server.request.data.MessageDeleteRequestData;
import jp.co.draratro.support.server.request.data.MessageFavoriteRequestData;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.MessagesDeleteResponse;
import jp.co.draratro.support.server.response.MessagesFavoriteResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.api.ServerException;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

import com.google.gson.Gson;

import com.draratro.sel.observer.AsyncErrorObserver;

import com.squareup.otto.Subscribe;

public class MessageListView extends FrameLayout implements AsyncErrorObserver{

    /**
     * Receives errors passed on by onError and supplies the delete dialog's strings.
     */
    private BaseActivity activity;

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Stored when a menu item is clicked and finished by the request callbacks, whatever their
     * outcome.
     */
    private ActionMode actionMode;
    private MenuItem menuDeleteItem;
    private MenuItem menuFavoriteItem;
    private MenuItem menuUnFavoriteItem;
    /**
     * Stored by onCreateActionMode and set back to null by onDestroyActionMode, so it is non-null
     * only while the action mode is open.
     */
    private ActionMode deleteMessageActionMode;
    private DataSource dataSource;
    /**
     * Number of checked rows as of the last non-empty selection, counted by
     * checkAllItemFavoriteByIds and used for the delete dialog title.
     */
    private int checkNumber;
    /**
     * Initialized at declaration, so it exists before the constructor body calls setupActionMenu.
     */
    ModeCallback modeCallback = new ModeCallback();

    public MessageListView(final BaseActivity activity) {
        super(activity);

        this.activity = activity;
        View.inflate(activity.getApplicationContext(), R.layout.message_list_view, this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.message_list_view_swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is assigned by setupList during construction, before any swipe can
                // reach this listener.
                adapter.reset();
            }
        });
        listView = (ListView) findViewById(android.R.id.list);
        // setupList needs listView and, through resetAdapter, creates the adapter that the refresh
        // listener and action mode use.
        setupList();
        setupActionMenu();
        // Registration is what delivers MessageLoadedEvent to onMessageLoadedEvent.
        EventBus.getInstance().register(this);
    }

    /**
     * Walks the checked positions, counting the true entries into checkNumber, and returns false
     * if any checked message is not a favorite. Entries stored as false are skipped, and with none
     * checked it returns true. For example, {2: true, 5: false, 7: true} sets checkNumber to 2 and
     * returns true only if items 2 and 7 are both favorites.
     */
    private boolean checkAllItemFavoriteByIds(SparseBooleanArray checked) {
        checkNumber = 0;
        boolean result = true;
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            boolean value = checked.get(key);
            if (value) {
                checkNumber++;
                Message messageItem = (Message) this.adapter.getItem(key);
                if (!messageItem.isFavorite()) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Builds a fresh data source and adapter. It moves this view's error-observer registration
     * from the old adapter to the new one, so the discarded adapter no longer reports here. The
     * adapter also serves as the scroll listener.
     */
    private void resetAdapter() {
        dataSource = new MessageDataSource(SettingsHelper.getHelper(getContext()));
        if (adapter != null) {
            adapter.getErrorObservers().remove(this);
        }
        adapter = new MessageAdapter(getContext(), dataSource, this);
        adapter.getErrorObservers().add(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
    }

    public void alertMessageDeleteDialog() {
        // A one-element array lets the click listeners, which are created before the dialog, reach
        // it once builder.create() fills it in.
        final Dialog[] dialog = {null};

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.instance);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        View popView = View.inflate(HomeActivity.instance, R.layout.alert_messages_delete_dialog, null);

        TextView title = (TextView) popView.findViewById(R.id.alert_messages_delete_dialog_title);

        // With 3 checked rows, the title is formatted with 3; with one row, the singular title is
        // used.
        if (checkNumber > 1) {
            title.setText(activity.getString(R.string.AlertView_MessageList_DeleteTitle, checkNumber + ""));
        } else {
            title.setText(activity.getString(R.string.AlertView_MessageList_1_Only_DeleteTitle));
        }

        TextView yes = (TextView) popView.findViewById(R.id.alert_messages_delete_dialog_yes);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedMessages();
                dialog[0].dismiss();
            }
        });

        TextView cancel = (TextView) popView.findViewById(R.id.alert_messages_delete_dialog_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });

        builder.setView(popView);

        dialog[0] = builder.create();
        dialog[0].show();
    }

    /**
     * After onDestroyActionMode the stored mode is null, and this does nothing.
     */
    public void cancelDeleteMode() {
        if (this.deleteMessageActionMode != null) {
            this.deleteMessageActionMode.finish();
        }
    }

    /**
     * Visits every position; SparseBooleanArray.get gives false for positions never checked. Each
     * checked message adds its id to the request, which must parse as an int or parseInt throws.
     * It also records an analytics event and, if it has a rule id, queues a model and rule-id
     * pair. With an empty list nothing is sent.
     */
    public void deleteSelectedMessages() {
        MessageDeleteRequestData.Builder builder = new MessageDeleteRequestData.Builder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        final int listLength = listView.getCount();
        List<MessageAdapter.DeletedMessage> deletedMsgList = new ArrayList<>();
        if (listLength > 0) {
            for (int i = 0; i < listLength; i++) {
                if (checked.get(i)) {
                    Message messageItem = (Message) listView.getItemAtPosition(i);
                    builder.addMessageId(Integer.parseInt(messageItem.getMessageId()));

                    if(!StringUtil.isBlank(messageItem.getRuleId())) {
                        MessageAdapter.DeletedMessage deletedMessage = new MessageAdapter.DeletedMessage(messageItem.getModel(), new ArrayList<String>());
                        deletedMessage.addId(messageItem.getRuleId());
                        deletedMsgList.add(deletedMessage);
                    }

                    // Analytics event
                    Event.Builder eventBuilder = new Event.Builder(Event.Type.NotificationRemove)
                            .put(Event.Attribute.BUTTON_PRESS, "notificationDeleteByEditAction")
                            .put(Event.Attribute.ORIGIN_ID, messageItem.getOriginId());
                    // The model attribute is left out only for APP messages; a null type still
                    // records it.
                    if (messageItem.getType() == null || !"APP".equals(messageItem.getType().name())) {
                        eventBuilder.put(Event.Attribute.MODEL, messageItem.getModel());
                    }
                    // Events are recorded while the request is built, before the server answers,
                    // so they are kept even if the delete fails.
                    AnalyticsHelper.getHelper(HomeActivity.instance).recordEvent(eventBuilder.build());

                }
            }

            final SettingsHelper settings = SettingsHelper.getHelper(HomeActivity.instance);
            Server server = settings.getServer();
            PartnerInfo partnerInfo = settings.getPartnerInfo();
            RequestData[] requestData = new RequestData[]{settings.getAppInfo(), settings.getEnvironmentInfo()};
            Connection connection = new Connection(server, partnerInfo, requestData);

            MessageDeleteRequestData requestData1 = builder.build();

            connection.sendRequest(new MessagesDeleteRequest(), new ResponseListener<MessagesDeleteResponse>() {
                @Override
                public void onError(Exception e) {
                    Log.e(HistoryDB.LOG_TAG, "Error delete message: " + e + ".");
                    getActionMode(MessageListView.this).finish();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(MessagesDeleteResponse response) {
                    // When getServerMaintaince returns "1", a ServerException with code 501 is
                    // reported through HomeActivity. The mode ends without touching the stored
                    // rule ids or the list.
                    if ("1".equals(response.getServerMaintaince())) {
                        HomeActivity.instance.onError(new ServerException(501, ""));
                        getActionMode(MessageListView.this).finish();
                        return;
                    }

                    // Merges the new rule ids into the JSON list kept in settings, grouped by
                    // model. For example, stored [{A: [r1]}] plus deletions (A, r2) and (B, r3)
                    // becomes [{A: [r1, r2]}, {B: [r3]}]. An id already listed for its model is
                    // not added again.
                    List<MessageAdapter.DeletedMessage> messagesDeleted;
                    String deletedMessageRuleIds = settings.getDeletedMessageRuleIds();
                    if(!StringUtil.isBlank(deletedMessageRuleIds)) {
                        Gson gson = new Gson();
                        messagesDeleted = gson.fromJson(deletedMessageRuleIds, new TypeToken<List<MessageAdapter.DeletedMessage>>() { }.getType());
                    } else {
                        messagesDeleted = new ArrayList<>();
                    }

                    for (int i = 0; i < deletedMsgList.size(); i++) {
                        MessageAdapter.DeletedMessage deletedMessageTemp = deletedMsgList.get(i);
                        MessageAdapter.DeletedMessage deleted = null;
                        // If several stored entries share a model, the last one in the list is the
                        // one updated.
                        for (int j = 0; j < messagesDeleted.size(); j++) {
                            MessageAdapter.DeletedMessage deletedMessage = messagesDeleted.get(j);
                            if(deletedMessageTemp.getModel().equals(deletedMessage.getModel())) {
                                deleted = deletedMessage;
                            }
                        }
                        if(deleted == null) {
                            deleted = new MessageAdapter.DeletedMessage(deletedMessageTemp.getModel(), new ArrayList<String>());
                            messagesDeleted.add(deleted);
                        }
                        // Each queued entry holds exactly one id, added when it was built.
                        if (!deleted.containsId(deletedMessageTemp.getIds().get(0))) {
                            deleted.addId(deletedMessageTemp.getIds().get(0));
                        }
                    }

                    Gson gson = new Gson();
                    String jsonRuleIds = gson.toJson(messagesDeleted);
                    settings.setDeletedMessageRuleIds(jsonRuleIds);

                    // Clearing and resetting reloads the list from the data source so the deleted
                    // rows disappear; finishing the mode ends the selection.
                    adapter.clear();
                    adapter.reset();
                    getActionMode(MessageListView.this).finish();
                }
            }, requestData1);
        }
    }

    /**
     * The favorite menu item passes 1 and the unfavorite item passes 0. Any other value is still
     * sent with setFavorite, but its event gets no button attribute.
     */
    public void favoriteSelectedMessages(final int action) {
        MessageFavoriteRequestData.Builder builder = new MessageFavoriteRequestData.Builder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        final int listLength = listView.getCount();
        if (listLength > 0) {
            for (int i = 0; i < listLength; i++) {
                if (checked.get(i)) {
                    Message messageItem = (Message) listView.getItemAtPosition(i);
                    builder.addMessageId(Integer.parseInt(messageItem.getMessageId()));

                    Event.Builder eventBuilder = new Event.Builder(Event.Type.NotificationFavorite);
                    if (action == 1) {
                        eventBuilder.put(Event.Attribute.BUTTON_PRESS, "notificationFavoriteByEditAction");
                    } else if (action == 0) {
                        eventBuilder.put(Event.Attribute.BUTTON_PRESS, "notificationFavoriteDeleteByEditAction");
                    }
                    eventBuilder.put(Event.Attribute.ORIGIN_ID, messageItem.getOriginId());
                    if (messageItem.getType() == null || !"APP".equals(messageItem.getType().name())) {
                        eventBuilder.put(Event.Attribute.MODEL, messageItem.getModel());
                    }

                    AnalyticsHelper.getHelper(HomeActivity.instance).recordEvent(eventBuilder.build());
                }
            }
            builder.setFavorite(action);

            SettingsHelper settings = SettingsHelper.getHelper(HomeActivity.instance);
            Server server = settings.getServer();
            PartnerInfo partnerInfo = settings.getPartnerInfo();
            RequestData[] requestData = new RequestData[]{settings.getAppInfo(), settings.getEnvironmentInfo()};
            Connection connection = new Connection(server, partnerInfo, requestData);

            MessageFavoriteRequestData requestData1 = builder.build();
            connection.sendRequest(new MessagesFavoriteRequest(), new ResponseListener<MessagesFavoriteResponse>() {
                @Override
                public void onError(Exception e) {
                    Log.e(HistoryDB.LOG_TAG, "Error delete message: " + e + ".");
                    getActionMode(MessageListView.this).finish();
                }

                @Override
                public void onSuccess(MessagesFavoriteResponse response) {
                    if ("1".equals(response.getServerMaintaince())) {
                        HomeActivity.instance.onError(new ServerException(501, ""));
                        getActionMode(MessageListView.this).finish();
                        return;
                    }

                    // Only messages whose ids come back in the response are updated locally; any
                    // other checked message keeps its old state. The list is redrawn with
                    // notifyDataSetChanged rather than reloaded.
                    List<Integer> favoriteIds = response.getMessage().getIds();
                    for (int i = 0; i < listLength; i++) {
                        if (checked.get(i)) {
                            Message messageItem = (Message) getListView(MessageListView.this).getItemAtPosition(i);
                            if (favoriteIds.contains(Integer.parseInt(messageItem.getMessageId()))) {
                                messageItem.setFavorite(action == 1);
                            }
                        }
                    }
                    getAdapter2(MessageListView.this).notifyDataSetChanged();
                    getActionMode(MessageListView.this).finish();
                }
            }, requestData1);
        }
    }

    public boolean isItemChecked(int key) {
        return listView.isItemChecked(key);
    }

    /**
     * Does nothing until an adapter exists. Otherwise it clears and reloads the adapter and shows
     * the refresh indicator until onMessageLoadedEvent turns it off.
     */
    public void load() {
        if (adapter != null) {
            adapter.clear();
            adapter.load();

            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onError(Throwable t) {
        activity.onError(t);
    }

    @Subscribe
    public void onMessageLoadedEvent(EventBus.MessageLoadedEvent event) {
        Log.i("Orin", "onMessageLoadedEvent");
        // Ends the indicator started by load or by a swipe.
        swipeRefresh.setRefreshing(false);
    }

    public void setupActionMenu() {
        // In multiple-modal mode, a long press starts the action mode handled by modeCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(modeCallback);
    }

    public void setupList() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Message message = (Message) listView.getAdapter().getItem(position);
                if (message != null) {

                    // Set on every tap, not only the first.
                    SettingsHelper.getHelper(getContext()).setFirstMessageRead(true);
                    // When the value returned is exactly 3, the message opens in
                    // ViewMessageActivity with the source set to inbox. Any other value records a
                    // NOTIFICATION_READ event and lets HomeActivity open the message.
                    boolean isChromeCustomTabsAvailable = HomeActivity.instance.isChromeCustomTabsAvailable()
                            != 3;

                    if (!isChromeCustomTabsAvailable) {
                        Intent intent = new Intent(getContext(), ViewMessageActivity.class);
                        intent.putExtra("notification", message);
                        intent.putExtra("messageSource", "inbox");
                        getContext().startActivity(intent);
                    } else {
                        Event.Builder builder = new Event.Builder(Event.Type.NOTIFICATION_READ).
                                put(Event.Attribute.MESSAGE_ID, message.getMessageId());

                        builder.put(Event.Attribute.MESSAGE_SOURCE, "inbox");
                        HomeActivity.instance.getAnalytics().recordEvent(builder.build());
                        HomeActivity.instance.openMessage(message);
                    }

                    // Both paths then post the read event and update the counter.
                    EventBus.getInstance().post(new EventBus.MessageReadEvent(message));
                    HomeActivity.instance.updateMsgCounter(false);
                }
            }
        });
        resetAdapter();
    }

    /**
     * In multiple-modal mode, checking item 0 starts the action mode, whose onCreateActionMode
     * stores the mode. The choice is then cleared so nothing stays selected, and clearTitle finds
     * the mode it needs. With an empty list nothing happens.
     */
    public void startSelectChoices() {
        if (adapter.getCount() > 0) {
            listView.setItemChecked(0, true);
            listView.clearChoices();
            modeCallback.clearTitle();
        }
    }

    /**
     * These static accessors read and write this view's fields directly, and ModeCallback and the
     * request callbacks reach the fields through them.
     */
    public static boolean isAllItemFavorite(MessageListView listView, SparseBooleanArray checkedItems) {
        return listView.checkAllItemFavoriteByIds(checkedItems);
    }

    public static ListView getListView(MessageListView listView) {
        return listView.listView;
    }

    public static MessageAdapter getAdapter2(MessageListView listView) {
        return listView.adapter;
    }

    public static MenuItem getMenuDeleteItem(MessageListView listView) {
        return listView.menuDeleteItem;
    }

    public static MenuItem getMenuFavoriteItem(MessageListView listView) {
        return listView.menuFavoriteItem;
    }

    public static MenuItem getMenuUnFavoriteItem(MessageListView listView) {
        return listView.menuUnFavoriteItem;
    }

    public static ActionMode getActionMode(MessageListView listView) {
        return listView.actionMode;
    }

    public static ActionMode getDeleteMessageActionMode(MessageListView listView) {
        return listView.deleteMessageActionMode;
    }

    public static void setMenuDeleteItem(MessageListView listView, MenuItem menuDeleteItem) {
        listView.menuDeleteItem = menuDeleteItem;
    }

    public static void setMenuFavoriteItem(MessageListView listView, MenuItem menuFavoriteItem) {
        listView.menuFavoriteItem = menuFavoriteItem;
    }

    public static void setMenuUnFavoriteItem(MessageListView listView, MenuItem menuUnFavoriteItem) {
        listView.menuUnFavoriteItem = menuUnFavoriteItem;
    }

    public static void setDeleteMessageActionMode(MessageListView listView, ActionMode actionMode) {
        listView.deleteMessageActionMode = actionMode;
    }

    public static void setActionMode(MessageListView listView, ActionMode actionMode) {
        listView.actionMode = actionMode;
    }

    public class ModeCallback implements AbsListView.MultiChoiceModeListener {

        private ModeCallback() {}

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Remember the mode so the request callbacks can finish it.
            setActionMode(MessageListView.this, mode);
            switch (item.getItemId()) {
                case R.id.deleteItem:
                    alertMessageDeleteDialog();
                    break;
                case R.id.favoriteItem:
                    favoriteSelectedMessages(1);
                    break;
                case R.id.unFavoriteItem:
                    favoriteSelectedMessages(0);
                    break;
                default:
                    // Returning false for an item not handled here leaves it to the framework.
                    return false;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // All three items start hidden; onItemCheckedStateChanged shows them once something is
            // checked.
            mode.getMenuInflater().inflate(R.menu.history_activity_actions, menu);
            setMenuDeleteItem(MessageListView.this, menu.findItem(R.id.deleteItem));
            getMenuDeleteItem(MessageListView.this).setVisible(false);
            setMenuFavoriteItem(MessageListView.this, menu.findItem(R.id.favoriteItem));
            getMenuFavoriteItem(MessageListView.this).setVisible(false);
            setMenuUnFavoriteItem(MessageListView.this, menu.findItem(R.id.unFavoriteItem));
            getMenuUnFavoriteItem(MessageListView.this).setVisible(false);
            setDeleteMessageActionMode(MessageListView.this, mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            setDeleteMessageActionMode(MessageListView.this, null);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            SparseBooleanArray checkedItems = getListView(MessageListView.this).getCheckedItemPositions();
            // With none checked, every item is hidden and the title is cleared. With every checked
            // message a favorite, delete and unfavorite are shown; otherwise delete and favorite.
            // The favorite check also updates checkNumber for the delete dialog.
            if (getListView(MessageListView.this).getCheckedItemCount() == 0) {
                mode.setTitle("");
                getMenuDeleteItem(MessageListView.this).setVisible(false);
                getMenuFavoriteItem(MessageListView.this).setVisible(false);
                getMenuUnFavoriteItem(MessageListView.this).setVisible(false);
            } else if(MessageListView.isAllItemFavorite(MessageListView.this, checkedItems)) {
                getMenuDeleteItem(MessageListView.this).setVisible(true);
                getMenuFavoriteItem(MessageListView.this).setVisible(false);
                getMenuUnFavoriteItem(MessageListView.this).setVisible(true);
            } else {
                getMenuDeleteItem(MessageListView.this).setVisible(true);
                getMenuFavoriteItem(MessageListView.this).setVisible(true);
                getMenuUnFavoriteItem(MessageListView.this).setVisible(false);
            }
            // Rebinds the rows after each selection change.
            getAdapter2(MessageListView.this).notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here; visibility is
            // managed in the other callbacks.
            return false;
        }

        /**
         * Call only while the action mode exists, because the stored mode is null otherwise.
         */
        public void clearTitle() {
            getDeleteMessageActionMode(MessageListView.this).setTitle("");
            getMenuDeleteItem(MessageListView.this).setVisible(false);
            getMenuFavoriteItem(MessageListView.this).setVisible(false);
            getMenuUnFavoriteItem(MessageListView.this).setVisible(false);
        }
    }
}
