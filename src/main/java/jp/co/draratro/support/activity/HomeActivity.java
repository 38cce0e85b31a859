package jp.co.draratro.support.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.adapter.LicensePageAdapter;
import jp.co.draratro.support.customtab.ServiceConnection;
import jp.co.draratro.support.customtab.ServiceConnectionCallback;
import jp.co.draratro.support.customtab.SessionHelper;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.dynamiclinks.FirebaseDynamicLinksHelper;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.fcm.FcmHelper;
import jp.co.draratro.support.fragment.MessageFragment;
import jp.co.draratro.support.fragment.MyPageFragment;
import jp.co.draratro.support.fragment.NewMessagesDialogFragment;
import jp.co.draratro.support.fragment.SearchDevicesFragment;
import jp.co.draratro.support.localpush.LocalPushHelper;
import jp.co.draratro.support.rating.AppRating;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.MessageCount;
import jp.co.draratro.support.server.response.NotificationPrefsResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support.view.TabView;

/**
 * Main screen: three tabs (search devices, My Page, messages) over a pager. Other screens reach it
 * through the static instance.
 */
public class HomeActivity extends BaseActivity implements ServiceConnectionCallback {

    /** The running home screen, set in onCreate. */
    public static HomeActivity instance;

    /** Set when the message list must be reloaded; onResume reloads it and clears the flag. */
    public static boolean msgListNeedRefresh = false;

    /** Page names, in tab order; the "DefaultTab" extra and setCurrentPage use them. */
    private static final List<String> PAGES = Arrays.asList("Search", "My Page", "Messages");
    private static final int PAGE_MY_PAGE = 1;
    private static final int PAGE_MESSAGES = 2;

    private ViewPager2 viewPager;
    private View progressBar;
    private final List<TabView> tabs = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private MyPageFragment myPageFragment;
    private MessageFragment messageFragment;

    private boolean productSelectEnabled;
    private boolean messageSelectEnabled;

    private ServiceConnection connection;
    // SessionHelper keeps the session weakly, so this field keeps it alive.
    private CustomTabsSession customTabsSession;

    public HomeActivity() {
        super("Home");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_activity);
        hideGoBack();

        myPageFragment = new MyPageFragment();
        messageFragment = new MessageFragment();
        pages.add(new SearchDevicesFragment());
        pages.add(myPageFragment);
        pages.add(messageFragment);

