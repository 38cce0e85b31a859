/*
 * Works like the category grid but as a list. It starts at the root category, and setCategoryId
 * switches to another category and rebuilds at once. The constructor reads the filter and
 * auto-resize attributes, with auto-resize off by default. onFinishInflate registers on the bus
 * and, outside the layout editor, builds the adapter. Server-changed events rebuild the adapter,
 * adapter errors are relayed to this view's observers, and load() fetches through the current
 * adapter.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.draratro.sel.observer.AsyncErrorObservable;
import com.draratro.sel.observer.AsyncErrorObserver;
import com.draratro.sel.util.CollectionViewUtils;
import com.draratro.sel.util.ObserverSet;
import com.squareup.otto.Subscribe;

import jp.co.draratro.support.R;
import jp.co.draratro.support.adapter.CategoryAdapter;
import jp.co.draratro.support.adapter.CategoryDataSource;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.listener.OnCategoryItemClickListener;
import jp.co.draratro.support.server.request.data.CategoryRequestData;
import jp.co.draratro.support.settings.SettingsHelper;

/**
 * A self-contained ListView component that represents a category list.
 */
public class CategoryListView extends ListView implements AsyncErrorObservable, AsyncErrorObserver {
    public static final String LOG_TAG = CategoryListView.class.getSimpleName();

    CategoryAdapter adapter;
    CategoryDataSource dataSource;
    private ObserverSet<AsyncErrorObserver> observers = new ObserverSet<>(AsyncErrorObserver.class);
    private CategoryDataSource.Filter filter = CategoryDataSource.Filter.NONE;
    /**
     * Root by default; setCategoryId is the only way to point the list elsewhere.
     */
    private String categoryId = CategoryRequestData.ROOT_PARENT;
    private boolean autoResize = false;

    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CategoryListView);

        int N = ta.getIndexCount();

        // styleable CategoryListView_filter: category filter, CategoryListView_autoResize: auto-resize
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.CategoryListView_filter) {
                CategoryDataSource.Filter f = CategoryDataSource.Filter.valueOf(ta.getString(attr));
                if (f != null) {
                    filter = f;
                }
            }
            if (attr == R.styleable.CategoryListView_autoResize) {
                // Defaults to false here, opposite to the grid, so a list auto-sizes only when the
                // layout asks for it.
                autoResize = ta.getBoolean(attr, false);
            }
        }

        ta.recycle();
    }

    /**
     * Rebuilds the data source, adapter and click listener immediately but does not fetch; call
     * load() afterwards to show the new category.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        resetAdapter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupList();
    }

    void setupList() {
        // Bus registration comes before the editor check, so it also happens in the layout editor,
        // where no adapter is built.
        EventBus.getInstance().register(this);

        if (!isInEditMode()) {
            resetAdapter();
        }
    }

    @Subscribe
    public void onServerChanged(EventBus.ServerChangedEvent event) {
        // A new server means new data, so the adapter and its click listener are rebuilt for the
        // current category and filter.
        resetAdapter();
    }

    /**
     * Dereferences adapter, so this must follow an inflation outside the layout editor.
     */
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        adapter.getErrorObservers().remove(this);
    }

    /**
     * The old adapter loses this observer before it is dropped, so its late errors are not
     * forwarded. The new adapter and a matching click listener are installed before any
     * auto-resize.
     */
    private void resetAdapter() {
        dataSource = new CategoryDataSource(SettingsHelper.getHelper(getContext().getApplicationContext()),
                categoryId, filter);

        if (adapter != null) {
            adapter.getErrorObservers().remove(this);
        }

        adapter = new CategoryAdapter(dataSource, getContext(), R.layout.category_list_item);
        adapter.getErrorObservers().add(this);
        setOnItemClickListener(new OnCategoryItemClickListener(getContext(), adapter));
        setAdapter(adapter);
        if (autoResize) {
            CollectionViewUtils.autoResize(this);
        }
    }

    public void load() {
        adapter.load();
    }

    @Override
    public ObserverSet<AsyncErrorObserver> getErrorObservers() {
        return observers;
    }

    @Override
    public void onError(Throwable error) {
        // Forwards adapter errors unchanged to every registered observer through the observer
        // set's proxy.
        observers.proxy().onError(error);
    }
}
