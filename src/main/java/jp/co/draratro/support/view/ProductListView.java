/*
 * Combines a search box and a product list for one category. Typing filters the product data
 * source, and tapping a product runs a model search and opens the product page for its best match.
 * The constructor inflates the layout, registers on the event bus, wires the search box, then
 * builds the first adapter in setupList. A server-changed event rebuilds the data source and
 * adapter and keeps any typed filter. Adapter and search failures go to this view's error
 * observers, and the owner must call onDestroy to leave the bus.
 */
package jp.co.draratro.support.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.sel.observer.AsyncErrorObservable;
import com.draratro.sel.observer.AsyncErrorObserver;
import com.draratro.sel.util.ObserverSet;
import com.draratro.sel.util.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.adapter.ProductAdapter;
import jp.co.draratro.support.adapter.ProductDataSource;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.nfc.NfcHelper;
import jp.co.draratro.support.server.request.SWTSearchRequest;
import jp.co.draratro.support.server.response.Product;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

/**
 * Self-contained view to provide a product list filtered by keyword.  Call load() to load the
 * default list (showing full product family or all products)
 */
public class ProductListView extends FrameLayout implements AsyncErrorObservable, AsyncErrorObserver {

    final String categoryId;
    final AnalyticsHelper analytics;
    EditText searchText;
    ListView listView;
    ProductAdapter adapter;
    ProductDataSource dataSource;
    TextView filterByLabel;
    ImageView actionIcon;

    private ObserverSet<AsyncErrorObserver> observers = new ObserverSet<>(AsyncErrorObserver.class);

    public ProductListView(Context context, AnalyticsHelper analytics, String categoryId, String textHint) {
        super(context);

        inflate(context, R.layout.product_list_view, this);

        // Null becomes empty, which the class treats as no category. An empty box then shows an
        // empty list instead of a category listing.
        this.categoryId = categoryId == null ? "" : categoryId;
        this.analytics = analytics;
        EventBus.getInstance().register(this);

        searchText = ViewUtils.findViewById(this, R.id.searchText);
        listView = ViewUtils.findViewById(this, android.R.id.list);
        filterByLabel = ViewUtils.findViewById(this, R.id.filterText);
        // Without a hint, the label keeps the text from the layout.
        if (textHint != null) {
            filterByLabel.setText(textHint);
        }
        actionIcon = ViewUtils.findViewById(this, R.id.searchActionIcon);

        setupSearchText();
        // setupList ends by building the first adapter; until then adapter and dataSource are
        // null.
        setupList();

    }