        viewPager = viewById(R.id.viewpager);
        viewPager.setAdapter(new LicensePageAdapter(this, pages));
        // All three pages stay created, so the message list loads (and sets the badge) at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setSelected(i == position);
                }
                invalidateOptionsMenu();
            }
        });

        ViewGroup tabLayout = viewById(R.id.tab_layout);
        int[] labels = {R.string.Search_TitleLableText, R.string.myDevices, R.string.messageTab};
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TabView tab = new TabView(this);
            tab.setText(labels[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        tabs.get(0).setSelected(true);

        progressBar = viewById(R.id.activity_progress);

        EventBus.getInstance().register(this);

        // Custom tabs are used only when a browser offers the service.
        String packageName = CustomTabsClient.getPackageName(this, null);
        if (packageName != null) {
            connection = new ServiceConnection(this);
            CustomTabsClient.bindCustomTabsService(this, packageName, connection);
        }

        processIntent(getIntent());

        // A message saved by WelcomeActivity from a tapped notification opens once.
        String noticeMessage = getSettings().getNoticeMessage();
        if (!"".equals(noticeMessage)) {
            getSettings().setNoticeMessage("");
            openMessageScreen(new Gson().fromJson(noticeMessage, Message.class), "notifications", 0);
        }

        FirebaseDynamicLinksHelper.getInstance(this).disposeFirebaseDynamicLinks();
        requestFcmRegistration();
        LocalPushHelper.getInstance(this).scheduleLocalPush();
        if (!AppRating.isReminded(this)) {
            AppRating.app_launched(this);
        }
        getSettings().setHomeScreenCreated(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (msgListNeedRefresh) {
            msgListNeedRefresh = false;
            messageFragment.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * The "DefaultTab" extra picks the page; a push notification's message opens in its screen.
     */
    private void processIntent(Intent intent) {
        String defaultTab = intent.getStringExtra("DefaultTab");
        if (defaultTab != null) {
            setCurrentPage(defaultTab);
        }
        Message message = intent.getParcelableExtra("notification");
        if (message != null) {
            openMessageScreen(message, intent.getStringExtra("messageSource"), intent.getIntExtra("notificationId", 0));
        }
    }

    /**
     * ViewMessageActivity records the read, cancels the notification and updates the counter.
     */
    private void openMessageScreen(Message message, String messageSource, int notificationId) {
        Intent intent = new Intent(this, ViewMessageActivity.class);
        intent.putExtra("notification", message);
        intent.putExtra("messageSource", messageSource);
        intent.putExtra("notificationId", notificationId);
        startActivity(intent);
    }

    /**
     * Stores the FCM token in the notification prefs and sends them to the server.
     */
    private void requestFcmRegistration() {
        FcmHelper.getHelper(this).requestFcmRegistrationId(this, new FcmHelper.FcmRegistrationObserver() {
            @Override
            public void onError(Throwable error) { /* Ignore. Push stays off until the next start */ }

            @Override
            public void onFcmRegistration(String registrationId) {
                NotificationPrefsRequestData data = getSettings().getNotificationPrefs();
                data.setToken(registrationId);
                getSettings().setNotificationPrefs(data);
                ServerHelper.getInstance().syncNotificationPrefsToServer(getSettings(), new ServerHelper.NotificationPrefsSyncObserver() {
                    @Override
                    public void onError(Throwable throwable) { /* Ignore. No need to show anything */ }

                    @Override
                    public void onNotificationPrefsSynced(NotificationPrefsResponse response) { }
                });
            }
        }, getSettings().getServer());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int page = viewPager.getCurrentItem();
        // Sort and select belong to the My Page and Messages tabs; select only while the list has items.
        menu.findItem(R.id.options_menu_sort).setVisible(page == PAGE_MY_PAGE || page == PAGE_MESSAGES);
        menu.findItem(R.id.options_menu_select).setVisible((page == PAGE_MY_PAGE && productSelectEnabled)
                || (page == PAGE_MESSAGES && messageSelectEnabled));
        return super.onPrepareOptionsMenu(menu);
    }

    public void switchProductOptionMenuSelect(boolean enabled) {
        productSelectEnabled = enabled;
        invalidateOptionsMenu();
    }

    public void switchMessageOptionMenuSelect(boolean enabled) {
        messageSelectEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Shows the page with that name ("Search", "My Page" or "Messages"); other names do nothing.
     */
    public void setCurrentPage(String pageName) {
        int index = PAGES.indexOf(pageName);
        if (index >= 0) {
            viewPager.setCurrentItem(index);
        }
    }

    @Subscribe
    public void onMessageCountChanged(EventBus.MessageCountChangedEvent event) {
        tabs.get(PAGE_MESSAGES).setBadgeCount(event.getMessageCount().getUnreadMessageCount());
    }

    /**
     * Asks the server for the message counts (they come back with the bookmarks) and, when the
     * bookmarks changed, reloads the message list too.
     */
    public void updateMsgCounter(boolean reloadMessages) {
        if (reloadMessages) {
            messageFragment.reload();
        }
        ServerHelper.getInstance().syncBookmarksToServer(new HistoryDB(getApplicationContext()), getSettings(), new ServerHelper.BookmarkSyncObserver() {
            @Override
            public void onBookmarksSynced(SetBookmarksResponse response) {
                EventBus.getInstance().post(new EventBus.MessageCountChangedEvent(response.getMessageCount()));
            }

            @Override
            public void onError(Throwable throwable) { /* Ignore. The badge keeps its count */ }
        });
    }

    public void showNewMessageDialog(MessageCount messageCount, String model) {
        // The dialog says "one new message" for any count below 2, so it is shown only for new ones.
        if (messageCount != null && messageCount.getNewMessageCount() > 0) {
            NewMessagesDialogFragment.createDialog(model, messageCount)
                    .show(getSupportFragmentManager(), NewMessagesDialogFragment.FRAGMENT_TAG);
        }
    }

    /**
     * Register prompt for a recommended product; "register now" goes on to the sign-in prompt.
     */
    public void showMySonyDialog(final SWTSearch search) {
        showPrompt(R.layout.dialog_register_to_mysony, R.id.dialog_register_to_mysony_register_now,
                R.id.dialog_register_to_mysony_maybe_later, new Runnable() {
                    @Override
                    public void run() {
                        alertSignIn(search);
                    }
                });
    }

    /**
     * Sign-in prompt; continue opens MySonyActivity to register the product.
     */
    public void alertSignIn(final SWTSearch search) {
        showPrompt(R.layout.moveto_mysony_alert, R.id.moveto_mysony_alert_continue,
                R.id.moveto_mysony_alert_cancel, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, MySonyActivity.class);
                        intent.putExtra(MySonyActivity.TAG_ACTION_FOR, MySonyActivity.TAG_ACTION_FOR_REGISTER);
                        // MySonyActivity looks the product up by this title in the bookmarks.
                        intent.putExtra(MySonyActivity.TAG_ACTION_FOR_MODEL, search.getTitle());
                        startActivity(intent);
                    }
                });
    }

    /**
     * A dialog of the given layout: its yes view closes it and runs onYes, its no view closes it.
     */
    private void showPrompt(int layoutId, int yesId, int noId, final Runnable onYes) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        View contentView = View.inflate(this, layoutId, null);
        alertBuilder.setView(contentView);
        final Dialog dialog = alertBuilder.create();
        contentView.findViewById(yesId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onYes.run();
            }
        });
        contentView.findViewById(noId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 1 when a custom tabs session is ready, 3 when there is none.
     */
    public int isChromeCustomTabsAvailable() {
        return SessionHelper.getCurrentSession() != null ? 1 : 3;
    }

    public void mayLoadUrl(String url) {
        CustomTabsSession session = SessionHelper.getCurrentSession();
        if (session != null) {
            session.mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    public void openProductPDF(SWTSearch search) {
        openCustomTab(new StringBuilder(getSettings().getUrls().getSwtDomain())
                .append(search.getUrl())
                .append("?embedMode=true&source=M:SBS_PDP")
                .toString());
    }

    public void openMessage(Message message) {
        openCustomTab(getSettings().getServer().getBaseUrl() + message.getUrl());
    }

    private void openCustomTab(String url) {
        new CustomTabsIntent.Builder(SessionHelper.getCurrentSession()).build().launchUrl(this, Uri.parse(url));
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        client.warmup(0);
        customTabsSession = client.newSession(null);
        SessionHelper.setCurrentSession(customTabsSession);
    }

    @Override
    public void onServiceDisconnected() {
        customTabsSession = null;
        SessionHelper.setCurrentSession(null);
    }

    public void openHowToFindYourModelName() {
        startActivity(new Intent(this, WhereIsModelNumberActivity.class));
    }

    public void openNFCOneTouchFunctions() {
        startActivity(new Intent(this, OneTouchInfoActivity.class));
    }

    public void openOfficialSite() {
        startActivity(new Intent(this, OfficialSiteActivity.class));
    }

    /**
     * The settings rows below have no URL of their own in the URL set; each opens the site
     * (fullDomain) under the row's title.
     */
    public void openCaliforniaPrivacy() {
        openSitePage(R.string.Settings_CCPA_message);
    }

    public void openAccessibility() {
        openSitePage(R.string.Settings_French_Accessibility);
    }

    public void openSettingLicenses() {
        openSitePage(R.string.Settings_licenses);
    }

    private void openSitePage(int titleId) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEB_VIEW_TITLE, getString(titleId));
        intent.putExtra(WebViewActivity.WEB_VIEW_URL, getSettings().getUrls().getFullDomain());
        startActivity(intent);
    }

    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
