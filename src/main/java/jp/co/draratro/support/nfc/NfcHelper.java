/*
 * Turns an NFC scan into an opened product page. startListening registers foreground dispatch so
 * tag intents come back to the same activity. processNfcIntent then reads the first NDEF record's
 * type and hands the intent to the parser whose MIME type matches. The parsed name is sent to a
 * remote model search, whose answer either opens the first best match or is reported to the error
 * observers. A failed request leaves the name in retryProduct for onNoNetworkRetry, and each
 * parsing or search outcome is also recorded as an NFC analytics event.
 */
package jp.co.draratro.support.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import util.ReportUtils;
import app.gesture.ListenerSet;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.SWTSearchRequest;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchResponse;
import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

import com.draratro.sel.observer.AsyncErrorObserver;

/**
 * Helper for NFC handling logic. Handles validating the tag, extracting product name,
 * validating the product and opening the product page.
 */
public class NfcHelper {
    private static final String LOG_TAG = "NfcHelper";

    /**
     * Exception to use when a product name is not found
     */
    public class ProductNotFoundException extends NfcException {
        private final String productName;

        public ProductNotFoundException(String productName) {
            this.productName = productName;
        }

        /**
         * Declared as an inner, non-static class so the message can be built from the enclosing
         * helper's activity; the missing name is passed as the format argument of the localized
         * string.
         */
        @Override
        @SuppressLint("StringFormatInvalid")
        public String getLocalizedMessage() {
            return activity.getString(R.string.errorProductNotFound, productName);
        }

        public String getProductName() {
            return productName;
        }
    }

    /**
     * Thrown by a parser when the tag has the right type but no usable name can be pulled out;
     * processNfcIntent records it as ProductNameNotParsed before rethrowing.
     */
    public static class ProductNameParsingException extends NfcException {
        public ProductNameParsingException() { }

        public ProductNameParsingException(String detailMessage) {
            super(detailMessage);
        }

        public ProductNameParsingException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ProductNameParsingException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Raised when the intent carries no NDEF message from which a type could be read.
     */
    public static class NdefTypeNotFoundException extends NfcException {
        public NdefTypeNotFoundException() { }

        public NdefTypeNotFoundException(String detailMessage) {
            super(detailMessage);
        }

        public NdefTypeNotFoundException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public NdefTypeNotFoundException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Raised when the tag's type equals no registered parser's MIME type.
     */
    public static class UnsupportedTypeException extends NfcException {
        public UnsupportedTypeException() { }

        public UnsupportedTypeException(String detailMessage) {
            super(detailMessage);
        }

        public UnsupportedTypeException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public UnsupportedTypeException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Common base, so a caller can catch every NFC failure from this helper,
     * ProductNotFoundException included, with one clause.
     */
    public static class NfcException extends Exception {
        public NfcException() { }

        public NfcException(String detailMessage) {
            super(detailMessage);
        }

        public NfcException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public NfcException(Throwable throwable) {
            super(throwable);
        }
    }

    private Activity activity;
    private SettingsHelper settings;
    private AnalyticsHelper analytics;
    /**
     * Checked in list order: getProductName uses the first parser whose MIME type equals the tag
     * type, and startListening registers every parser's type in the NDEF filter.
     */
    private List<NfcIntentProductNameParser> parsers;
    /**
     * Observers receive search failures through sendError from the asynchronous response listener;
     * parsing failures are instead thrown to the caller of processNfcIntent.
     */
    private ListenerSet<AsyncErrorObserver> observers = new ListenerSet<>(AsyncErrorObserver.class);

    // stores the product whose check failed, so onNoNetworkRetry can check it again
    private String retryProduct;

    public NfcHelper(
            Activity activity,
            List<NfcIntentProductNameParser> parsers,
            AnalyticsHelper analytics
    ) {
        this.activity = activity;
        this.parsers = parsers;
        this.settings = SettingsHelper.getHelper(activity.getApplicationContext());
        this.analytics = analytics;
    }

    /**
     * Builds the default parser list; this order decides which parser wins if two ever share a
     * MIME type.
     */
    public static NfcHelper getHelper(Activity activity, AnalyticsHelper tracker) {
        List<NfcIntentProductNameParser> parsers = new ArrayList<>();
        parsers.add(new PmmIntentProductNameParser());
        parsers.add(new BluetoothProductNameParser());
        return new NfcHelper(activity, parsers, tracker);
    }

    public ListenerSet<AsyncErrorObserver> getErrorObservers() {
        return observers;
    }

    /**
     * Extract the MIME type from an NFC intent.
     */
    public String getNdefMimeType(Intent intent) throws NdefTypeNotFoundException {
        // Only the first message and its first record are read; a missing or empty message array
        // becomes NdefTypeNotFoundException with the localized unsupported-tag text.
        Parcelable[] rawMsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsg != null && rawMsg.length != 0) {
            NdefMessage msg = ((NdefMessage) rawMsg[0]);
            try {
                // The record's raw type bytes are read as US-ASCII, giving the string the parsers'
                // MIME types are compared with.
                return new String(msg.getRecords()[0].getType(), 0, msg.getRecords()[0].getType().length, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Unhandled exception", e);
                // Every Java platform must support US-ASCII, so this branch only exists to satisfy
                // the checked exception.
                throw new NdefTypeNotFoundException(activity.getString(R.string.errorNfcTagNotSupported), e);
            }
        } else {
            throw new NdefTypeNotFoundException(activity.getString(R.string.errorNfcTagNotSupported));
        }
    }