    void setupList() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the ListView's current adapter, so taps follow adapter
                // rebuilds after a server change.
                Product product = (Product) listView.getAdapter().getItem(position);
                if (product != null) {
                    // The product page needs the model search's SWTSearch: its first best match
                    // opens, as for an NFC tag; a model it does not find goes to the error observers.
                    final String model = product.getModel();
                    // Spaces in the model become hyphens, and the area code is looked up from the
                    // settings' query locale. The remaining arguments are passed as fixed values.
                    SWTSearchRequest request = new SWTSearchRequest(model.replace(" ", "-"), CountryHelper.getInstance(getContext())
                            .getAreaCode(SettingsHelper.getHelper(getContext()).getQueryLocale()), "0", "2", false, true);
                    request.setType("model");
                    // The request goes to a server fixed here rather than the one chosen in
                    // settings. It uses JSON format, is not a debug server and does not ignore
                    // certificate errors.
                    new Connection(new Server() {
                        public String getBaseUrl() {
                            return "https://www.vendor.example";
                        }

                        public boolean isDebugServer() {
                            return false;
                        }

                        public RequestFormat getRequestFormat() {
                            return Server.RequestFormat.JSON;
                        }

                        public boolean canIgnoreCertErrors() {
                            return false;
                        }
                    }, null).sendRequest(request, new ResponseListener<SWTSearchResult>() {
                        @Override
                        public void onError(Exception e) {
                            // Network failures reach the same observers as adapter errors.
                            ProductListView.this.onError(e);
                        }

                        @Override
                        public void onSuccess(SWTSearchResult result) {
                            // A null result, a null search response and an empty best-match list
                            // are all handled as not found.
                            List<SWTSearch> matches = result == null || result.getSearchResponse() == null
                                    ? null : result.getSearchResponse().getBestMatches();
                            if (matches == null || matches.size() == 0) {
                                // getContext() is cast to Activity for NfcHelper, so this view
                                // must be created with an Activity context.
                                ProductListView.this.onError(NfcHelper.getHelper((Activity) getContext(), analytics)
                                        .new ProductNotFoundException(model));
                                return;
                            }
                            // HTML tags are stripped from the first match's title in place before
                            // the match is passed as an extra.
                            matches.get(0).setTitle(HtmlUtil.delHTMLTag(matches.get(0).getTitle()));
                            Intent intent = new Intent(getContext(), ProductHomeActivity.class);
                            intent.putExtra("product", matches.get(0));
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        });

        resetAdapter();

    }

    @Subscribe
    public void onServerChanged(EventBus.ServerChangedEvent event) {
        resetAdapter();
    }

    public void onDestroy() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * The old adapter loses this observer before it is dropped. Typed text becomes the filter.
     * With no text and no category the adapter is cleared. With a category and no text, the source
     * stays unfiltered, so load() lists the whole category.
     */
    private void resetAdapter() {
        dataSource = new ProductDataSource(categoryId, SettingsHelper.getHelper(getContext().getApplicationContext()));

        if (adapter != null) {
            adapter.getErrorObservers().remove(this);
        }

        adapter = new ProductAdapter(getContext(), dataSource);
        adapter.getErrorObservers().add(this);

        if (searchText.getText().toString().length() > 0) {
            dataSource.setFilter(searchText.getText().toString());
        } else if (categoryId.length() == 0) {
            adapter.clear();
        }
        listView.setAdapter(adapter);
        // The adapter is also the list's scroll listener, so it receives this list's scroll
        // events.
        listView.setOnScrollListener(adapter);
    }

    public void load() {
        // What this shows with an empty box depends on the branches in resetAdapter.
        adapter.load();
    }

    public String getFilterText() {
        return searchText.getText().toString();
    }

    public int getProductCount() {
        // The count comes from the adapter's getActualCount, not from the ListView's item count.
        return adapter.getActualCount();
    }

    void setupSearchText() {

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors resetAdapter. With no category, clearing the box empties the list
                // instead of querying; otherwise every edit, clearing included, sets the filter
                // and resets the adapter. For example, an empty category with "KD" cleared to ""
                // clears the list, while category "123" with "" resets the adapter with an empty
                // filter.
                if (categoryId.length() == 0 && s.length() == 0) {
                    adapter.clear();
                } else {
                    dataSource.setFilter(s.toString());
                    adapter.reset();
                }

                // Non-empty text hides the label and turns the icon into a clear button. Empty
                // text shows the label again with a search icon.
                if (s.length() > 0) {
                    filterByLabel.setVisibility(View.GONE);
                    // The getDrawable overload that takes a theme exists from Lollipop on; older
                    // versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel, null));

                    } else {
                        actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));
                    }

                    // A new listener is set on every edit. The clear button logs the current
                    // filter before clearing it, and setText("") re-enters this watcher, which
                    // then takes the empty branch.
                    actionIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analytics.recordEvent(new Event.Builder(Event.Type.SEARCH)
                                    .put(Event.Attribute.PRODUCT_FILTER, searchText.getText().toString())
                                    .put(Event.Attribute.SEARCH_ACTION, "Clear")
                                    .build());
                            searchText.setText("");
                        }
                    });

                } else {
                    filterByLabel.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_blue, null));

                    } else {
                        actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_blue));
                    }

                    // Replaces the clear listener, so tapping the search icon no longer clears the
                    // box.
                    actionIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            }
        });

        // Newline removal runs before upper-casing. Typing "kd-55" and then Enter stores "KD-55"
        // and closes the keyboard.
        searchText.setFilters(new InputFilter[]{new ProductInputFilter(), new InputFilter.AllCaps()});

        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                analytics.recordEvent(new Event.Builder(Event.Type.SEARCH)
                        .put(Event.Attribute.SEARCH_ACTION, "StartTextInput")
                        .build());

                // Tapping the box hides the label at once, before any text is typed.
                filterByLabel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public ObserverSet<AsyncErrorObserver> getErrorObservers() {
        return observers;
    }

    @Override
    public void onError(Throwable error) {
        // Forwards adapter and search errors unchanged to every registered observer through the
        // observer set's proxy.
        observers.proxy().onError(error);
    }


    /**
     * Strips newlines from inserted text. Returning null keeps the inserted text unchanged;
     * otherwise the shortened text replaces it.
     */
    private class ProductInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Turns false at the first refused character. sb then holds only the allowed
            // characters, in their original order.
            boolean keepOriginal = true;
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isCharAllowed(c))
                    sb.append(c);
                else
                    keepOriginal = false;
            }
            if (keepOriginal)
                return null;
            else {
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    // Spans that lie within the first sb.length() characters from start are copied
                    // onto the result, with offsets shifted to begin at 0.
                    TextUtils.copySpansFrom((Spanned) source, start, start + sb.length(), null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }
        }

        private boolean isCharAllowed(char c) {
            // A newline, typically the Enter key, acts as submit. It hides the soft keyboard and
            // is refused, so the box stays single-line.
            if (c == '\n') {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            return c != '\n';
        }
    }

}
