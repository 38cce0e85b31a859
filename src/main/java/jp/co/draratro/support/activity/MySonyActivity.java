/*
 * Hosts a web page for either registering one model or importing a user's owned models, then
 * reconciles the models the page reports with local bookmark storage. onCreate picks the page from
 * intent extras, and the page reports back through the JavaScript bridge method setString. A 200
 * result leads to checkAndBookmark, directly for import and after a confirmation dialog for
 * register. checkAndBookmark deduplicates, updates rows already stored, then runs one asynchronous
 * search per remaining model through checkModelsBySWT; when that chain ends, bookmark() either
 * asks for confirmation (register) or saves, syncs and summarises (import). The model lists,
 * results and index fields are shared, mutable state passed along this chain of callbacks.
 */
package jp.co.draratro.support.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.localpush.LocalPushHelper;
import jp.co.draratro.support.server.request.SWTSearchRequest;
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

public class MySonyActivity extends WebViewActivity {
    /**
     * Last parsed page result; only its status and products are read, and only inside setString.
     */
    private MySonyResponse response;
    private HistoryDB db;
    private String tagActionFor;
    private String tagActionFrom;
    private String tagActionModelName;
    /**
     * Models reported by the page; checkDeduplication shrinks this list in place, so later steps
     * see one entry per model name.
     */
    private List<Model> modelsFromMySony;
    /**
     * Models with no stored device row, filled by checkModelsByDB; checkModelsBySWT removes
     * entries that failed or are already bookmarked, so at the end it holds exactly the models
     * being newly added.
     */
    private List<Model> modelsNeedImport = new ArrayList<Model>();
    /**
     * Models whose search failed or found nothing; only listed in the import summary dialog.
     */
    private List<Model> modelsImportFailed = new ArrayList<Model>();
    /**
     * Intent extra keys and their accepted values; TAG_ACTION_FOR_MODEL is used as the key that
     * carries the model name.
     */
    public static final String TAG_ACTION_FOR = "ActionFor";
    public static final String TAG_ACTION_FOR_IMPORT = "ActionForImport";
    public static final String TAG_ACTION_FOR_MODEL = "ActionForModel";
    public static final String TAG_ACTION_FOR_REGISTER = "ActionForRegister";
    public static final String TAG_ACTION_FROM = "ActionFrom";
    public static final String TAG_ACTION_FROM_SEARCH = "ActionFromSearch";
    public static final String TAG_ACTION_FROM_SETTING = "ActionFromSetting";

    /**
     * Cursor into modelsNeedImport for the search chain. It advances only when a model is kept;
     * when a model is removed the next one shifts into the same position, so the cursor stays put.
     */
    private int index = 0;
    /**
     * Search items collected by the chain, written to bookmarks only in bookmarkAndAlert.
     */
    private List<SWTSearch> results = new ArrayList<>();

    public MySonyActivity() {
        super("MySonyActivity");
    }

    /**
     * Shape Gson fills from the page's JSON; Gson maps JSON keys to these field names, so renaming
     * a field breaks parsing.
     */
    public class MySonyResponse {
        int status;
        List<Model> products;
    }

    /**
     * One product from the page; purchasedDate is later parsed with the pattern yyyy-MM-dd, and an
     * unparsable value makes date comparisons skip that model.
     */
    public class Model {
        private String modelName;
        private String purchasedDate;

        public String getModelName() {
            return modelName;
        }

