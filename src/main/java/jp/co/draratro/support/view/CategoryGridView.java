/*
 * A grid of root-level categories that builds its own data source and adapter from settings and
 * relays adapter errors to its own observers. The constructor reads the filter and auto-resize
 * attributes before onFinishInflate builds the adapter. A server-changed event on the bus rebuilds
 * the data source, adapter and click listener. load() and onDestroy need the adapter, so they must
 * follow a non-editor inflation; onDestroy also unregisters from the bus.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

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

public class CategoryGridView extends GridView implements AsyncErrorObservable, AsyncErrorObserver {
    public static final String LOG_TAG = CategoryGridView.class.getSimpleName();

    CategoryAdapter adapter;
    CategoryDataSource dataSource;
    private ObserverSet<AsyncErrorObserver> observers = new ObserverSet<>(AsyncErrorObserver.class);
    private CategoryDataSource.Filter filter = CategoryDataSource.Filter.NONE;
    /**
     * Defaults to true here, unlike the list view, so a grid auto-sizes unless the layout turns it
     * off.
     */
    private boolean autoResize = true;
    private final String categoryId;

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid always shows the root level; nothing here changes the category id.
        this.categoryId = CategoryRequestData.ROOT_PARENT;

        // Uses the CategoryListView styleable, so both views share its attribute indexes.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CategoryListView);

        int N = ta.getIndexCount();

        // styleable CategoryListView_filter: category filter, CategoryListView_autoResize: auto-resize
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.CategoryListView_filter) {
                // The attribute text must match a Filter constant name exactly, case included.
                CategoryDataSource.Filter f = CategoryDataSource.Filter.valueOf(ta.getString(attr));
                if (f != null) {
                    filter = f;
                }
            }
            if (attr == R.styleable.CategoryListView_autoResize) {
                autoResize = ta.getBoolean(attr, true);
            }
        }

        // The TypedArray is recycled once every index has been read and must not be used after
        // this.
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        EventBus.getInstance().register(this);
        // In the layout editor no adapter is built, so adapter stays null there.
        if (!isInEditMode()) {
            resetAdapter();
        }
    }

    @Subscribe
    public void onServerChanged(EventBus.ServerChangedEvent event) {
        resetAdapter();
    }

    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        adapter.getErrorObservers().remove(this);
    }

    /**
     * The old adapter loses this observer before it is dropped, so its late errors are not
     * forwarded. The new adapter gains the observer before setAdapter.
     */
    private void resetAdapter() {
        dataSource = new CategoryDataSource(SettingsHelper.getHelper(getContext().getApplicationContext()),
                categoryId, filter);

        if (adapter != null) {
            adapter.getErrorObservers().remove(this);
        }

        adapter = new CategoryAdapter(dataSource, getContext(), R.layout.category_grid_item);
        adapter.getErrorObservers().add(this);
        setOnItemClickListener(new OnCategoryItemClickListener(getContext(), adapter));
        setAdapter(adapter);
        if (autoResize) {
            // Runs after setAdapter, so the resize sees the new adapter.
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
        // Forwards an adapter error to every registered observer through the observer set's proxy,
        // for example to SearchDevicesFragment.
        observers.proxy().onError(error);
    }
}
