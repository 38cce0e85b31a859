/*
 * Wraps a WebView in a layout with back, forward, stop, refresh and share buttons, and sends links
 * ending in .pdf to a background download that is then opened in an external PDF reader. create
 * inflates the layout and wires the WebView client and the buttons. The client's page callbacks
 * update the shared state isLoading, error, webViewEvent and downloadTask, and each change ends in
 * updateNavBar, which sets every button's enabled state from that state. Without storage
 * permission a PDF URL is handed to the ProductHomeActivity and permission is requested. The
 * download task reports back on the UI thread, either opening the saved file through a
 * FileProvider URI or passing the failure to the parent activity.
 */
package jp.co.draratro.support.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.BuildConfig;

import androidx.core.app.ActivityCompat;

import com.draratro.sel.observer.AsyncErrorObserver;

import app.gesture.ListenerSet;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Must be inflated from XML, since the only constructor takes an AttributeSet, and it builds its
 * whole child hierarchy as soon as it is constructed.
 */
public class NavBarWebView extends FrameLayout {

    /* --------------------------------------
        Class Declarations
       -------------------------------------- */

    public interface WebViewObserver {
        /**
         * Called from the WebViewClient for each page load, before this view updates its own
         * progress, nav bar and analytics state.
         */
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public static class PdfDownloadException extends Exception {
        public PdfDownloadException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Carries the WebResourceError code and the failing main-frame URL to the error observers
     * through onError.
     */
    public static class WebViewException extends Exception {
        private int errorCode;
        private String failingUrl;

        public WebViewException(String message, int errorCode, String failingUrl) {
            super(message);
            this.errorCode = errorCode;
            this.failingUrl = failingUrl;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getFailingUrl() {
            return failingUrl;
        }
    }

    /* --------------------------------------
        Constants
       -------------------------------------- */

    public static final String LOG_TAG = NavBarWebView.class.getSimpleName();

    private static final String PDF_TYPE = "application/pdf";
    /**
     * Appended after a space to the WebView's default user agent in setupWebView, e.g.
     * "...Safari/537.36" becomes "...Safari/537.36 SBSa".
     */
    private static final String USER_AGENT = "SBSa";

    /* --------------------------------------
        Member Variables
       -------------------------------------- */

    private AnalyticsHelper analytics;
    private View backButton;
    private View fwdButton;
    private View stopButton;
    private View refreshButton;
    private View shareButton;
    private WebView webView;
    private ProductHomeActivity parentActivity;
    private ViewGroup webViewParent;
    private ProgressBar progress;
    /**
     * Last main-frame load error; set by onError and cleared by loadUrl and reload. While it is
     * non-null, onPageFinished leaves the WebView hidden.
     */
    private Throwable error;
    /**
     * Written on the download task's background thread when a download throws, and read in
     * onPostExecute to report the failure.
     */
    private Exception pdfException;
    private ListenerSet<AsyncErrorObserver> observers = new ListenerSet<>(AsyncErrorObserver.class);
    private ListenerSet<WebViewObserver> webViewObservers = new ListenerSet<>(WebViewObserver.class);
    /**
     * Timing event for the page that is currently loading; created in onPageStarted, then recorded
     * and cleared in onPageFinished, so each start is recorded at most once.
     */
    private Event webViewEvent;
    /**
     * Non-null only while a PDF download is running; while it is set, updateNavBar disables every
     * button except stop.
     */
    private DownloadPdfTask downloadTask;
    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean isLoading;

    /* --------------------------------------
        Constructors
       -------------------------------------- */

    public NavBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the layout at once, so the child views are ready for use right after inflation.
        create();
    }

    /* --------------------------------------
        Public API
       -------------------------------------- */

    public boolean canLaunchReader(Intent intent) {
        PackageManager packageManager = getContext().getPackageManager();
        // An intent that no activity matches gives an empty list, so the result is true only when
        // at least one activity can handle it.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    public void clear() {
        // Rebuilds the child views from scratch; create destroys the current WebView first, which
        // drops its history and the loaded page.
        create();
    }

    public Intent createPDFIntent(final String downloadPath) {
        Intent share = new Intent(Intent.ACTION_VIEW);

        String filePath = downloadPath.substring(7);
        Context context = getContext();
        // The file must lie in a directory that the provider under this authority is set up to
        // serve, or getUriForFile throws IllegalArgumentException.
        String authority = getContext().getPackageName() + ".fileProvider";
        File path = new File(filePath);

        Uri uri = FileProvider.getUriForFile(context, authority, path);
        share.setDataAndType(uri, PDF_TYPE);
        // Lets the receiving reader open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return share;
    }

    public void destroy() {
        // Detaches the WebView from its parent before destroying it; the WebView must not be used
        // afterwards until create inflates a new one.
        webViewParent.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    public ListenerSet<AsyncErrorObserver> getErrorObservers() {
        return observers;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public WebView getWebView() {
        return webView;
    }

    public ListenerSet<WebViewObserver> getWebViewObservers() {
        return webViewObservers;
    }

    public boolean goBack() {
        // Returns whether a history step was taken, so a caller can fall back to its own back
        // handling when this is false.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleUrlLoading(WebView view, String newUrl) {
        // The URL is lower-cased, so ".PDF" also matches. The URL must end with the extension:
        // anything after it, such as a query string, sends the link to the WebView instead. Without
        // a parent activity (only ProductHomeActivity sets one) a PDF link goes to the WebView too.
        if (parentActivity != null && newUrl.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
            // The permission is checked on each link, so a grant given later in system settings
            // takes effect on the next PDF link.
            int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check == PERMISSION_GRANTED) {
                loadInPdfReader(newUrl);
            } else {
                // The URL is handed to the activity, whose permission result callback receives
                // request code 1 from requestPermissionForDownload.
                parentActivity.setPdfURL(newUrl);
                requestPermissionForDownload();
            }
            // True tells the WebView not to load the PDF URL itself.
            return true;
        } else {
            if (newUrl.startsWith("tel:")) {
                // tel: links are swallowed: the WebView does not load them and nothing else is
                // started.
                return true;
            }
        }
        return false;
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void loadInPdfReader(String url) {
        Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setType clears the data URI set by the constructor, so the reader check only asks
        // whether any activity views application/pdf.
        pdfViewIntent.setType(PDF_TYPE);
        if (canLaunchReader(pdfViewIntent)) {
            // Only one download runs at a time. The older task's flag is set so its loop stops,
            // and its onPostExecute leaves the newer task alone because it no longer matches
            // downloadTask.
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            downloadTask = new DownloadPdfTask();
            downloadTask.execute(url);
        } else {
            promptReaderInstall();
        }
    }

    public void loadUrl(String url) {
        // Clearing the error lets onPageFinished show the WebView again once the new page loads.
        error = null;
        Log.d(LOG_TAG, "Loading URL " + url);
        webView.loadUrl(url);
    }

    public void onError(Throwable e) {
        error = e;
        // Passes the error on to the observers registered in the set, through its proxy.
        observers.proxy.onError(e);
    }

    public void promptReaderInstall() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.pdfReaderNotInstalledText).setPositiveButton(R.string.pdfReaderInstall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                // The reader's install URL comes from the app's settings, not from the page.
                downloadIntent.setData(Uri.parse(SettingsHelper.getHelper(getContext()).getUrls().getPdfReaderUrl()));
                getContext().startActivity(downloadIntent);
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    public void reload() {
        // Refresh is disabled while a page or a PDF download is loading, so a call to reload at
        // that time is ignored.
        if (refreshButton.isEnabled()) {
            error = null;
            webView.reload();
        }
    }

    public void setParentActivity(ProductHomeActivity parent) {
        parentActivity = parent;
    }

    public void setShareButtonEnabled(boolean enabled) {
        // Hidden rather than disabled, so the button takes no space; updateNavBar still sets its
        // enabled state.
        shareButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setupNavBar() {
        // Must run after the layout is inflated. The listeners read webView when clicked, so
        // create runs setupWebView first.
        backButton = findViewById(R.id.backButton);
        fwdButton = findViewById(R.id.fwdButton);
        stopButton = findViewById(R.id.stopButton);
        refreshButton = findViewById(R.id.refreshButton);
        shareButton = findViewById(R.id.shareButton);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler refreshes the nav bar at once and records which button was pressed
                // as a WEB_VIEW analytics event.
                webView.goBack();
                updateNavBar();
                analytics.recordEvent(new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.BUTTON_PRESS, "Back").build());
            }
        });

        fwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
                updateNavBar();
                analytics.recordEvent(new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.BUTTON_PRESS, "Forward").build());
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
                updateNavBar();
                analytics.recordEvent(new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.BUTTON_PRESS, "Refresh").build());
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running download takes priority and the page load is left alone. downloadTask
                // stays set until the task's onPostExecute, so the updateNavBar below still shows
                // the download as running.
                if (downloadTask != null) {
                    downloadTask.cancel();
                } else {
                    webView.stopLoading();
                }
                updateNavBar();
                analytics.recordEvent(new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.BUTTON_PRESS, "Stop").build());
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
                updateNavBar();
                analytics.recordEvent(
                        new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.BUTTON_PRESS, "Share").put(Event.Attribute.SHARED_URL, webView.getUrl()).build());
            }
        });
    }

    public void setupWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webViewParent = (ViewGroup) findViewById(R.id.webViewParent);
        progress = (ProgressBar) findViewById(R.id.progress);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Back and forward availability depends on history, so the nav bar is refreshed on
                // every history update.
                updateNavBar();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource the page requests goes through the same check, so a subresource
                // URL ending in .pdf also starts the download path; when it is handled, the
                // default handling is skipped.
                if (!handleUrlLoading(view, url)) {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Observers are notified first, before this view's own state is updated.
                webViewObservers.proxy.onPageFinished(view, url);
                super.onPageFinished(view, url);
                // While a PDF download runs, the progress display stays up; onPostExecute hides
                // it.
                if (downloadTask == null) {
                    hideProgress();
                }
                isLoading = false;
                updateNavBar();

                if (webViewEvent != null) {
                    webViewEvent.stop(Event.Timer.URL_LOAD_TIME);
                    analytics.recordEvent(webViewEvent);
                    webViewEvent = null;
                }

                // A main-frame error during this load made the WebView invisible. It stays hidden
                // until loadUrl or reload clears error and a page finishes.
                if (error == null) {
                    view.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewObservers.proxy.onPageStarted(view, url, favicon);
                super.onPageStarted(view, url, favicon);
                // Any new page load cancels a running PDF download.
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                showProgress();
                isLoading = true;
                updateNavBar();
                // The load-time timer starts here and stops in onPageFinished; a start with no
                // finish is replaced by the next start.
                webViewEvent = new Event.Builder(Event.Type.WEB_VIEW).put(Event.Attribute.WEB_VIEW_URL, url).start(Event.Timer.URL_LOAD_TIME).build();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the page itself count; a failed image or script leaves the page
                // visible.
                if (request.isForMainFrame()) {
                    onError(new WebViewException(error.getDescription().toString(), error.getErrorCode(), request.getUrl().toString()));
                    // INVISIBLE hides the failed page but keeps the WebView's space in the layout.
                    view.setVisibility(INVISIBLE);
                }
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Debug builds let the user choose to continue past a certificate error; release
                // builds always cancel the load.
                if (BuildConfig.DEBUG) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    // The host falls back to "unknown" when the WebView has no current URL yet,
                    // e.g. on the first load.
                    String host = "unknown";
                    if (view.getUrl() != null) {
                        host = Uri.parse(view.getUrl()).getHost();
                    }

                    dialog.setMessage(getContext().getString(R.string.sslError, host));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.sslErrorContinue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.sslErrorCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    handler.cancel();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads go through handleUrlLoading; true keeps the WebView from loading
                // the URL, and false lets it load normally.
                if (!handleUrlLoading(view, url)) {
                    return false;
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!handleUrlLoading(view, request.getUrl().toString())) {
                    return false;
                }
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        // JavaScript and DOM storage are on, pages cannot open new windows, and zoom works by
        // pinch with the on-screen controls hidden.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP content, as the WebView decides.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUserAgentString(webView.getSettings().getUserAgentString() + " " + USER_AGENT);
    }

    /**
     * Launch share sheet.
     */
    @SuppressLint("WrongConstant")
    public void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // The subject and the chooser title are empty, so only the page URL is shared.
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(share, "");

        if (chooser != null) {
            getContext().startActivity(chooser);
        }
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void updateNavBar() {
        // While a download is set, only stop is enabled. With no download, refresh and share are
        // enabled when idle and stop while loading. E.g. isLoading true with no download: back and
        // forward follow history, refresh and share are off, stop is on.
        backButton.setEnabled(webView.canGoBack() && downloadTask == null);
        fwdButton.setEnabled(webView.canGoForward() && downloadTask == null);
        refreshButton.setEnabled(!isLoading && downloadTask == null);
        stopButton.setEnabled(isLoading || downloadTask != null);
        shareButton.setEnabled(!isLoading && downloadTask == null);
    }

    /* --------------------------------------
        Private Methods
       -------------------------------------- */

    private void create() {
        // On a rebuild the old WebView is destroyed and every child removed before the layout is
        // inflated again, so two WebViews never exist together.
        if (webView != null) {
            destroy();
            removeAllViews();
        }
        View.inflate(getContext(), R.layout.navbar_web_view, this);

        // In the layout editor only the inflated layout is shown and setup is skipped. The order
        // matters: updateNavBar reads the buttons and webView that the two setup calls assign.
        if (!isInEditMode()) {
            analytics = AnalyticsHelper.getHelper(getContext().getApplicationContext());
            setupWebView();
            setupNavBar();
            updateNavBar();
        }
    }

    private void requestPermissionForDownload() {
        int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 identifies this request in the activity's permission result callback.
        if (check != PERMISSION_GRANTED) {
            //Needs permissions
            ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /* --------------------------------------
        Sub-Classes
       -------------------------------------- */

    public class DownloadPdfTask extends AsyncTask<String, Void, String> {

        /* -------------------------------
            Member Variables
           ------------------------------- */

        private volatile boolean canceled;

        /* -------------------------------
             Public API
            ------------------------------- */

        public void cancel() {
            // Sets only this task's own flag, not AsyncTask's cancel, so onPostExecute still runs
            // and sees null from a stopped download. volatile makes the write visible to the
            // background loop.
            canceled = true;
        }

        /* -------------------------------
            Overridden
           ------------------------------- */

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress shows at once.
            showProgress();
        }

        @Override
        public String doInBackground(String... params) {
            // Only the first parameter is used.
            String urlString = params[0];
            String[] pieces = urlString.split("/");
            // The URL's hash goes before the name, so a link of the same name to another document
            // gets a file of its own.
            String filename = Integer.toHexString(urlString.hashCode()) + "-" + pieces[pieces.length - 1];

            // Files go to the public Downloads directory.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir + File.separator + filename);

            // An existing file from the same URL is reused without downloading again, even if the
            // task was cancelled.
            if (file.exists()) {
                Log.d(LOG_TAG, "PDF already download for " + urlString + " at " + file.getAbsolutePath() + ".");
                return "file://" + file.getAbsolutePath();
            }

            Log.d(LOG_TAG, "PDF download starting for " + urlString + ".");
            InputStream in = null;
            OutputStream out = null;

            // A task cancelled before this point returns null without opening a connection.
            if (!canceled) {
                try {
                    URL url = new URL(urlString);

                    SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init((KeyStore) null);
                    sslcontext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                    // This sets the default socket factory for every HttpsURLConnection in the
                    // process, not only this one. It uses a TLSv1.2 context built with the
                    // platform's default trust store.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    in = new BufferedInputStream(url.openStream(), 8192);
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            throw new IOException("Error creating download directory.");
                        }
                    }
                    out = new FileOutputStream(file);

                    byte buffer[] = new byte[1024];
                    int count;
                    // Cancellation is checked after each chunk of at most 1024 bytes, and the
                    // finally block then deletes the partial file.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        if (canceled) {
                            return null;
                        }
                    }
                    out.flush();
                    if (canceled) {
                        return null;
                    }
                    return "file://" + file.getAbsolutePath();
                } catch (Exception e) {
                    pdfException = e;
                    // A partly written file is removed, so that a later attempt downloads again.
                    file.delete();
                    // Any exception, from the network or the file, yields this marker string.
                    // onPostExecute passes pdfException for it to the parent activity's onError.
                    return "PermissionDenied";
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }

                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ignored) {
                    }

                    // Runs on every exit, so a cancelled download's file is removed even when the
                    // loop has already returned null.
                    if (canceled && !file.delete()) {
                        Log.e(LOG_TAG, "Error deleting file on cancelled download.");
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String fileUrl) {
            // A superseded task must not clear the newer task that loadInPdfReader started.
            if (downloadTask == this) {
                downloadTask = null;
            }

            hideProgress();
            updateNavBar();
            if (canceled) {
                Log.d(LOG_TAG, "PDF download canceled.");
            }

            // A cancelled download yields no file
            if (fileUrl == null) {
                return;
            }

            // On the marker, the failure goes to the parent activity; otherwise the saved file is
            // opened in an external reader.
            if (fileUrl.equals("PermissionDenied")) {
                parentActivity.onError(pdfException);
            } else {
                Log.d(LOG_TAG, "PDF download completed to " + fileUrl + ".");
                getContext().startActivity(createPDFIntent(fileUrl));
            }
        }
    }
}
