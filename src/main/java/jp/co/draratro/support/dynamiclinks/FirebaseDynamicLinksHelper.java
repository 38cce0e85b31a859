/*
 * Turns an incoming link that carries a "link" query parameter into a stored deep link, then later
 * acts on it by fetching the user's products from a MySony endpoint and registering or importing
 * them as bookmarks. getFirebaseDynamicLinks only saves the rewritten link in SettingsHelper.
 * disposeFirebaseDynamicLinks reads the link back, checks the locale, clears the link and starts
 * the product request. On success the products are deduplicated and matched against HistoryDB, and
 * each unknown model is looked up in turn by a chain of search requests whose callbacks re-enter
 * checkModelsBySWT. The shared lists and index carry state across these asynchronous steps, and
 * non-cancelable dialogs report the outcome before and after bookmarks are written and synced.
 */
package jp.co.draratro.support.dynamiclinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.localpush.LocalPushHelper;
import jp.co.draratro.support.server.request.MySonyRequest;
import jp.co.draratro.support.server.request.SWTSearchRequest;
import jp.co.draratro.support.server.request.data.MySonyRequestData;
import jp.co.draratro.support.server.response.MySonyProduct;
import jp.co.draratro.support.server.response.MySonyResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchResponse;
import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class FirebaseDynamicLinksHelper {

    /**
     * Used for settings, HistoryDB, every inflated view and every dialog built in this class.
     */
    private Context context;
    private static FirebaseDynamicLinksHelper instance = null;

    /**
     * Copy of the stored link, taken by disposeFirebaseDynamicLinks just before it is cleared in
     * settings.
     */
    String dynamicUrl;
    /**
     * locale, token and type are parsed from the stored link in disposeFirebaseDynamicLinks and
     * read later by the request and its callbacks. type chooses between the "register" and
     * "import" flows; with any other value, the success path stores the products and then does
     * nothing more.
     */
    private String locale;
    private String token;
    private String type;

    private HistoryDB db;
    /**
     * Products from the MySony response, deduplicated in place by checkDeduplication.
     */
    private List<MySonyProduct> modelsFromMySony;
    /**
     * Models to look up with the search service. Failed or already-bookmarked models are removed,
     * so when the chain ends this list and results correspond one-to-one in the same order. Its
     * names are the ones the dialogs show as imported or registered.
     */
    private List<MySonyProduct> modelsNeedImport = new ArrayList<>();
    /**
     * Models whose search returned nothing usable or failed; listed as failures in the import
     * summary.
     */
    private List<MySonyProduct> modelsImportFailed = new ArrayList<>();
    /**
     * Bookmark entries built by checkModelsBySWT; none of them is written to the db until
     * bookmarkAndAlert runs.
     */
    private List<SWTSearch> results = new ArrayList<>();
    /**
     * Slot in modelsNeedImport of the model being searched. It advances only when a model is kept,
     * because a removal shifts the next model into the same slot.
     */
    private int index = 0;

    private FirebaseDynamicLinksHelper(Context context) {
        this.context = context;
        db = new HistoryDB(context);
    }

    /**
     * Builds a new helper on every call and overwrites instance, so each caller starts with empty
     * lists and index 0.
     */
    public static FirebaseDynamicLinksHelper getInstance(Context context) {
        instance = new FirebaseDynamicLinksHelper(context);
        return instance;
    }

    /**
     * Takes the token from the raw URI text, ending at the first "%26" or at the end, and puts it
     * in place of the token in the decoded "link" parameter. The result is stored for
     * disposeFirebaseDynamicLinks.
     */
    public void getFirebaseDynamicLinks(Activity activity, Intent intent) {

        Uri data = intent.getData();
        if (data == null)
            return;

        String sourceURL = data.toString();
        // If "token=" is absent, the whole URI text comes back and is spliced in as the token.
        String token = getTokenFromUrl(sourceURL, "%26");

        String docLink = data.getQueryParameter("link");

        // The result is "" when docLink is null or empty or lacks "token=", so settings then hold
        // an empty link and disposeFirebaseDynamicLinks stops at its empty check.
        String linkWithToken = replaceToken(docLink, token);
        SettingsHelper.getHelper(activity.getApplicationContext()).setDynamicUrl(linkWithToken);
    }

    /**
     * Expects a link stored by getFirebaseDynamicLinks. It acts on that link at most once, because
     * the link is cleared before the request is sent, even if the request later fails.
     */
    public void disposeFirebaseDynamicLinks() {

        // On a locale mismatch the stored link is left in place.
        if (!matchingLocale())
            return;

        dynamicUrl = SettingsHelper.getHelper(context).getDynamicUrl();
        if("".equals(dynamicUrl))
            return;

        // getLocaleOfMySony and getTypeOfMySony re-read the stored link, so they must run before
        // it is cleared.
        locale = getLocaleOfMySony();
        // The stored link is already decoded, so here the token ends at a plain "&".
        token = getTokenFromUrl(dynamicUrl, "&");
        type = getTypeOfMySony();
        SettingsHelper.getHelper(context).setDynamicUrl("");
        requestProductFromMySony();
    }

    /**
     * Keeps the url up to "token=", inserts the new token, then resumes at the first "&" after the
     * old value. Example: "p?token=old&type=import" with "new" gives "p?token=new&type=import".
     * With no "&" after it, the rest of the url is dropped. The result is "" for empty inputs or
     * when "token=" is missing.
     */
    private String replaceToken(String url, String token) {

        StringBuilder sb = new StringBuilder();
        if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(token))
            return sb.toString();

        int index = url.indexOf("token=");
        if (index != -1) {
            sb.append(url.substring(0, index));
            sb.append("token=");
            sb.append(token);
            int indexEnd = url.indexOf("&", index);
            if (indexEnd != -1) {
                sb.append(url.substring(indexEnd));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the text after the first "token=" up to the condition string or the end; the offset
     * of 6 skips the six characters of "token=". Example: "a?token=xy&b=1" with "&" gives "xy".
     * Empty input gives "", but a url without "token=" comes back whole.
     */
    private String getTokenFromUrl(String url, String condition) {

        if (StringUtil.isNullOrEmpty(url))
            return "";

        int index = url.indexOf("token=");
        if (index != -1) {
            int valueStart = index + 6;
            int indexEnd = url.indexOf(condition, valueStart);
            if (indexEnd == -1)
                return url.substring(valueStart);
            else
                return url.substring(valueStart, indexEnd);
        }
        return url;
    }

    /**
     * Reads the stored link, not dynamicUrl, so the result changes once settings are cleared. Only
     * the path "/mysony" yields a value, and getQueryParameter gives null when "locale" is absent.
     */
    public String getLocaleOfMySony() {
        Uri uri = Uri.parse(SettingsHelper.getHelper(context).getDynamicUrl());
        String path = uri.getPath();
        String locale = "";
        if ("/mysony".equals(path)) {
            locale = uri.getQueryParameter("locale");
        }
        return locale;
    }

    /**
     * Follows the same rules as getLocaleOfMySony but reads "type". A null or other value matches
     * neither "register" nor "import" in the flows below.
     */
    public String getTypeOfMySony() {
        Uri uri = Uri.parse(SettingsHelper.getHelper(context).getDynamicUrl());
        String path = uri.getPath();
        String type = "";
        if ("/mysony".equals(path)) {
            type = uri.getQueryParameter("type");
        }
        return type;
    }

    /**
     * The comparison is against Locale.toString(), so the link locale must use the underscore
     * form, such as "en_US"; "en-US" never matches. When StringUtil.isBlank holds for the link locale,
     * no comparison is made and the check passes.
     */
    public boolean matchingLocale() {
        String locale = getLocaleOfMySony();
        if (StringUtil.isBlank(locale)) {
            return true;
        }
        String lang = SettingsHelper.getHelper(context).getQueryLocale().toString();
        return locale.equals(lang);
    }

    /**
     * Sends one request with locale and token as both request and body fields, asking only for the
     * modelName and purchasedDate columns. A body status other than 200 goes to alertMySonyError,
     * and a transport error goes to HomeActivity.instance. The callbacks reach analytics through
     * HomeActivity.instance, so that activity must be set when they run.
     */
    public void requestProductFromMySony() {
        // Endpoint settings defined inline: JSON format, not a debug server, and certificate
        // errors not ignored.
        Server server = new Server() {
            @Override
            public String getBaseUrl() {
                return "https://products-api.example";
            }

            @Override
            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            @Override
            public boolean isDebugServer() {
                return false;
            }

            @Override
            public boolean canIgnoreCertErrors() {
                return false;
            }
        };
        Connection connection = new Connection(server, null);
        MySonyRequest request = new MySonyRequest("/WAPI/wrrt/MMacPrdList", locale, token);
        MySonyRequestData.Builder builder = new MySonyRequestData.Builder();
        builder.addDsplyClmn("modelName");
        builder.addDsplyClmn("purchasedDate");
        builder.setLocale(locale);
        builder.setMemMac(token);
        builder.setSysOrigin("SBS");
        MySonyRequestData data = builder.build();
        connection.sendRequest(request, new ResponseListener<MySonyResponse>() {
            @Override
            public void onSuccess(MySonyResponse response) {
                if (response.getStatus() != 200) {
                    alertMySonyError(response.getStatus(), type);
                } else {
                    // Stored for checkAndBookmark, which reads it only after the register or
                    // import branch below.
                    modelsFromMySony = response.getProducts();
                    if ("register".equals(type)) {
                        Event event = new Event.Builder(Event.Type.MY_SONY)
                                .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Success")
                                .build();
                        HomeActivity.instance.getAnalytics().recordEvent(event);
                        // Register shows a confirmation first, and bookmarking starts only when
                        // the user taps OK.
                        alertRegistrationComplete();
                    } else if ("import".equals(type)) {
                        Event event = new Event.Builder(Event.Type.MY_SONY)
                                .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Success")
                                .build();
                        HomeActivity.instance.getAnalytics().recordEvent(event);
                        // Import skips the confirmation and starts bookmarking at once.
                        checkAndBookmark();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                HomeActivity.instance.onError(e);
            }
        }, data);
    }

    private void alertRegistrationComplete() {
        // A one-element array, so the listener, created before the dialog exists, can still reach
        // the dialog from inside the anonymous class.
        final Dialog[] dialog = {null};

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setCancelable(false);
        View view = View.inflate(context, R.layout.alert_model_imported, null);

        TextView tvMainMessage = (TextView) view.findViewById(R.id.alert_model_imported_title);
        tvMainMessage.setText(R.string.RegisterToMySony_alertView_message2);

        TextView tvOK = (TextView) view.findViewById(R.id.alert_model_imported_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts the same bookmarking chain the import path runs
                // directly.
                dialog[0].dismiss();
                checkAndBookmark();
            }
        });

        adb.setView(view);
        dialog[0] = adb.create();
        dialog[0].show();
    }

    /**
     * For register, statuses 500, 501 and 502 each get their own text and analytics event; any
     * other status keeps the layout's default title and records no event. For import, one message
     * and one event cover every status. OK only dismisses.
     */
    private void alertMySonyError(int status, String type) {
        final Dialog[] dialog = {null};

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setCancelable(false);
        // Reuses the imported-models layout, of which only the title and OK are filled here.
        View view = View.inflate(context, R.layout.alert_model_imported, null);

        TextView tvMainMessage = (TextView) view.findViewById(R.id.alert_model_imported_title);
        if ("register".equals(type)) {
            switch (status) {
                case 500:
                    tvMainMessage.setText(R.string.RegisterToMySony_alertView_message3);
                    Event event500 = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_500")
                            .build();
                    HomeActivity.instance.getAnalytics().recordEvent(event500);
                    break;
                case 501:
                    tvMainMessage.setText(R.string.AlertView_MySony_error501);
                    Event event501 = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_501")
                            .build();
                    HomeActivity.instance.getAnalytics().recordEvent(event501);
                    break;
                case 502:
                    tvMainMessage.setText(R.string.AlertView_MySony_error502);
                    Event event502 = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_502")
                            .build();
                    HomeActivity.instance.getAnalytics().recordEvent(event502);
                    break;
            }
        } else if ("import".equals(type)) {
            tvMainMessage.setText(R.string.ImportFromMySony_alertView_message5);
            Event event = new Event.Builder(Event.Type.MY_SONY)
                    .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Failed")
                    .build();
            HomeActivity.instance.getAnalytics().recordEvent(event);
        }

        TextView tvOK = (TextView) view.findViewById(R.id.alert_model_imported_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });

        adb.setView(view);
        dialog[0] = adb.create();
        dialog[0].show();
    }

    /**
     * Needs modelsFromMySony set by the success callback. Deduplication and the db check are
     * synchronous, the search continues through callbacks, and the progress bar shown here is
     * hidden in bookmark() when that chain ends.
     */
    private void checkAndBookmark() {

        // A null or empty product list ends the flow with a notice and never shows the progress
        // bar.
        if (modelsFromMySony == null || modelsFromMySony.size() == 0) {
            alertNoRegisteredModel();
            return;
        }
        HomeActivity.instance.showProgressBar();
        //1. 裝置去重
        checkDeduplication();
        //2. 依model check db內有沒有此資料
        checkModelsByDB();
        //3. 依model check swt取得結果
        checkModelsBySWT();
    }

    /**
     * Keeps one entry per model name, the one with the earliest purchase date, in the slot of the
     * first occurrence. Example: [A 2020-05-01, B, A 2019-01-01]. At i=0, j=2, 2020 is after 2019,
     * so slot 0 becomes A 2019 and slot 2 is removed, giving [A 2019-01-01, B]. On equal dates the
     * earlier slot stays.
     */
    private void checkDeduplication() {

        //MyProduct 去重
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int i = 0;
        // The size is re-read on each pass because removals shrink the list.
        while (i < modelsFromMySony.size() - 1) {
            MySonyProduct model1 = modelsFromMySony.get(i);
            int j = i + 1;
            while (j < modelsFromMySony.size()) {
                MySonyProduct model2 = modelsFromMySony.get(j);
                if (model1.getModelName().equals(model2.getModelName())) {
                    try {
                        Date purDate1 = sdf.parse(model1.getPurchasedDate());
                        Date purDate2 = sdf.parse(model2.getPurchasedDate());

                        if (purDate1.after(purDate2)) {
                            modelsFromMySony.set(i, model2);
                            // model1 follows the replacement, so later duplicates are compared
                            // with the earliest date found so far.
                            model1 = model2;
                        }
                        modelsFromMySony.remove(j);
                        // Offsets the coming j++ so the element that shifted into slot j is
                        // checked next.
                        j--;
                    } catch (ParseException e) {
                        // If either date fails to parse, both entries stay and the pair is left as
                        // it is.
                        e.printStackTrace();
                    }
                }
                j++;
            }
            i++;
        }
    }


    /**
     * Splits the deduplicated list. Names with no db entry go to modelsNeedImport. For names
     * already in the db, only the first match is checked. Its purchase date is replaced when
     * StringUtil.isBlank holds for it or when it is later than the MySony date, so the stored date
     * becomes the earliest known one.
     */
    private void checkModelsByDB() {

        // Cleared so the list holds only models from the current products.
        modelsNeedImport.clear();
        for (MySonyProduct model : modelsFromMySony) {
            List<SWTSearch> my_device_list = db.getMyDeviceByName(model.getModelName());
            if (my_device_list.size() == 0) {//無註冊及我的書籤記錄
                modelsNeedImport.add(model);
            } else {//有資料，日期比對
                SWTSearch swtSearch = my_device_list.get(0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (StringUtil.isBlank(swtSearch.getPurchaseDate())
                            || sdf.parse(model.getPurchasedDate()).before(sdf.parse(swtSearch.getPurchaseDate()))) {
                        swtSearch.setPurchaseDate(model.getPurchasedDate());
                        // The display name falls back to the MySony name only when none is stored.
                        if (StringUtil.isNullOrEmpty(swtSearch.getDisplayName()))
                            swtSearch.setDisplayName(model.getModelName());
                        // Written immediately, whatever the user later chooses in the dialogs.
                        db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, swtSearch);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches one model per call and re-enters itself from the callback, so models are looked up
     * strictly one after another. The chain ends when index reaches modelsNeedImport.size(), which
     * happens immediately for an empty list. Each model is either kept with index advanced and an
     * entry added to results, or removed without advancing: moved to modelsImportFailed on a
     * failed or empty response, or dropped when it is already bookmarked.
     */
    private void checkModelsBySWT() {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (index == modelsNeedImport.size()) {
            bookmark();
            return;
        }

        final MySonyProduct mySonyModel = modelsNeedImport.get(index);

        Server server = new Server() {

            @Override
            public boolean canIgnoreCertErrors() {
                return false;
            }

            @Override
            public String getBaseUrl() {
                return "https://search.example";
            }

            @Override
            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            @Override
            public boolean isDebugServer() {
                return false;
            }
        };
        Connection connection = new Connection(server, null);

        SWTSearchRequest swtSearchRequest = new SWTSearchRequest();

        String modelName = mySonyModel.getModelName();
        // Spaces become hyphens in the query, so "KD 55X" becomes "KD-55X".
        modelName = modelName.replace(" ", "-");
        swtSearchRequest.setQuery(modelName);
        Locale localeChosen = SettingsHelper.getHelper(context).getQueryLocale();
        CountryHelper countryHelper = CountryHelper.getInstance(context);
        // The search locale is the area code for the app's query locale, not the locale taken from
        // the link.
        String areaCode = countryHelper.getAreaCode(localeChosen);
        swtSearchRequest.setLocale(areaCode);
        swtSearchRequest.setType("model");
        swtSearchRequest.setSearchInSubDocuments(false);
        swtSearchRequest.setInfer_context(true);
        swtSearchRequest.setStart(Integer.toString(0));
        // Asks for two results starting at 0, but only the first best match is used below.
        swtSearchRequest.setNum(Integer.toString(2));
        connection.sendRequest(swtSearchRequest, new ResponseListener<SWTSearchResult>() {
            @Override
            public void onSuccess(SWTSearchResult swtSearchResult) {

                if (swtSearchResult == null) {
                    // Removing instead of advancing index lets the next model slide into this
                    // slot.
                    modelsNeedImport.remove(mySonyModel);
                    modelsImportFailed.add(mySonyModel);
                    checkModelsBySWT();
                    return;
                }

                SWTSearchResponse swtSearchResponse = swtSearchResult.getSearchResponse();
                if (swtSearchResponse == null) {
                    // Same handling as a null result.
                    modelsNeedImport.remove(mySonyModel);
                    modelsImportFailed.add(mySonyModel);
                    checkModelsBySWT();
                    return;
                }

                List<SWTSearch> bestMatches = swtSearchResponse.getBestMatches();
                if (bestMatches == null || bestMatches.size() == 0) {//資料為空
                    // Same handling as a null result.
                    modelsNeedImport.remove(mySonyModel);
                    modelsImportFailed.add(mySonyModel);
                    checkModelsBySWT();
                    return;
                }

                SWTSearch swtSearch = bestMatches.get(0);
                String title = swtSearch.getTitle();
                // Tags are stripped so the title can serve as both the db lookup key and the
                // display name; the lookup below uses this title, not the MySony name.
                title = HtmlUtil.delHTMLTag(title);
                swtSearch.setTitle(title);

                //確認是否有註冊
                List<SWTSearch> my_device_list = db.getMyDeviceByName(title);
                if (my_device_list.size() == 0) {//未註冊
                    // A new device becomes a registered, bookmarked entry carrying the MySony
                    // purchase date; it is saved only in bookmarkAndAlert.
                    swtSearch.setRegistered("1");
                    swtSearch.setBookmarked("1");
                    swtSearch.setPurchaseDate(mySonyModel.getPurchasedDate());
                    swtSearch.setDisplayName(title);
                    results.add(swtSearch);
                    index++;
                    checkModelsBySWT();
                } else {//已註冊，處理保固日

                    SWTSearch modelByName = my_device_list.get(0);

                    // Set on the in-memory entry only; it reaches the db through the updates below
                    // or through results.
                    modelByName.setRegistered("1");
                    // An empty stored date takes the MySony date, and otherwise only an earlier
                    // MySony date replaces it. Both updates write to the db right away.
                    if (modelByName.getPurchaseDate() == null || "".equals(modelByName.getPurchaseDate())) {
                        modelByName.setPurchaseDate(mySonyModel.getPurchasedDate());
                        db.updateHistoryItem(HistoryDB.DBTable.BOOKMARKS, modelByName);
                    } else {
                        try {
                            if (sdf.parse(mySonyModel.getPurchasedDate()).before(sdf.parse(modelByName.getPurchaseDate()))) {
                                modelByName.setPurchaseDate(mySonyModel.getPurchasedDate());
                                db.updateHistoryItem(HistoryDB.DBTable.BOOKMARKS, modelByName);
                            }
                        } catch (ParseException e) {
                            // A date that fails to parse leaves the stored date unchanged.
                            e.printStackTrace();
                        }
                    }

                    // Already bookmarked: the model is dropped without advancing index, so it is
                    // listed neither as imported nor as failed.
                    if ("1".equals(modelByName.getBookmarked())) {
                        modelsNeedImport.remove(mySonyModel);
                        checkModelsBySWT();
                    } else {
                        modelByName.setRegistered("1");
                        modelByName.setBookmarked("1");
                        if (StringUtil.isNullOrEmpty(modelByName.getDisplayName()))
                            modelByName.setDisplayName(mySonyModel.getModelName());
                        // The existing entry, now bookmarked, joins results and stays in
                        // modelsNeedImport.
                        results.add(modelByName);
                        index++;
                        checkModelsBySWT();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // This failure event is recorded for both register and import.
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Failed")
                        .build();
                HomeActivity.instance.getAnalytics().recordEvent(event);

                // On a request error the model moves to modelsImportFailed; the next one shifts
                // into index.
                modelsNeedImport.remove(mySonyModel);
                modelsImportFailed.add(mySonyModel);
                checkModelsBySWT();
            }
        });
    }

    /**
     * Runs when the search chain ends. Register asks the user before saving anything; import saves
     * at once.
     */
    private void bookmark() {
        HomeActivity.instance.hideProgressBar();
        if ("register".equals(type)) {
            alertModelRegistered();
        } else if ("import".equals(type)) {
            bookmarkAndAlert();
        }
    }

    /**
     * Upserts every result into BOOKMARKS before the server sync starts, so local bookmarks remain
     * even if the sync fails. On success it cancels local pushes, shows the summary and posts
     * FavoriteChangedEvent. On error it only hides the progress bar and shows no dialog.
     */
    private void bookmarkAndAlert() {
        HomeActivity.instance.showProgressBar();
        for (SWTSearch swtSearch : results) {
            db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, swtSearch);
        }
        ServerHelper.getInstance().syncBookmarksToServer(db, SettingsHelper.getHelper(context), new ServerHelper.BookmarkSyncObserver() {
            @Override
            public void onBookmarksSynced(SetBookmarksResponse response) {
                LocalPushHelper.getInstance(HomeActivity.instance).cancelLocalPush();
                alertModelImported();
                EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
                HomeActivity.instance.hideProgressBar();
            }

            @Override
            public void onError(Throwable error) {
                HomeActivity.instance.hideProgressBar();
            }
        });
    }

    /**
     * For register with nothing to import, it records a NoProduct event and shows no dialog.
     * Otherwise the title follows the count: 0 gives message3 plus a NoProduct event, 1 gives the
     * single form, and more keeps the layout default. The model lists are filled only for import.
     */
    private void alertModelImported() {
        if ("register".equals(type) && modelsNeedImport.size() == 0) {
            Event event = new Event.Builder(Event.Type.MY_SONY)
                    .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_NoProduct")
                    .build();
            HomeActivity.instance.getAnalytics().recordEvent(event);
        } else {
            final Dialog[] dialog = {null};

            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setCancelable(false);
            View view = View.inflate(context, R.layout.alert_model_imported, null);

            TextView tvModelImportedTitle = (TextView) view.findViewById(R.id.alert_model_imported_title);
            TextView tvModelImportedModels = (TextView) view.findViewById(R.id.alert_model_imported_models);

            TextView tvModelImportFailedTitle = (TextView) view.findViewById(R.id.alert_model_import_failed_title);
            TextView tvModelImportFailedModels = (TextView) view.findViewById(R.id.alert_model_import_failed_models);

            if(modelsNeedImport.size() == 0) {
                tvModelImportedTitle.setText(R.string.ImportFromMySony_alertView_message3);
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_NoProduct")
                        .build();
                HomeActivity.instance.getAnalytics().recordEvent(event);
            } else if(modelsNeedImport.size() == 1){
                tvModelImportedTitle.setText(R.string.ImportFromMySony_alertView_message2_single);
            }

            TextView tvOK = (TextView) view.findViewById(R.id.alert_model_imported_ok);

            if ("import".equals(type)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < modelsNeedImport.size(); i++) {
                    // Each line is "  -" followed by the model name and a newline.
                    sb.append("  -" + modelsNeedImport.get(i).getModelName());
                    sb.append("\n");
                }

                // Empty when no model was imported, so the list keeps the visibility set in the
                // layout.
                if(!"".equals(sb.toString())){
                    tvModelImportedModels.setText(sb.toString());
                    tvModelImportedModels.setVisibility(View.VISIBLE);
                }

                sb = new StringBuilder();
                for (int i = 0; i < modelsImportFailed.size(); i++) {
                    sb.append("  -" + modelsImportFailed.get(i).getModelName());
                    sb.append("\n");
                }
                if (modelsImportFailed.size() > 0) {
                    tvModelImportFailedTitle.setVisibility(View.VISIBLE);
                    // More than one failure uses the plural title and closing note, and exactly
                    // one uses the single forms.
                    if (modelsImportFailed.size() > 1) {
                        tvModelImportFailedTitle.setText(R.string.ImportFromMySony_alertView_message7);
                        // A blank line separates the failed names from the closing note.
                        sb.append("\n");
                        sb.append(context.getResources().getString(R.string.ImportFromMySony_alertView_message8));
                    } else {
                        tvModelImportFailedTitle.setText(R.string.ImportFromMySony_alertView_message7_single);
                        sb.append("\n");
                        sb.append(context.getResources().getString(R.string.ImportFromMySony_alertView_message8_single));
                    }
                    tvModelImportFailedModels.setText(sb.toString());
                    tvModelImportFailedModels.setVisibility(View.VISIBLE);
                }
            }

            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog[0].dismiss();
                    if ("register".equals(type) || "import".equals(type)) {
                        // Raises a flag on HomeActivity once the user closes the summary.
                        HomeActivity.msgListNeedRefresh = true;
                    }

                }
            });

            adb.setView(view);
            dialog[0] = adb.create();
            dialog[0].show();
        }
    }

    /**
     * Returns the first db entry with that name, or null if there is none.
     */
    private SWTSearch getModelByNameFromDB(String modelName) {
        List<SWTSearch> my_device_list = db.getMyDeviceByName(modelName);
        if (my_device_list.size() > 0) {
            SWTSearch swtSearch = my_device_list.get(0);
            return swtSearch;
        }
        return null;
    }

    /**
     * Shown for register after searching ends; it lists the models to bookmark and asks whether to
     * continue. Continue saves and syncs through bookmarkAndAlert. Cancel saves no results but
     * still posts FavoriteChangedEvent, and purchase dates already updated in the db stay. With
     * nothing to import it passes to alertModelImported, which for register records an event only.
     */
    private void alertModelRegistered() {
        if (modelsNeedImport.size() == 0) {
            alertModelImported();
        } else {
            final Dialog[] dialog = {null};

            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setCancelable(false);
            View view = View.inflate(context, R.layout.alert_model_registered, null);

            TextView tvModelRegisteredTitle = (TextView) view.findViewById(R.id.alert_model_registered_title);
            // A single model gets the singular title; more keep the layout default.
            if (modelsNeedImport.size() == 1) {
                tvModelRegisteredTitle.setText(R.string.RegisterToMySony_alertView_message4_single);
            }
            TextView tvOK = (TextView) view.findViewById(R.id.alert_model_registered_ok);
            tvOK.setText(R.string.FirstLaunch_continue);
            TextView tvCancel = (TextView) view.findViewById(R.id.alert_model_registered_cancel);
            ListView lstModels = (ListView) view.findViewById(R.id.alert_model_registered_lst);
            lstModels.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return modelsNeedImport.size();
                }

                @Override
                public Object getItem(int position) {
                    // Rows read modelsNeedImport directly, which no longer changes once the search
                    // chain has ended.
                    return modelsNeedImport.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    MySonyProduct model = (MySonyProduct) getItem(position);

                    View view = View.inflate(context, R.layout.import_model_item, null);

                    TextView tvName = (TextView) view.findViewById(R.id.import_model_item_name);
                    // Each row shows "- " followed by the MySony model name.
                    tvName.setText("- " + model.getModelName());

                    return view;
                }
            });

            Resources resources = HomeActivity.instance.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float dpScale = metrics.density;

            // list shows at most 5 rows of 40dp plus 32dp padding
            int itemHeight = Math.round(40 * dpScale);
            // Worked example of the sizing: at density 2.0, 3 models give 80*3+64 = 304 px, and 7
            // models are capped at 80*5+64 = 464 px, so longer lists scroll.
            int listHeight;
            if (modelsNeedImport.size() > 5) {
                listHeight = itemHeight * 5;
            } else {
                listHeight = itemHeight * modelsNeedImport.size();
            }
            listHeight += Math.round(32 * dpScale);
            // The height is set on the inflated layout's params before the dialog is created and
            // shown.
            lstModels.getLayoutParams().height = listHeight;

            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog[0].dismiss();
                    // Saving and syncing start only after the dialog is gone.
                    bookmarkAndAlert();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog[0].dismiss();
                    // The event is posted even though nothing was saved, so listeners still see
                    // changes from the date updates.
                    EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
                }
            });

            adb.setView(view);
            dialog[0] = adb.create();
            dialog[0].show();
        }
    }

    /**
     * Shown when MySony returned no products; its only button, OK, dismisses it and ends the flow.
     */
    private void alertNoRegisteredModel() {
        final Dialog[] dialog = {null};

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setCancelable(false);
        View view = View.inflate(context, R.layout.alert_model_imported, null);

        TextView tvModelImportedTitle = (TextView) view.findViewById(R.id.alert_model_imported_title);
        tvModelImportedTitle.setText(R.string.ImportFromMySony_alertView_message4);

        TextView tvOK = (TextView) view.findViewById(R.id.alert_model_imported_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });

        adb.setView(view);
        dialog[0] = adb.create();
        dialog[0].show();
    }
}