    /**
     * Extract the product name from the intent.
     */
    public String getProductName(Intent intent) throws NdefTypeNotFoundException, ProductNameParsingException, UnsupportedTypeException {
        String ndefType = getNdefMimeType(intent);
        for (NfcIntentProductNameParser parser : parsers) {
            // Exact, case-sensitive comparison; a type with different case or extra parameters
            // falls through to UnsupportedTypeException.
            if (ndefType.equals(parser.getMimeType())) {
                return parser.getProductName(intent);
            }
        }
        throw new UnsupportedTypeException(activity.getString(R.string.errorNfcTagNotSupported));
    }

    public boolean isNfcEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // A device without NFC hardware has no default adapter, so null means unsupported and also
        // counts as disabled.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public boolean isNfcSupported() {
        return NfcAdapter.getDefaultAdapter(activity) != null;
    }

    /**
     * Check if there was a product that wasn't able to be checked. If so, check it.
     */
    public void onNoNetworkRetry() {
        // Only a name whose search request failed is stored here; the field is cleared once the
        // new request has been started, so one call retries at most once.
        if (retryProduct != null) {
            validateProductAndShowSolution(retryProduct);
            retryProduct = null;
        }
    }

    /**
     * Helper to process an NFC intent. This will read the product name from the intent,
     * validate the product and open the product page
     */
    public void processNfcIntent(Intent intent) throws NdefTypeNotFoundException, ProductNameParsingException, UnsupportedTypeException {
        // Intents without an action, or whose action does not start with the platform NFC action
        // prefix, are ignored, so the activity can pass every intent it receives.
        if (intent.getAction() == null || !intent.getAction().startsWith("android.nfc.action")) {
            return;
        }

        // Until the license has been accepted a scan is only counted as suppressed; no tag parsing
        // or network request happens.
        if (!settings.isLicenseAccepted()) {
            ReportUtils.reportEvent(
                    new Event.Builder(Event.Type.NFC),
                    Event.Attribute.NFC_ACTION, "ScanSuppressed",
                    analytics
            );
            return;
        }

        String productName;
        // Each parsing failure is recorded under its own analytics action and then rethrown
        // unchanged, so the caller still decides what to show.
        try {
            productName = getProductName(intent);
        } catch (NfcHelper.NdefTypeNotFoundException e) {
            ReportUtils.reportEvent(
                    new Event.Builder(Event.Type.NFC),
                    Event.Attribute.NFC_ACTION, "NdefTypeNotFound",
                    analytics
            );
            throw e;
        } catch (NfcHelper.UnsupportedTypeException e) {
            ReportUtils.reportEvent(
                    new Event.Builder(Event.Type.NFC),
                    Event.Attribute.NFC_ACTION, "UnsupportedTagType",
                    analytics
            );
            throw e;
        } catch (NfcHelper.ProductNameParsingException e) {
            ReportUtils.reportEvent(
                    new Event.Builder(Event.Type.NFC),
                    Event.Attribute.NFC_ACTION, "ProductNameNotParsed",
                    analytics
            );
            throw e;
        }
        Log.i(LOG_TAG, "Product Name: " + productName);
        // The search is asynchronous; this method returns before any product page opens or any
        // error reaches the observers.
        validateProductAndShowSolution(productName);
    }

    /**
     * Notify all the error listeners of the exception.
     */
    public void sendError(Throwable e) {
        // The proxy forwards the call to every registered AsyncErrorObserver.
        observers.proxy.onError(e);
    }

