/*
 * Runs a search screen made of a text box, a suggestion list, a result list and a guide menu. Each
 * edit schedules a suggestion query that runs 400 ms after the last keystroke. The keyboard's
 * search action runs a full search through the result adapter and hides the suggestion list and
 * the guide menu. Tapping a result or a suggestion opens the product page, either through
 * HomeActivity.instance or by starting ProductHomeActivity. Errors from both adapters are passed
 * on to this view's own observers. The constructor registers the view on the event bus, so
 * onDestroy must be called to unregister it.
 */
package jp.co.draratro.support.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.AboutXperiaAndPS;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.MySonyActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.activity.SWTSearchActivity;
import jp.co.draratro.support.adapter.SWTSearchAdapter;
import jp.co.draratro.support.adapter.SWTSearchDataSource;
import jp.co.draratro.support.adapter.SWTSuggestAdapter;
import jp.co.draratro.support.adapter.SWTSuggestDataSource;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchImage;
import jp.co.draratro.support.server.response.SWTSearchImages;
import jp.co.draratro.support.server.response.SWTSearchImagesDeskTop;
import jp.co.draratro.support.server.response.SWTSuggestion;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;

import app.gesture.ListenerSet;

import com.draratro.sel.observer.AsyncErrorObserver;

import com.squareup.otto.Subscribe;

public class SWTSearchListView extends FrameLayout implements AsyncErrorObserver {

    SWTSearchAdapter adapter;
    SWTSuggestAdapter suggestAdapter;
    ImageView backActionIcon;
    ImageView cleanActionIcon;
    ListView listView;
    ListView suggestListView;
    LinearLayout guideMenu;
    final String categoryId;
    SWTSearchDataSource dataSource;
    SWTSuggestDataSource suggestDataSource;
    EditText searchText;
    private TextView guideMenuHowTo;
    private TextView guideMenuAboutXperia;
    private TextView guideMenuNFC;
    private TextView guideMenuImportFromMySony;
    /**
     * Set by the how-to, About Xperia and NFC items before they act, so later taps on those three
     * do nothing until setGuideMenuBlock(false) is called. The My Sony item does not check it.
     */
    private boolean guideMenuBlock;
    /**
     * Text that last started a suggestion query. It is sent to analytics and to
     * ProductHomeActivity when a suggestion is tapped.
     */
    private String suggestKeyword;
    private SWTSearchActivity activity;
    final AnalyticsHelper analytics;
    /**
     * Receives, through onError, the errors reported by the result adapter and the suggestion
     * adapter.
     */
    private ListenerSet<AsyncErrorObserver> observers = new ListenerSet<>(AsyncErrorObserver.class);
    /**
     * Created on the thread that builds the view, so the delayed suggestion runnables also run
     * there. It is used only to debounce text changes.
     */
    Handler handler = new Handler();

    public SWTSearchListView(Context context, AnalyticsHelper analytics, String categoryId, String searchFor) {
        super(context);
        // The cast throws ClassCastException unless the context is an SWTSearchActivity, and
        // alertSignIn and setGuideMenu depend on that activity.
        this.activity = (SWTSearchActivity) context;
        View.inflate(context, R.layout.search_list_view, this);
        // A null category becomes "", so later length() checks need no null test. An empty
        // category together with empty text clears the lists instead of querying.
        this.categoryId = categoryId == null ? "" : categoryId;
        this.analytics = analytics;
        // Registration is what lets onServerChanged receive server-change events. onDestroy undoes
        // it.
        EventBus.getInstance().register(this);
        searchText = (EditText) findViewById(R.id.searchText);
        listView = (ListView) findViewById(android.R.id.list);
        suggestListView = (ListView) findViewById(R.id.suggest_lst);
        guideMenu = (LinearLayout) findViewById(R.id.guide_menu);
        if (searchFor != null) {
            searchText.setHint(searchFor);
        }
        backActionIcon = (ImageView) findViewById(R.id.backActionIcon);
        backActionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        cleanActionIcon = (ImageView) findViewById(R.id.cleanActionIcon);
        cleanActionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        // setupList and setupSuggestionList build the adapters, and the text watcher added here
        // uses both of them. The watcher only fires on later edits, after all three calls have
        // run.
        setupSearchText();
        setupList();
        setupSuggestionList();

        // Runs last because it reads the activity field to decide whether the My Sony item is
        // shown.
        setGuideMenu();
    }

