/*
 * Checks under Robolectric that each web screen loads its expected URL, that a failed page shows
 * again after refresh, that PDF links stay in the WebView, that the bar's labels fit at 320 dp,
 * and that the about page shows its texts and opens its one link. openPage resolves each screen's
 * activity class from its intent's component. Page progress is driven by calling the WebViewClient
 * found on the WebView's shadow. request builds the WebResourceRequest those callbacks take. setUp
 * runs AppTest.start before every test.
 */
package jp.co.draratro.support.activity;

import static jp.co.draratro.support.AppTest.idle;
import static jp.co.draratro.support.AppTest.nextStarted;
import static jp.co.draratro.support.AppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.UrlSet;
import jp.co.draratro.support.view.NavBarWebView;

/**
 * The web screens (J19) and the page about the two product families (J20). Robolectric's WebView
 * loads nothing: the page's progress is told to NavBarWebView through its WebViewClient, as the
 * WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test here begins after AppTest.start has run.
        AppTest.start();
    }

    @Test
    public void webScreensLoadTheirUrls() {
        // Screens whose address comes from settings are compared against this UrlSet; the contact
        // and feedback screens are compared against string resources instead.
        UrlSet urls = SettingsHelper.getHelper(app).getUrls();
        // Each row pairs the intent that opens a screen with the URL it must load. The first row
        // sends its title and URL as extras, as the settings rows do, so it checks that the base
        // WebViewActivity loads a URL given in the intent.
        Object[][] pages = {
                // HomeActivity.openSitePage (the settings rows)
                {new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEB_VIEW_TITLE, app.getString(R.string.Settings_licenses))
                        .putExtra(WebViewActivity.WEB_VIEW_URL, urls.getFullDomain()), urls.getFullDomain()},
                {new Intent(app, ContactUsActivity.class), app.getString(R.string.contactUsUrl)},
                {new Intent(app, FeedbackActivity.class), app.getString(R.string.provideFeedbackUrl)},
                {new Intent(app, NoServerHelpActivity.class), urls.getNoServerHelpUrl()},
                {new Intent(app, OfficialSiteActivity.class), urls.getOfficialSiteUrl()},
                {new Intent(app, OneTouchInfoActivity.class), urls.getNfcUrl()},
                {new Intent(app, WhereIsModelNumberActivity.class), urls.getWhereIsModelNumberUrl()},
        };
        for (Object[] page : pages) {
            // openPage takes the activity class from each intent, so one loop covers every screen.
            // Robolectric fetches nothing, so the shadow's last loaded URL is simply the URL the
            // screen asked for.
            WebViewActivity screen = openPage((Intent) page[0]);
            assertEquals(page[1], shadowOf(screen.getWebView().getWebView()).getLastLoadedUrl());
        }
    }

    /**
     * A page that failed shows again on refresh; a PDF link loads in the page (only the product
     * page downloads PDFs); the bar's labels fit on one line at 320 dp (measured: native graphics).
     */
    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshAfterAPageErrorShowsThePageAndPdfLinksLoadInIt() {
        WebViewActivity screen = openPage(new Intent(app, OfficialSiteActivity.class));
        NavBarWebView navBar = screen.getWebView();
        WebView webView = navBar.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // The client read back from the shadow is the one NavBarWebView installed, so calling it
        // plays the part of the WebView reporting progress.
        WebViewClient client = shadow.getWebViewClient();
        // The URL the screen loaded is reused so that every simulated event concerns that same
        // page.
        String url = shadow.getLastLoadedUrl();

        // The page fails (no connection): the view is hidden.
        client.onPageStarted(webView, url, null);
        // A host-lookup failure on the main frame between start and finish is the sequence a
        // device without a connection goes through.
        client.onReceivedError(webView, request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        client.onPageFinished(webView, url);
        // idle lets posted work run before the visibility is read.
        idle();
        assertEquals(View.INVISIBLE, webView.getVisibility());

        navBar.findViewById(R.id.refreshButton).performClick();
        // Exactly one reload counted shows that refresh reloads the current page rather than
        // loading a new URL.
        assertEquals(1, shadow.getReloadInvocations());
        // A start and finish with no error in between must make the hidden WebView visible again.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Only the product page takes PDF links to a download: here the WebView loads it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.support.example/manuals/TV-55A100.pdf")));

        // Each label stays on one line, whole, at 320 dp.
        for (int id : new int[] {R.id.backButton, R.id.fwdButton, R.id.stopButton, R.id.refreshButton, R.id.shareButton}) {
            Button button = navBar.findViewById(id);
            // Line count and ellipsis count come from the measured layout, which native graphics
            // mode makes real. One line with 0 ellipsized characters means the label shows whole.
            // The label's text is the assertion message, so a failure names the button.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
            assertEquals(button.getText().toString(), 0, button.getLayout().getEllipsisCount(0));
        }
    }

    @Test
    public void aboutPhonesAndConsolesShowsItsTextAndOpensItsLink() {
        // SWTSearchListView's guide menu
        AboutXperiaAndPS about = open(AboutXperiaAndPS.class, new Intent(app, AboutXperiaAndPS.class));
        // Each list item is its string resource prefixed by a dash and two spaces.
        assertEquals("-  " + app.getString(R.string.Search_XperiaAndPlayStationText3),
                ((TextView) about.findViewById(R.id.xperia_product)).getText().toString());
        assertEquals("-  " + app.getString(R.string.Search_XperiaAndPlayStationText4),
                ((TextView) about.findViewById(R.id.xperia_ps)).getText().toString());
        TextView text = about.findViewById(R.id.about_xperia_and_ps_txt2);
        assertEquals(app.getString(R.string.Search_XperiaAndPlayStationText2), text.getText().toString());

        // A browser is installed; the link opens the page in it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // An activity accepting VIEW for the https scheme is registered, so the link's intent has
        // an activity to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // The spans are read back from the displayed text; exactly one ClickableSpan must be
        // there.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        // nextStarted yields the intent the click started. Its action and its full URL, source
        // query included, are checked.
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.support.example/phones-and-consoles.html?source=M:SBS_MISC", opened.getDataString());
    }

    /**
     * Loads the class named by the intent's component and opens it with that same intent. The
     * unchecked cast holds only while every intent passed in targets a WebViewActivity subclass. A
     * class that cannot be found fails the test with an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static WebViewActivity openPage(Intent intent) {
        try {
            return open((Class<WebViewActivity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A main-frame request for the URL, as the WebView makes it. */
    static WebResourceRequest request(final String url) {
        // Describes a main-frame GET made with a user gesture, with no redirect and no headers:
        // the shape of a top-level navigation started by a tap.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
