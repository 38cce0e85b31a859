/*
 * Robolectric tests that open the home screen and the message viewer through the AppTest helpers
 * (open, nextStarted, idle, sent). The first test builds a Message with Gson and launches the home
 * screen with it as a notification would, then finds that message's row in the Messages tab. It
 * opens the activity the home screen started next, then drives the web view's page start by hand
 * and checks the read flag and the bookmark-sync count. The second test calls showNewMessageDialog
 * directly, checks its text, and confirms that the positive button moves the pager.
 */
package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static jp.co.draratro.support.AppTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.fragment.MessageFragment;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.MessageCount;
import jp.co.draratro.support.settings.SettingsHelper;

/**
 * Viewing a message (J14) and the new-messages dialog (J15), on the home screen as the app opens
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /**
     * The Robolectric application context, used to build intents and reach system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state AppTest.start sets up.
        AppTest.start();
    }

    @Test
    public void viewingAMessageFromItsNotification() {
        // The push's notification, and the intent MyFirebaseMessagingService gives it.
        Message maintenance = new Gson().fromJson("{notification_id: '1002', notification_type: APP, model: '',"
                + " priority: CRITICAL, title: 'Service maintenance on 12 May', url: '/notifications/1002'}", Message.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts a notification with id 42, the same id later passed as the "notificationId" extra.
        // Checking afterwards that no notifications remain shows that viewing the message
        // cancelled it.
        notifications.notify(42, new Notification());
        // The extras carry the parsed message, its source and the notification id, the way a tap
        // on the push delivers them.
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("ExampleApp://add?data=model")).putExtra("notification", maintenance)
                .putExtra("messageSource", "notifications").putExtra("notificationId", 42));
        // messageList throws an AssertionError if no MessageFragment is attached, so the test
        // fails here rather than with a null view.
        ListView messages = messageList(home);
        // Looks the row up by message id instead of a fixed index, so other listed messages do not
        // shift it.
        int row = position(messages, "1002");
        // Unread before viewing, which gives a baseline for the change checked after the page
        // starts.
        assertFalse(((Message) messages.getItemAtPosition(row)).wasRead());

        // Opens whatever activity the home screen started in response to the intent, expected to
        // be the message viewer.
        ViewMessageActivity screen = open(ViewMessageActivity.class, nextStarted());
        WebView webView = screen.getWebView().getWebView();
        // The expected address is the configured server's base URL followed by the message's url
        // field.
        String url = SettingsHelper.getHelper(app).getServer().getBaseUrl() + "/notifications/1002";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The page starts: the message is read in the Messages list and the counts are asked for again.
        int bookmarks = sent("/api/v1/setBookmarks");
        // Robolectric's web view loads no pages, so the client's onPageStarted is called directly
        // with the expected URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // Runs the work the page start queued, including the read update and the syncs.
        idle();
        // Reads the item at the same row again; it must now report read.
        assertTrue(((Message) messages.getItemAtPosition(row)).wasRead());
        // The screen's sync, then the home screen's for the badge.
        assertEquals(bookmarks + 2, sent("/api/v1/setBookmarks"));

        // A long model name ends with an ellipsis in its row.
        TextView model = messages.getAdapter().getView(row, null, messages).findViewById(R.id.messageModelName);
        // getView with a null convertView inflates a fresh row, so the ellipsize setting comes
        // from the row layout itself.
        assertEquals(TextUtils.TruncateAt.END, model.getEllipsize());
    }

    @Test
    public void newMessagesDialogShowsTheCountAndOpensMessages() {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // ProductHomeActivity's call once TV-55A100 is added: the stand-in counts 2 new messages for it.
        home.showNewMessageDialog(new MessageCount(4, 2, 2), "Vista 55\" 4K TV");
        // Lets the dialog show before it is fetched.
        idle();
        // getLatestDialog returns the most recently shown dialog, so nothing else may open a
        // dialog in between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are new messages for Vista 55\" 4K TV (2).",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button should switch tabs and dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Index 2 is the third pager page, since positions count from zero.
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(dialog.isShowing());
    }

    private static ListView messageList(HomeActivity home) {
        // Scans the attached fragments and takes the first MessageFragment; requireView throws if
        // its view is not created yet.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof MessageFragment) {
                return page.requireView().findViewById(android.R.id.list);
            }
        }
        // Reached only when no fragment is a MessageFragment.
        throw new AssertionError("no Messages tab");
    }

    private static int position(ListView list, String messageId) {
        // Walks every position; items that are not Message instances, or whose id differs, are
        // skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Message && ((Message) item).getMessageId().equals(messageId)) {
                return i;
            }
        }
        // Reached when no listed Message carries the id.
        throw new AssertionError("message " + messageId + " not listed");
    }
}