    private void alertSignIn() {
        // The one-element array lets the two click listeners, which are created before the dialog,
        // reach the dialog. It is filled in before show(), so a tap always finds it.
        final Dialog[] alertDialog = {null};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(false);
        View alertView = View.inflate(getContext(), R.layout.moveto_mysony_alert, null);
        TextView next = (TextView) alertView.findViewById(R.id.moveto_mysony_alert_continue);
        TextView cancel = (TextView) alertView.findViewById(R.id.moveto_mysony_alert_cancel);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.BUTTON_PRESS, "import_Search_Continue").build();
                activity.getAnalytics().recordEvent(event);

                alertDialog[0].dismiss();
                // In Taiwan the import URL from settings opens in any app that handles it, and
                // nothing happens when no app resolves the intent. Elsewhere MySonyActivity starts
                // with extras naming the source and the purpose.
                if (activity.isTaiWan()) {
                    final Uri uri = Uri.parse(SettingsHelper.getHelper(activity).getUrls().getImportFromMySony());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), MySonyActivity.class);
                    intent.putExtra("ActionFrom", "ActionFromSearch");
                    intent.putExtra("ActionFor", "ActionForImport");
                    getContext().startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = new Event.Builder(Event.Type.MY_SONY)
                        .put(Event.Attribute.BUTTON_PRESS, "import_Search_Cancel").build();
                activity.getAnalytics().recordEvent(event);
                alertDialog[0].dismiss();
            }
        });
        dialog.setView(alertView);
        alertDialog[0] = dialog.create();
        alertDialog[0].show();

    }


    /**
     * Builds a new data source and adapter on every call. It first removes this view from the old
     * adapter's error observers, so the replaced adapter's errors stop reaching it. Current text
     * becomes the filter. With no text and no category the new adapter is cleared.
     */
    private void resetAdapter() {
        AnalyticsHelper analyticsHelper = ((SWTSearchActivity) getContext()).getAnalytics();
        dataSource = new SWTSearchDataSource(categoryId, analyticsHelper);
        if (this.adapter != null) {
            this.adapter.getErrorObservers().remove(this);
        }
        this.adapter = new SWTSearchAdapter(getContext(), dataSource);
        adapter.getErrorObservers().add(this);
        if (searchText.getText().toString().length() > 0) {
            dataSource.setFilter(searchText.getText().toString());
        } else {
            if (categoryId.length() == 0) {
                adapter.clear();
            }
        }

        listView.setAdapter(adapter);
        // The adapter is also the scroll listener, which the list uses to drive its further
        // loading.
        listView.setOnScrollListener(adapter);
    }

    /**
     * Builds a new suggestion data source whose area code comes from the query locale. The adapter
     * itself is created only on the first call and reused after that.
     */
    private void resetSuggestAdapter() {
        suggestDataSource = new SWTSuggestDataSource(categoryId, SettingsHelper.getHelper(getContext().getApplicationContext()));
        Locale queryLocale = SettingsHelper.getHelper(getContext()).getQueryLocale();
        String areaName = CountryHelper.getInstance(getContext()).getAreaCode(queryLocale);
        suggestDataSource.setArea(areaName);
        if (this.suggestAdapter == null) {
            this.suggestAdapter = new SWTSuggestAdapter(getContext(), suggestDataSource);
        }

        // Removing this view before adding it again keeps repeated calls from leaving it
        // registered twice.
        suggestAdapter.getErrorObservers().remove(this);
        suggestAdapter.getErrorObservers().add(this);
        if (searchText.getText().toString().length() > 0) {
            suggestDataSource.setFilter(searchText.getText().toString());
        } else {
            if (categoryId.length() == 0) {
                suggestAdapter.clear();
            }
        }

        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnScrollListener(suggestAdapter);
    }

    /**
     * Wires the guide menu items. The My Sony item is made visible and clickable only in My Sony
     * areas. Every tap on it shows the sign-in dialog and records a button press.
     */
    private void setGuideMenu() {
        guideMenuHowTo = (TextView) findViewById(R.id.search_guide_menu_how_to);
        guideMenuHowTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guideMenuBlock) {
                    guideMenuBlock = true;
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.openHowToFindYourModelName();
                    }
                }
            }
        });
        guideMenuAboutXperia = (TextView) findViewById(R.id.search_guide_menu_about_xperia);
        guideMenuAboutXperia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guideMenuBlock) {
                    guideMenuBlock = true;
                    getContext().startActivity(new Intent(getContext(), AboutXperiaAndPS.class));
                }
            }
        });
        guideMenuNFC = (TextView) findViewById(R.id.search_guide_menu_nfc);
        guideMenuNFC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guideMenuBlock) {
                    guideMenuBlock = true;
                    // As for How-to, nothing opens while HomeActivity.instance is null.
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.openNFCOneTouchFunctions();
                    }
                }
            }
        });
        guideMenuImportFromMySony = (TextView) findViewById(R.id.search_guide_menu_import_from_my_sony);
        if (activity.isMySonyArea()) {
            guideMenuImportFromMySony.setVisibility(VISIBLE);
            guideMenuImportFromMySony.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertSignIn();
                    Event event = new Event.Builder(Event.Type.MY_SONY)
                            .put(Event.Attribute.BUTTON_PRESS, "import_Search").build();
                    activity.getAnalytics().recordEvent(event);
                }
            });
        }
    }

    /**
     * @return error notifications
     */
    public ListenerSet<AsyncErrorObserver> getErrorObservers() {
        return observers;
    }

    /**
     * @return text being used to filter category
     */
    public String getFilterText() {
        return searchText.getText().toString();
    }

    /**
     * @return number of actual SWT Search objects, not including header items
     */
    public int getSWTSearchCount() {
        return adapter.getActualCount();
    }

    /**
     * toggleSoftInput hides the keyboard when it is showing and shows it when it is hidden.
     */
    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * load additional search results
     */
    public void load() {
        adapter.load();
    }

    /**
     * release resources
     */
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
    }

    /* (non-Javadoc)
     * @see com.draratro.sel.observer.AsyncErrorObserver#onError(java.lang.Throwable)
     */
    @Override
    public void onError(Throwable error) {
        // Sends the error to every observer in the set through its proxy.
        observers.proxy.onError(error);
    }

    /**
     * process change in server
     *
     * @param event
     */
    @Subscribe
    public void onServerChanged(EventBus.ServerChangedEvent event) {
        // Rebuilds only the result adapter, so later searches use a data source created after the
        // server change. The suggestion adapter is left as it is.
        resetAdapter();
    }

    public void setGuideMenuBlock(boolean guideMenuBlock) {
        this.guideMenuBlock = guideMenuBlock;
    }


    /**
     * A tap on a result opens its product page. If Chrome Custom Tabs are available (value 1) to the
     * home screen, the page opens there and OPENPDP is recorded. Otherwise ProductHomeActivity starts with the
     * product as an extra. Taps on rows with no item are ignored.
     */
    public void setupList() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                SWTSearch product = (SWTSearch) listView.getAdapter().getItem(position);
                if (product != null) {
                    if (HomeActivity.instance != null && HomeActivity.instance.isChromeCustomTabsAvailable() == 1) {
                        analytics.recordEvent(new Event.Builder(Event.Type.OPENPDP)
                                .put(Event.Attribute.SEARCH, product.getTitle()).build());
                        HomeActivity.instance.openProductPDF(product);
                    } else {
                        Intent intent = new Intent(getContext(), ProductHomeActivity.class);
                        intent.putExtra("product", product); // pass product to new activity
                        intent.putExtra("origin", "Search");
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        // The click listener reads listView.getAdapter() at tap time, so taps keep working after
        // resetAdapter swaps the adapter.
        resetAdapter();
    }

    public void setupSearchText() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Passing null drops every pending runnable, so only the last edit in a burst
                // queries. Typing "abc" quickly posts three runnables, but only the one posted
                // after "c" runs, 400 ms later.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        suggestAdapter.clear();
                        // With a category set, even empty text queries suggestions. With no
                        // category and empty text, the guide menu comes back instead.
                        if (categoryId.length() != 0 || s.length() != 0) {
                            suggestKeyword = s.toString();
                            suggestListView.setVisibility(View.VISIBLE);
                            guideMenu.setVisibility(View.GONE);

                            suggestDataSource.setFilter(s.toString());
                            // Earlier full-search results are cleared so that only suggestions
                            // show. Suggestion paging restarts at 0 before load.
                            adapter.clear();
                            suggestAdapter.setStart(0);
                            suggestAdapter.clear();
                            suggestAdapter.load();
                        } else {
                            suggestListView.setVisibility(View.GONE);
                            guideMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }
        });
        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.recordEvent(new Event.Builder(Event.Type.SEARCH)
                        .put(Event.Attribute.SEARCH_ACTION, "StartTextInput").build());
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString();
                // Only the search action with non-empty text starts a full search. Any other
                // action or an empty box returns false, which leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(text)) {

                    analytics.recordEvent(new Event.Builder(Event.Type.SEARCH)
                            .put(Event.Attribute.FILTER_SEARCH, searchText.getText().toString())
                            .put(Event.Attribute.SEARCH_ACTION, "Clear").build());

                    // Paging state is reset before the new filter and area are set: the list is
                    // cleared, the no-more-data flag is lowered and the start goes back to 0.
                    // reset() then starts over from that state.
                    adapter.clear();
                    adapter.setNoMoreData(false);
                    dataSource.setFilter(text);
                    Locale queryLocale = SettingsHelper.getHelper(getContext()).getQueryLocale();
                    String areaName = CountryHelper.getInstance(getContext()).getAreaCode(queryLocale);
                    dataSource.setArea(areaName);
                    adapter.setStart(0);
                    adapter.reset();
                    suggestListView.setVisibility(GONE);
                    guideMenu.setVisibility(GONE);
                    // The suggestion list and guide menu are already hidden, so the result list is
                    // what stays on screen.
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
        searchText.setFocusable(true);
        // Focus goes to the search box as soon as the view is built.
        searchText.requestFocus();
    }

    public void setupSuggestionList() {
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Reads from the list's current adapter at tap time. A null item, meaning the row
                // has no suggestion, is ignored.
                SWTSuggestion suggestion = (SWTSuggestion) suggestListView.getAdapter().getItem(position);
                if (suggestion != null) {
                    String suggestionName = suggestion.getName();
                    String suggestionUrl = suggestion.getUrl();
                    String suggestionImageUrl = suggestion.getImageUrl();
                    // Wraps the suggestion's image URL in the nested image objects so that the
                    // suggestion becomes an SWTSearch, with "" or null for fields a suggestion
                    // lacks. It then follows the same opening path as a result.
                    SWTSearchImagesDeskTop swtSearchImagesDeskTop = new SWTSearchImagesDeskTop(suggestionImageUrl);
                    SWTSearchImages swtSearchImages = new SWTSearchImages(swtSearchImagesDeskTop);
                    SWTSearchImage swtSearchImage = new SWTSearchImage("", swtSearchImages);
                    SWTSearch product = new SWTSearch("", suggestionName, suggestionUrl, null, swtSearchImage, "");
                    product.setImgUrl(suggestionImageUrl);
                    if (HomeActivity.instance != null && HomeActivity.instance.isChromeCustomTabsAvailable() == 1) {
                        analytics.recordEvent(new Event.Builder(Event.Type.SEARCH)
                                .put(Event.Attribute.FILTER_SUGGEST, suggestKeyword).build());
                        analytics.recordEvent(new Event.Builder(Event.Type.OPENPDP)
                                .put(Event.Attribute.SUGGEST, product.getTitle()).build());
                        HomeActivity.instance.openProductPDF(product);
                    } else {
                        Intent intent = new Intent(getContext(), ProductHomeActivity.class);
                        intent.putExtra("product", product); // pass product to new activity
                        intent.putExtra("Filter_Suggest", suggestKeyword);
                        intent.putExtra("origin", "Suggest");
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        // Called after the listener is attached, as setupList does with resetAdapter.
        resetSuggestAdapter();

    }


    /**
     * filter to remove any line breaks, but preserve any other whitespace
     */
    public class ProductInputFilter implements InputFilter {

        /**
         * Private, so only code inside SWTSearchListView can create the filter.
         */
        private ProductInputFilter() {
        }

        private boolean isCharAllowed(char c) {
            // A line break both gets dropped and closes the keyboard, so pressing Enter in the box
            // ends input.
            if (c == '\n') {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            return c != '\n';
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Capacity equals the incoming length, the most the filtered text can hold.
            StringBuilder filtered = new StringBuilder(end - start);
            boolean passedThrough = true;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isCharAllowed(c))
                    filtered.append(c);
                else
                    passedThrough = false;
            }
            // Returning null tells Android to keep the incoming text as it is, so text without
            // line breaks passes untouched.
            if (passedThrough) {
                // keep old behavior; don't mangle other content
                return null;
            }
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(filtered);
                // Spans in the source from start up to filtered.length() are copied onto the
                // filtered text at offset 0. A null kind copies every span type. For source
                // "ab\ncd" with start 0 and end 5, filtered is "abcd" and spans over source 0..4
                // are copied.
                TextUtils.copySpansFrom((Spanned) source, start, filtered.length(), null, sp, 0);
                return sp;
            } else {
                return filtered;
            }

        }
    }
}
