/*
 * Tests the home screen, which is reached from the launcher through AppLaunch after AppTest.start
 * has run. The tests switch tabs, use the options menu, and send new intents to the running
 * activity, then check the views, the menu items and the intent home starts. The static helpers
 * read and drive views as a user would. labels lists the label texts of the laid-out rows and is
 * used by BrowseTest too; touch, clickAction and shown dispatch touches and find a visible title
 * in the window.
 */
package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.server.response.Message;

/**
 * The home screen (J7) and its search tab (J8), reached from the launcher with the licence accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context, used for reading string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.start();
    }

    /** The texts of the rows' R.id.label the list shows. */
    public static List<String> labels(AdapterView<?> list) {
        // Only laid-out children are read, so rows scrolled out of view are not listed.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            // Rows with no R.id.label view are skipped rather than failing the test.
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** A finger down and up on the view. */
    public static void touch(View view) {
        // Both events share the same down time; the up event comes 50 ms later, both at (0,0) with
        // no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps the item of the running action mode that shows that title in the action bar. */
    public static void clickAction(Activity activity, int title) {
        // Idling first lets the action mode's views be laid out before they are searched.
        idle();
        // Searching the whole decor view covers the action bar, where the action mode shows its
        // items.
        View item = shown(activity.getWindow().getDecorView(), activity.getString(title));
        // The failure message names the title that was not found.
        assertTrue(activity.getString(title), item != null);
        item.performClick();
        idle();
    }

    private static View shown(View view, String text) {
        // A match must be shown and have the exact text, so a hidden view with the same title is
        // passed over.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth first, children in order; the first match found wins. A view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // null when no visible TextView in the subtree has that text.
        return null;
    }

    @Test
    public void homeShowsItsTabsBadgeAndMenuAndFollowsItsExtras() {
        ActivityController<HomeActivity> controller = AppLaunch.toHome(AppLaunch.launcher());
        HomeActivity home = controller.get();
        ViewGroup tabs = home.findViewById(R.id.tab_layout);
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        // Three tabs, with the message tab last.
        assertEquals(3, tabs.getChildCount());
        assertEquals(app.getString(R.string.messageTab), ((TextView) tabs.getChildAt(2).findViewById(R.id.label)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        // The stand-in has one unread notice for every user (1002) and no bookmarks.
        TextView badge = tabs.getChildAt(2).findViewById(R.id.badge);
        // A badge with an unread count must be visible on the message tab.
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        Menu menu = shadowOf(home).getOptionsMenu();
        // Sort is hidden on the first tab and shown on tabs 1 and 2, so the menu follows the page.
        assertFalse(menu.findItem(R.id.options_menu_sort).isVisible());
        tabs.getChildAt(1).performClick();
        idle();
        // A click on a tab moves the pager to that page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(menu.findItem(R.id.options_menu_sort).isVisible());
        tabs.getChildAt(2).performClick();
        idle();
        assertTrue(menu.findItem(R.id.options_menu_sort).isVisible());
        assertTrue(menu.findItem(R.id.options_menu_select).isVisible());
        // Settings in the options menu opens SettingActivity.
        shadowOf(home).clickMenuItem(R.id.options_menu_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // As the product page sends it after a bookmark, and a tapped push notification.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("DefaultTab", "My Page"));
        // The DefaultTab extra "My Page" moves the pager to page 1 on a new intent.
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Gson's default reader accepts the unquoted names and single quotes of this JSON.
        Message message = new Gson().fromJson("{notification_id: '1002', notification_type: APP, title: 'Service maintenance on 12 May',"
                + " url: '/notifications/1002'}", Message.class);
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("notification", message)
                .putExtra("messageSource", "notifications").putExtra("notificationId", 7));
        idle();
        // Home forwards the message to ViewMessageActivity with its source and notification id
        // unchanged.
        Intent view = nextStarted();
        assertEquals(ViewMessageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1002", ((Message) view.getParcelableExtra("notification")).getMessageId());
        assertEquals("notifications", view.getStringExtra("messageSource"));
        assertEquals(7, view.getIntExtra("notificationId", 0));
    }

    @Test
    public void searchTabShowsTheCategoriesAndOpensSearchAndHelp() {
        HomeActivity home = AppLaunch.toHome(AppLaunch.launcher()).get();
        // The stand-in's top categories: four product families and one link to another site.
        assertEquals(List.of("TV & Home Cinema", "Audio", "Cameras", "Mobile phones"),
                labels(home.findViewById(R.id.categoryGridView)));
        assertEquals(List.of("Other products"), labels(home.findViewById(R.id.otherSitesListView)));

        View search = home.findViewById(R.id.searchText);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent: the search box opens the search screen on touch down alone.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(ProductSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The model-number help link opens its guide screen.
        home.findViewById(R.id.whereIsModelNumber).performClick();
        assertEquals(WhereIsModelNumberActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