        public String getPurchasedDate() {
            return purchasedDate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new HistoryDB(getApplicationContext());
        // Exposes this activity to page scripts as the object "Android"; only methods annotated
        // with @JavascriptInterface, here setString, are callable from the page.
        getWebView().getWebView().addJavascriptInterface(MySonyActivity.this, "Android");
        tagActionFor = getIntent().getStringExtra(TAG_ACTION_FOR);
        tagActionModelName = getIntent().getStringExtra(TAG_ACTION_FOR_MODEL);
        tagActionFrom = getIntent().getStringExtra(TAG_ACTION_FROM);

        Locale queryLocale = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(queryLocale);
        // Stays empty when the action extra is neither register nor import, and the empty string
        // is then passed to loadUrl.
        String url = "";
        // Register sends the model name and a source tag; areas that isInMySonyApArea accepts use
        // the configured URL, others a fixed host with the site parameter odw_ plus the area code,
        // e.g. area code xx gives site=odw_xx.
        if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor)) {
            if (CountryHelper.getInstance(this).isInMySonyApArea(areaCode)) {
                url = getSettings().getUrls().getRegisterToMySony() + "?product=" + tagActionModelName + "&source=M:SBS_MISC";
            } else {
                url = "https://www.vendor.example/myaccount/product/register/express/sbs?" +
                        "modelname=" + tagActionModelName + "&site=odw_" + areaCode + "&source=M:SBS_MISC";
            }

        } else {
            // Import adds no model name; outside the accepted area the path /login/sbs and the
            // site parameter are appended to the configured import URL.
            if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
                String importFromMySony = getSettings().getUrls().getImportFromMySony();
                if (CountryHelper.getInstance(this).isInMySonyApArea(areaCode)) {
                    url = importFromMySony + "?source=M:SBS_MISC";
                } else {
                    url = importFromMySony + "/login/sbs?site=odw_" + areaCode + "&source=M:SBS_MISC";
                }
            }
        }
        loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns the first stored device row with this name, or null when there is none.
     */
    private SWTSearch getModelByNameFromDB(String modelName) {
        List<SWTSearch> list = db.getMyDeviceByName(modelName);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Shows a non-cancelable error dialog and records an analytics event; its OK button closes the
     * activity. The one-element array lets the click listener, built before create() runs, reach
     * the dialog it must dismiss.
     */
    private void alertMySonyError(int status) {
        final Dialog[] d = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.alert_model_imported, null);
        TextView title = view.findViewById(R.id.alert_model_imported_title);

        if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor)) {
            // Only statuses 500, 501 and 502 get a message and an event here; any other status
            // keeps the layout's default title text and records nothing.
            switch (status) {
                case 500:
                    title.setText(R.string.RegisterToMySony_alertView_message3);
                    Event event = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_500").build();
                    getAnalytics().recordEvent(event);

                    break;
                case 501:
                    title.setText(R.string.AlertView_MySony_error501);
                    event = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_501").build();
                    getAnalytics().recordEvent(event);

                    break;
                case 502:
                    title.setText(R.string.AlertView_MySony_error502);
                    event = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Failed_502").build();
                    getAnalytics().recordEvent(event);

                    break;
            }
        }
        else {
            // Import uses one message and one event for every non-200 status.
            if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
                title.setText(R.string.ImportFromMySony_alertView_message5);
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Failed").build();
                getAnalytics().recordEvent(event);
            }
        }

        TextView ok = view.findViewById(R.id.alert_model_imported_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                finish();
            }
        });
        dialog.setView(view);
        d[0] = dialog.create();
        d[0].show();
    }

    /**
     * Summary shown after saving: lists imported and failed models for import, then routes the
     * user on OK.
     */
    private void alertModelImported() {
        // A registration with nothing new to add skips the dialog and goes straight to the My Page
        // tab of HomeActivity, recording a no-product event.
        if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor) &&
                modelsNeedImport.size() == 0) {
            Event event = new Event.Builder(Event.Type.MY_SONY)
                    .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_NoProduct").build();
            getAnalytics().recordEvent(event);
            Intent intent = new Intent(MySonyActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DefaultTab", "My Page");
            HomeActivity.msgListNeedRefresh = true;
            startActivity(intent);
            finish();
            return;
        }
        final Dialog[] d = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.alert_model_imported, null);

        TextView title = view.findViewById(R.id.alert_model_imported_title);

        TextView models = view.findViewById(R.id.alert_model_imported_models);
        TextView title2 = view.findViewById(R.id.alert_model_import_failed_title);
        TextView models2 = view.findViewById(R.id.alert_model_import_failed_models);

        // The layout's default title is used for two or more models; zero and one get their own
        // texts.
        if (modelsNeedImport.size() == 0) {
            title.setText(R.string.ImportFromMySony_alertView_message3);
            Event event = new Event.Builder(Event.Type.MY_SONY)
                    .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_NoProduct").build();
            getAnalytics().recordEvent(event);
        } else {
            if (modelsNeedImport.size() == 1) {
                title.setText(R.string.ImportFromMySony_alertView_message2_single);
            }
        }

        TextView ok = view.findViewById(R.id.alert_model_imported_ok);

        // Model lists are only filled for import; a registration summary shows the title alone.
        if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < modelsNeedImport.size(); i++) {
                Model m = modelsNeedImport.get(i);
                sb.append("  -" + m.getModelName());
                sb.append("\n");
            }

            // The builder is empty only when nothing was imported, in which case the list view
            // keeps the layout's visibility.
            if (!"".equals(sb.toString())) {
                models.setText(sb.toString());
                models.setVisibility(View.VISIBLE);
            }

            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < modelsImportFailed.size(); i++) {
                Model m = modelsImportFailed.get(i);
                sb2.append("  -" + m.getModelName());
                sb2.append("\n");
            }

            // Failed models get their own section, singular or plural. Example: two failures give
            // the message7 title and text of two lines of the form "  -name", a blank line, then
            // message8.
            if (modelsImportFailed.size() > 0) {
                title2.setVisibility(View.VISIBLE);
                if (modelsImportFailed.size() > 1) {
                    title2.setText(R.string.ImportFromMySony_alertView_message7);
                    sb2.append("\n");
                    sb2.append(getResources().getString(R.string.ImportFromMySony_alertView_message8));
                } else {
                    title2.setText(R.string.ImportFromMySony_alertView_message7_single);
                    sb2.append("\n");
                    sb2.append(getResources().getString(R.string.ImportFromMySony_alertView_message8_single));
                }
                models2.setText(sb2.toString());
                models2.setVisibility(View.VISIBLE);
            }
        }

        // On OK, register always opens My Page; import opens it when started from search, or from
        // settings only if at least one model was added; otherwise the activity just finishes back
        // to its caller. CLEAR_TOP brings an existing HomeActivity forward and removes activities
        // above it, and msgListNeedRefresh is set before launching.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor)) {
                    Intent intent = new Intent(MySonyActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DefaultTab", "My Page");
                    HomeActivity.msgListNeedRefresh = true;
                    startActivity(intent);
                }
                if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
                    if (TAG_ACTION_FROM_SEARCH.equals(tagActionFrom)) {
                        Intent intent = new Intent(MySonyActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("DefaultTab", "My Page");
                        HomeActivity.msgListNeedRefresh = true;
                        startActivity(intent);
                    } else if (TAG_ACTION_FROM_SETTING.equals(tagActionFrom) && modelsNeedImport.size() > 0) {
                        Intent intent = new Intent(MySonyActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("DefaultTab", "My Page");
                        HomeActivity.msgListNeedRefresh = true;
                        startActivity(intent);
                    }
                }
                finish();
            }
        });
        dialog.setView(view);
        d[0] = dialog.create();
        d[0].show();
    }

    /**
     * Shown when the page returned no products at all; only a search-started flow is sent on to My
     * Page.
     */
    private void alertNoRegisteredModel() {
        final Dialog[] d = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.alert_model_imported, null);

        TextView title = view.findViewById(R.id.alert_model_imported_title);
        title.setText(R.string.ImportFromMySony_alertView_message4);

        TextView ok = view.findViewById(R.id.alert_model_imported_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                if (TAG_ACTION_FROM_SEARCH.equals(tagActionFrom)) {
                    Intent intent = new Intent(MySonyActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DefaultTab", "My Page");
                    HomeActivity.msgListNeedRefresh = true;
                    startActivity(intent);

                }
                finish();
            }
        });
        dialog.setView(view);
        d[0] = dialog.create();
        d[0].show();
    }

    /**
     * Confirms the registration; OK continues into checkAndBookmark, so a registration also pulls
     * in the full product list the page returned.
     */
    private void alertRegistrationComplete() {
        final Dialog[] d = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.alert_model_imported, null);

        TextView title = view.findViewById(R.id.alert_model_imported_title);
        title.setText(R.string.RegisterToMySony_alertView_message2);

        TextView ok = view.findViewById(R.id.alert_model_imported_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                checkAndBookmark();
            }
        });
        dialog.setView(view);
        d[0] = dialog.create();
        d[0].show();
    }

    /**
     * Asks whether to add the models still pending; with none pending it falls through to the
     * summary dialog instead.
     */
    private void alertModelRegistered() {
        if (modelsNeedImport.size() == 0) {
            alertModelImported();
            return;
        }
        final Dialog[] d = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.alert_model_registered, null);

        TextView title = view.findViewById(R.id.alert_model_registered_title);
        if (modelsNeedImport.size() == 1) {
            title.setText(R.string.RegisterToMySony_alertView_message4_single);
        }

        TextView ok = view.findViewById(R.id.alert_model_registered_ok);
        ok.setText(R.string.FirstLaunch_continue);
        TextView cancel = view.findViewById(R.id.alert_model_registered_cancel);

        ListView lst = view.findViewById(R.id.alert_model_registered_lst);
        // Adapter over modelsNeedImport; the list must not change while the dialog is open.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return modelsNeedImport.size();
            }

            @Override
            public Object getItem(int position) {
                return modelsNeedImport.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Model model = modelsNeedImport.get(position);

                // A fresh row is inflated for every position, without reusing convertView.
                convertView = View.inflate(getBaseContext(), R.layout.import_model_item, null);
                TextView modelName = convertView.findViewById(R.id.import_model_item_name);
                modelName.setText("- " + model.getModelName());

                return convertView;
            }
        };
        lst.setAdapter(adapter);

        Resources r = getResources();
        // The list shows 40dp per row, capped at five rows, plus 32dp for the title. Example:
        // density 2.0 and 3 models gives 80 * 3 + 64 = 304 px; 8 models gives 80 * 5 + 64 = 464 px
        // and the list scrolls.
        int rowHeight = Math.round(40 * r.getDisplayMetrics().density);
        int height;
        if (modelsNeedImport.size() > 5) {
            height = rowHeight * 5;
        } else {
            height = rowHeight * modelsNeedImport.size();
        }
        int title_height = Math.round(32 * r.getDisplayMetrics().density);
        height = height + title_height;
        lst.getLayoutParams().height = height;

        // Continue saves the collected results and syncs; Cancel drops them, but updates already
        // written by checkModelsByDB and checkModelsBySWT stay in the database.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                bookmarkAndAlert();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d[0].dismiss();
                EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
                finish();
            }
        });
        dialog.setView(view);
        d[0] = dialog.create();
        d[0].show();
    }

    /**
     * Entry point called by page script with a JSON string holding status and products; any status
     * other than 200 ends the flow in the error dialog.
     */
    @JavascriptInterface
    public void setString(final String string){
        Gson gson = new Gson();
        Type type = new TypeToken<MySonyResponse>() {
        }.getType();
        response = gson.fromJson(string, type);
        if (response.status != 200) {
            alertMySonyError(response.status);
            return;
        }
        modelsFromMySony = response.products;

        showProgressBar();
        // Marks the model named in the intent as registered when a bookmark row for it already
        // exists; for import that name extra is normally absent.
        SWTSearch item =  getModelByNameFromDB(tagActionModelName);
        if (item != null) {
            item.setRegistered("1");
            db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, item);
        }
        hideProgressBar();
        // Register shows a completion dialog whose OK continues to checkAndBookmark; import
        // continues immediately. Any other action stops here.
        if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor)) {
            Event event = new Event.Builder(Event.Type.MY_SONY)
                    .put(Event.Attribute.REGISTER_TO_MYSONY_STATUS, "register_MySony_Success").build();
            getAnalytics().recordEvent(event);
            alertRegistrationComplete();
        } else {
            if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Success").build();
                getAnalytics().recordEvent(event);
                checkAndBookmark();
            }
        }
    }

    /**
     * Order matters: deduplication first so each name is checked once, the database pass fills
     * modelsNeedImport, and the search chain consumes it. The progress bar shown here is hidden in
     * bookmark() when the chain ends.
     */
    private void checkAndBookmark() {
        if (modelsFromMySony == null || modelsFromMySony.size() == 0) {
            alertNoRegisteredModel();
            return;
        }
        showProgressBar();
        checkDeduplication();
        checkModelsByDB();
        checkModelsBySWT();
    }

    // Keeps one entry per model name, preferring the earliest purchase date.
    private void checkDeduplication() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The bound is re-read each pass, so it tracks the list as entries are removed.
        for (int i = 0; i < modelsFromMySony.size() - 1; i++) {
            Model model = modelsFromMySony.get(i);
            for (int j = i + 1; j < modelsFromMySony.size(); ) {
                Model model2 = modelsFromMySony.get(j);
                if (model.getModelName().equals(model2.getModelName())) {
                    try {
                        Date date = dateFormat.parse(model.getPurchasedDate());
                        Date date2 = dateFormat.parse(model2.getPurchasedDate());
                        if (date.after(date2)) {
                            modelsFromMySony.set(i, model2);
                            model = model2;
                        }
                        modelsFromMySony.remove(j);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        j++;
                    }
                } else {
                    j++;
                }
            }

        }
    }

    /**
     * Models with no stored row go to modelsNeedImport. A stored row is updated only when its date
     * is blank or the incoming date is earlier: stored 2021-03-01 with incoming 2020-01-01 is
     * updated, while incoming 2021-03-01 is skipped. An update also marks it registered, fills an
     * empty display name and saves it; a parse failure leaves the row unchanged.
     */
    private void checkModelsByDB() {
        modelsNeedImport.clear();
        for (Model model : modelsFromMySony) {
            List<SWTSearch> list = db.getMyDeviceByName(model.getModelName());
            if (list.size() == 0) {
                modelsNeedImport.add(model);
            } else {
                SWTSearch item = list.get(0);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    String oldDate = item.getPurchaseDate();
                    if (!StringUtil.isBlank(oldDate) &&
                            !(dateFormat.parse(model.getPurchasedDate()).before(dateFormat.parse(oldDate)))) {
                        continue;
                    }
                    item.setPurchaseDate(model.getPurchasedDate());
                    item.setRegistered("1");

                    if (StringUtil.isNullOrEmpty(item.getDisplayName())) {
                        item.setDisplayName(model.getModelName());
                    }
                    db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, item);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles one model per call, and each response callback calls this method again, so requests
     * run one at a time until index reaches the list size and bookmark() finishes the flow.
     */
    private void checkModelsBySWT() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (index == modelsNeedImport.size()) {
            bookmark();
            return;
        }
        Model model = modelsNeedImport.get(index);
        // Server definition for the search: JSON requests to a fixed base URL, certificate errors
        // not ignored, not a debug server.
        Server server = new Server() {
            @Override
            public boolean canIgnoreCertErrors() {
                return false;
            }

            @Override
            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            @Override
            public String getBaseUrl() {
                return "https://www.vendor.example";
            }

            @Override
            public boolean isDebugServer() {
                return false;
            }
        };
        Connection mConnection = new Connection(server, null);
        SWTSearchRequest searchRequest = new SWTSearchRequest();
        // Spaces become hyphens in the query, e.g. "AB 12" is sent as "AB-12"; at most two results
        // are requested, starting at the first.
        searchRequest.setQuery(model.getModelName().replace(" ", "-"));
        Locale queryLocale = SettingsHelper.getHelper(this).getQueryLocale();
        String areaCode = CountryHelper.getInstance(this).getAreaCode(queryLocale);
        searchRequest.setLocale(areaCode);
        searchRequest.setType("model");
        searchRequest.setSearchInSubDocuments(false);
        searchRequest.setInfer_context(true);
        searchRequest.setStart(Integer.toString(0));
        searchRequest.setNum(Integer.toString(2));
        mConnection.sendRequest(searchRequest, new ResponseListener<SWTSearchResult>() {
            @Override
            public void onError(Exception e) {

                    Event event = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.IMPORT_FROM_MYSONY_STATUS, "import_MySony_Failed").build();
                    getAnalytics().recordEvent(event);

                modelsNeedImport.remove(model);
                modelsImportFailed.add(model);
                checkModelsBySWT();
            }

            @Override
            public void onSuccess(SWTSearchResult swtSearchResult) {
                // A null result, null response or empty best-match list is treated like an error:
                // the model moves to the failed list.
                if (swtSearchResult == null) {
                    modelsNeedImport.remove(model);
                    modelsImportFailed.add(model);
                    checkModelsBySWT();
                    return;
                }
                SWTSearchResponse response = swtSearchResult.getSearchResponse();
                if (response == null) {
                    modelsNeedImport.remove(model);
                    modelsImportFailed.add(model);
                    checkModelsBySWT();
                    return;
                }
                List<SWTSearch> bestMatches = response.getBestMatches();
                if (bestMatches == null || bestMatches.size() == 0) {
                    modelsNeedImport.remove(model);
                    modelsImportFailed.add(model);
                    checkModelsBySWT();
                    return;
                }
                // Only the first best match is used; its title, stripped of HTML tags, becomes
                // both the stored title and the key for the device lookup.
                SWTSearch item = bestMatches.get(0);
                String title = HtmlUtil.delHTMLTag(item.getTitle());
                item.setTitle(title);
                List<SWTSearch> list = db.getMyDeviceByName(title);
                // No stored device with that title: the match becomes a new registered, bookmarked
                // item carrying the model's date and name, queued in results.
                if (list.size() == 0) {
                    item.setRegistered("1");
                    item.setBookmarked("1");
                    item.setPurchaseDate(model.getPurchasedDate());
                    item.setDisplayName(model.getModelName());

                    results.add(item);
                    index++;
                    checkModelsBySWT();
                } else {
                    // A stored device gets the model's date when it has none or the new date is
                    // earlier, and that date change is written right away rather than with the
                    // results.
                    SWTSearch item2 = list.get(0);
                    item2.setRegistered("1");
                    String oldDate = item2.getPurchaseDate();
                    if (oldDate == null || "".equals(oldDate)) {
                        item2.setPurchaseDate(model.getPurchasedDate());
                        db.updateHistoryItem(HistoryDB.DBTable.BOOKMARKS, item2);
                    } else {
                        try {
                            if (sdf.parse(model.getPurchasedDate()).before(sdf.parse(oldDate))) {
                                item2.setPurchaseDate(model.getPurchasedDate());
                                db.updateHistoryItem(HistoryDB.DBTable.BOOKMARKS, item2);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Already bookmarked devices are dropped from the pending list so they are
                    // neither re-saved nor listed as imported; others are marked bookmarked, get a
                    // display name if empty, and are queued.
                    if ("1".equals(item2.getBookmarked())) {
                        modelsNeedImport.remove(model);
                        checkModelsBySWT();
                    } else {
                        item2.setRegistered("1");
                        item2.setBookmarked("1");
                        if (StringUtil.isNullOrEmpty(item2.getDisplayName())) {
                            item2.setDisplayName(model.getModelName());
                        }

                        results.add(item2);
                        index++;
                        checkModelsBySWT();
                    }
                }
            }
        });

    }

    /**
     * Writes every queued result to bookmarks, then syncs bookmarks to the server. On success it
     * cancels pending local pushes, shows the summary and notifies listeners of the change; on
     * error it only hides the progress bar, so no dialog appears and the activity stays open.
     */
    private void bookmarkAndAlert() {
        showProgressBar();
        for (SWTSearch item : results) {
            db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, item);
        }
        ServerHelper.getInstance().syncBookmarksToServer(db, getSettings(), new ServerHelper.BookmarkSyncObserver() {
            @Override
            public void onBookmarksSynced(SetBookmarksResponse response) {
                LocalPushHelper.getInstance(HomeActivity.instance).cancelLocalPush();
                alertModelImported();
                EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());

                hideProgressBar();
            }

            @Override
            public void onError(Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * Called once the search chain is done: register asks for confirmation before saving, import
     * saves at once.
     */
    private void bookmark() {
        hideProgressBar();
        if (TAG_ACTION_FOR_REGISTER.equals(tagActionFor)) {
            alertModelRegistered();
        } else {
            if (TAG_ACTION_FOR_IMPORT.equals(tagActionFor)) {
                bookmarkAndAlert();
            }
        }

    }
}
