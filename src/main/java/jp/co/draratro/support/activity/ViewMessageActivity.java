/*
 * Displays one pushed message in the web view and treats opening it as a read. A Message arrives
 * as a parcelable intent extra, both at creation and through onNewIntent. displayMessage loads its
 * page relative to the server base URL and records a read event. When a page starts loading, a
 * read event is posted on the event bus and bookmarks are synced, so the home screen can refresh
 * its unread counter.
 */
package jp.co.draratro.support.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support.view.NavBarWebView;

public class ViewMessageActivity extends WebViewActivity implements NavBarWebView.WebViewObserver {
    private Message message;

    public ViewMessageActivity() {
        super("ViewMessage");
    }

    /**
     * A null intent, or one without a message, is tolerated. The notification id is handled on its
     * own, so a notification is dismissed even when no message was attached.
     */
    private void processIntent(Intent intent) {
        if (intent != null) {
            Message msg = intent.getParcelableExtra("notification");
            if (msg != null) {
                displayMessage(msg, intent.getStringExtra("messageSource"));
            }
            // Clear notification
            int notificationId = intent.getIntExtra("notificationId", 0);
            // Zero is the default when the extra is missing, so an id of 0 means there is no
            // notification to clear.
            if (notificationId != 0) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
        }
    }

    public void displayMessage(Message message, String messageSource) {
        this.message = message;
        // The title is replaced only when the model name is non-empty; otherwise the existing
        // title stays.
        if (message.getModel() != null && message.getModel().length() > 0) {
            setTitle(message.getModel());
        }
        // The message URL is appended to the server's base URL as is, with no separator added, so
        // the two strings must join into a valid address by themselves.
        loadUrl(SettingsHelper.getHelper(getApplicationContext()).getServer().getBaseUrl() + message.getUrl());
        final Event.Builder eventBuilder = new Event.Builder(Event.Type.NOTIFICATION_READ)
                .put(Event.Attribute.MESSAGE_ID, message.getMessageId());
        // The source attribute is optional; the message id is sent on every read event.
        if (messageSource != null) {
            eventBuilder.put(Event.Attribute.MESSAGE_SOURCE, messageSource);
        }
        getAnalytics().recordEvent(eventBuilder.build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering as an observer is what routes page-start callbacks to onPageStarted below.
        getWebView().getWebViewObservers().add(this);
        getWebView().setShareButtonEnabled(true);
        processIntent(getIntent());
        // Marks the first message as read whenever this screen is created, whether or not the
        // intent carried a message.
        getSettings().setFirstMessageRead(true);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home button first steps back through the web view's history and only leaves the
        // screen when there is nothing to go back to.
        if (item.getItemId() == android.R.id.home) {
            if (getWebView().goBack()) {
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clear any previous content from the webView before handling the new intent.
        getWebView().clear();
        processIntent(intent);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // This runs on each page start, including links followed inside the message, so the read
        // event and bookmark sync can fire more than once per message.
        EventBus.getInstance().post(new EventBus.MessageReadEvent(message));
        refreshMessageCount();
    }

    /**
     * Sync bookmarks to the server so that the message counter can be updated.
     */
    private void refreshMessageCount() {
        final ServerHelper serverHelper = ServerHelper.getInstance();
        serverHelper.syncBookmarksToServer(
                new HistoryDB(getApplicationContext()),
                SettingsHelper.getHelper(getApplicationContext()),
                new ServerHelper.BookmarkSyncObserver() {
                    @Override
                    public void onBookmarksSynced(SetBookmarksResponse response) {
                        // Update the message counter.
                        HomeActivity.instance.updateMsgCounter(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Sync failures are passed to the activity's shared error handling.
                        ViewMessageActivity.this.onError(e);
                    }
                }
        );
    }
}
