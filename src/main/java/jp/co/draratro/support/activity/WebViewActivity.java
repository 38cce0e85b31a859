/*
 * Base screen that hosts a web view with a progress bar. On create it reads an optional title and
 * URL from the intent extras named by the two constants, records them on the page analytics event
 * and loads the URL. Subclasses can call loadUrl themselves after super.onCreate, once the web
 * view exists. The home button walks back through web history before leaving, and the page reloads
 * after the no-network flow completes.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.view.NavBarWebView;

public class WebViewActivity extends BaseActivity {

    public static final String WEB_VIEW_TITLE = "webViewTitle";
    public static final String WEB_VIEW_URL = "webViewUrl";
    private NavBarWebView webView;
    private MenuItem menuSelect;
    private ProgressBar progressBar;
    /**
     * Holds the last URL passed to loadUrl, not the page shown after navigation inside the web
     * view.
     */
    private String url;

    public WebViewActivity(String defaultPage) {
        super(defaultPage);
    }

    /**
     * The no-argument form passes an empty page name to the base class.
     */
    public WebViewActivity() {
        super("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        webView = viewById(R.id.navBarWebView);
        progressBar = viewById(R.id.web_view_activity_progress);
        // Registered here and removed in onDestroy.
        webView.getErrorObservers().add(this);

        final Intent intent = getIntent();

        if (intent != null) {
            final String webViewTitle = intent.getStringExtra(WEB_VIEW_TITLE);
            if (webViewTitle != null) {
                getActionBar().setTitle(webViewTitle);
                getPageEvent().put(Event.Attribute.WEB_VIEW_TITLE, webViewTitle);
            }
            final String webViewUrl = intent.getStringExtra(WEB_VIEW_URL);
            if (webViewUrl != null) {
                getPageEvent().put(Event.Attribute.WEB_VIEW_URL, webViewUrl);
                loadUrl(webViewUrl);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        menuSelect = menu.findItem(R.id.options_menu_select);
        // The select item from the shared menu resource is hidden on these screens.
        if (menuSelect != null) {
            menuSelect.setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before destroy keeps the web view from reporting errors back into this
        // finished activity.
        webView.getErrorObservers().remove(this);
        webView.destroy();
    }

    @Override
    public void onNoNetworkDone(final int resultCode) {
        super.onNoNetworkDone(resultCode);

        // Retries the current page once the no-network flow returns, whatever the result code.
        webView.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (webView.goBack()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public NavBarWebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Safe to call from any thread, because the visibility change is posted to the UI thread.
     */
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
                // GONE rather than INVISIBLE, so the bar stops taking layout space.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