    /**
     * Check if the retrieved product solution key is a product.
     */
    private void validateProductAndShowSolution(final String productName) {
        final SWTSearchRequest req = new SWTSearchRequest();
        // A new server descriptor is built on each call: fixed non-debug base URL, JSON request
        // format, certificate errors not ignored; the second Connection argument is null.
        Connection connection = new Connection(new Server() {
            @Override
            public boolean isDebugServer() {
                return false;
            }

            @Override
            public String getBaseUrl() {
                return "https://www.sony.co.uk";
            }

            @Override
            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            @Override
            public boolean canIgnoreCertErrors() {
                return false;
            }
        }, null);
        // After HTML tags are stripped, spaces become hyphens, so a name such as 'AB 12' is sent
        // as 'AB-12'.
        req.setQuery(HtmlUtil.delHTMLTag(productName).replace(" ", "-"));
        // The area code is derived from the query locale in settings, so the same tag is searched
        // under the user's chosen region.
        req.setLocale(CountryHelper.getInstance(activity).getAreaCode(settings.getQueryLocale()));
        req.setType("model");
        req.setSearchInSubDocuments(false);
        req.setInfer_context(true);
        // Asks for at most two model results starting at the first; only the first best match is
        // used below.
        req.setStart(Integer.toString(0));
        req.setNum(Integer.toString(2));

        connection.sendRequest(req, new ResponseListener<SWTSearchResult>() {
            @Override
            public void onError(Exception e) {
                // Stored before observers are notified, so an observer reacting to this error can
                // call onNoNetworkRetry and resend the same name.
                retryProduct = productName;
                NfcHelper.this.sendError(e);
            }

            @Override
            public void onSuccess(SWTSearchResult res) {
                // A null result, a null search response and an empty best-match list all end the
                // same way: a ProductNotFoundException to observers and a ProductNotFound event
                // carrying the scanned name.
                if (res == null) { // product not found
                    sendError(new ProductNotFoundException(productName));
                    ReportUtils.reportEvent(
                            new Event.Builder(Event.Type.NFC).put(Event.Attribute.NFC_ACTION, "ProductNotFound"),
                            Event.Attribute.PRODUCT_MODEL, productName,
                            analytics
                    );
                    return;
                }

                SWTSearchResponse resp = res.getSearchResponse();
                if (resp == null) { // another case of product not found
                    sendError(new ProductNotFoundException(productName));
                    ReportUtils.reportEvent(
                            new Event.Builder(Event.Type.NFC).put(Event.Attribute.NFC_ACTION, "ProductNotFound"),
                            Event.Attribute.PRODUCT_MODEL, productName,
                            analytics
                    );
                    return;
                }

                List<SWTSearch> matches = resp.getBestMatches();
                if (matches != null && matches.size() != 0) {
                    SWTSearch match = matches.get(0);
                    // The title is stripped of HTML and written back into the match, so both the
                    // analytics event and the opened page use the cleaned title.
                    String title = HtmlUtil.delHTMLTag(match.getTitle());
                    match.setTitle(title);
                    ReportUtils.reportEvent(
                            new Event.Builder(Event.Type.NFC).put(Event.Attribute.NFC_ACTION, "ProductFound"),
                            Event.Attribute.PRODUCT_MODEL, title,
                            analytics
                    );

                    // When custom tabs report 1 the page opens through the static HomeActivity
                    // instance, which must already be set; any other value starts
                    // ProductHomeActivity with the match and an NFC origin marker.
                    if(HomeActivity.instance.isChromeCustomTabsAvailable() == 1) {
                        analytics.recordEvent(new Event.Builder(Event.Type.OPENPDP).put(Event.Attribute.NFC, match.getTitle()).build());
                        HomeActivity.instance.openProductPDF(match);
                    }else {
                        Intent intent = new Intent(activity, ProductHomeActivity.class);
                        intent.putExtra("product", match);
                        intent.putExtra("origin", "NFC");
                        activity.startActivity(intent);
                    }
                } else {
                    sendError(new ProductNotFoundException(productName));
                    ReportUtils.reportEvent(
                            new Event.Builder(Event.Type.NFC).put(Event.Attribute.NFC_ACTION, "ProductNotFound"),
                            Event.Attribute.PRODUCT_MODEL, productName,
                            analytics
                    );
                    return;
                }


            }

        });
    }

    @SuppressLint("WrongConstant")
    public void startListening() {
        // Without an NFC adapter there is nothing to register, so the call does nothing.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter == null) {
            return;
        }
        // The pending intent targets this same activity class with SINGLE_TOP, so a scan while it
        // is on top reaches the running instance instead of creating a new one; FLAG_MUTABLE lets
        // the system add the tag extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            for (NfcIntentProductNameParser parser : parsers) {
                // One NDEF filter carries every parser's MIME type; a malformed type is treated as
                // a programming error and rethrown unchecked.
                ndef.addDataType(parser.getMimeType());
            }
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("MalformedMimeTypeException in setting up NFC", e);
        }
        // Tech- and tag-discovered intents are dispatched here as well; they still pass
        // processNfcIntent's action check and then depend on any NDEF messages they carry.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tech.addDataScheme("vnd.android.nfc");
        IntentFilter[] intentFiltersArray = new IntentFilter[] {
                ndef,
                tech,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
        NfcAdapter.getDefaultAdapter(activity)
                .enableForegroundDispatch(activity, pendingIntent, intentFiltersArray, null);
    }

    public void stopListening() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            // disableForegroundDispatch throws IllegalStateException when the activity is not
            // resumed; that case is only logged, so this can be called from any shutdown path.
            try {
                NfcAdapter.getDefaultAdapter(activity)
                        .disableForegroundDispatch(activity);
            }
            catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Interface that will handle parsing product NFC data. When extending this to support more
     * types, create a new implementation of this interface and add it to parsers in {@link #getHelper(Activity, AnalyticsHelper)}
     */
    public interface NfcIntentProductNameParser {

        /**
         * The mime type that this implementation supports
         */
        String getMimeType();

        /**
         * Extract a product name from the intent passed when NFC is scanned
         */
        String getProductName(Intent intent) throws ProductNameParsingException;
    }
}
