package jp.co.draratro.support.fragment;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.idleFor;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.activity.BrowseTest.tap;
import static jp.co.draratro.support.activity.HomeTest.clickAction;
import static jp.co.draratro.support.activity.HomeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.NoServerActivity;
import jp.co.draratro.support.activity.ViewMessageActivity;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.view.MessageListItemView;
import standin.StandInServer;

/**
 * The Messages tab (J13): the stand-in's notices for this install, with nothing bookmarked those for
 * every user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String WELCOME = "Welcome to Support";
    private static final String MAINTENANCE = "Service maintenance on 12 May";

    @Before
    public void setUp() {
        AppTest.start();
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.messageText)).getText().toString());
        }
        return texts;
    }

    /**
     * A finger pulls the list down from its top. The layout refreshes when its spinner's animation
     * ends, which the framework reports while drawing: Robolectric runs view animations without
     * drawing, so the end is reported here as the draw pass reports it.
     */
    private static void pull(ViewGroup view) throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 660; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 660, 0));
        idleFor(1000);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(view.getChildAt(1));
        idle();
    }

    @Test
    public void messagesAreListedSortedFavouritedRefreshedDeletedAndOpened() throws ReflectiveOperationException {
        HomeActivity home = AppLaunch.toHome(AppLaunch.launcher()).get();
        View tab = ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(2);
        tab.performClick();
        idle();
        ViewGroup page = home.findViewById(R.id.message_list_view_swipe);
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(List.of(MAINTENANCE, WELCOME), texts(list));
        assertEquals("1", ((TextView) tab.findViewById(R.id.badge)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.options_menu_sort);
        touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.msg_sort_menu_date_asc));
        idleFor(100);
        assertEquals(List.of(WELCOME, MAINTENANCE), texts(list));
        assertTrue(StandInServer.lastBody("/api/v1/listNotifications").contains("\"sort\":\"DateAsc\""));

        // Favourite the maintenance notice on the server; a pull shows the server's list again.
        shadowOf(home).clickMenuItem(R.id.options_menu_select);
        tap(list, 1);
        clickAction(home, R.string.FA_Messages_bookmark);
        assertTrue(StandInServer.lastBody("/api/v1/setFavorites").matches(".*\"ids\":\\[1002\\].*\"favorite\":1.*"));
        int loads = StandInServer.requests().size();
        pull(page);
        assertEquals("/api/v1/listNotifications", StandInServer.requests().get(loads)[2]);
        assertTrue(list.getChildAt(1).findViewById(R.id.message_favorite).isShown());

        // Delete it, confirmed: gone on the server and in the list, and no unread notice is left.
        shadowOf(home).clickMenuItem(R.id.options_menu_select);
        tap(list, 1);
        clickAction(home, R.string.ActionSheet_Delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_messages_delete_dialog_yes).performClick();
        idle();
        assertTrue(StandInServer.lastBody("/api/v1/deleteMessages").contains("[1002]"));
        assertEquals(List.of(WELCOME), texts(list));
        assertFalse(tab.findViewById(R.id.badge).isShown());

        // The row shown again for a product's message, of no product saved here: no picture.
        MessageListItemView row = (MessageListItemView) list.getChildAt(0);
        row.setMessage(new Gson().fromJson("{notification_id: '1003', notification_type: MODEL, model: TV-55A100,"
                + " priority: CRITICAL, publication_date: '2024-02-10', title: 'Software update 2.1'}", Message.class));
        assertFalse(row.findViewById(R.id.messageThumbnail).isShown());

        tap(list, 0);
        Intent view = nextStarted();
        assertEquals(ViewMessageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1001", ((Message) view.getParcelableExtra("notification")).getMessageId());
        assertEquals("inbox", view.getStringExtra("messageSource"));

        // With the server in maintenance, a pull ends in its notice, not in a list still loading.
        AppTest.serverData(data -> data.addProperty("server_Maintaince", "1"));
        pull(page);
        assertEquals(NoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(list.getChildAt(0) instanceof MessageListItemView);
    }
}
