/*
 * List adapter that shows a paged list whose items arrive asynchronously from a DataSource and are
 * cached by position in a sparse array. Drawing an unloaded row asks the source for a page around
 * it, and scrolling sets the visible rows as the source's priority window. Loaded pages, errors,
 * clear and reset update the cache and the item count and then call notifyDataSetChanged. The
 * count doubles as the state: -1 means unknown, -2 cleared, -3 failed, 0 empty and any positive
 * value the total number of items. Subclasses supply a view for each state.
 */
package com.draratro.sel.list;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import com.draratro.sel.observer.AsyncErrorObserver;
import com.draratro.sel.util.ObserverSet;

public abstract class PagedListAdapter<T> extends BaseAdapter implements DataLoadListener<T>, AbsListView.OnScrollListener {

	private static final String LOG_TAG = "PagedListAdapter";
	
	private DataSource dataSource;
	/**
	 * Positive values are the total item count; 0, -1, -2 and -3 are the state markers used by
	 * isEmpty, isCleared and onError.
	 */
	private int itemCount;
	private SparseArray<Object> listData;
	private int pageSize;
	/**
	 * Index that getView asks to load when it draws the third-to-last row.
	 */
	private int start;
	private ObserverSet<AsyncErrorObserver> observers;
	private Throwable error;

	public PagedListAdapter(DataSource dataSource, int pageSize) {
		start = 0;
		observers = new ObserverSet<AsyncErrorObserver>(AsyncErrorObserver.class);
		itemCount = -1;
		this.dataSource = dataSource;
		// Registers this adapter so that the source's results and errors come back through
		// onDataLoaded and onError.
		dataSource.getObservers().add(this);
		this.pageSize = pageSize;
		listData = new SparseArray<Object>();
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public void clear() {
		error = null;
		dataSource.cancelLoading();
		listData = new SparseArray<Object>();
		itemCount = -2;
		notifyDataSetChanged();
	}

	public int getActualCount() {
		if (itemCount > 0) {
			return itemCount;
		} else {
			return 0;
		}
	}

	/**
	 * Returns a single row whenever the total is not yet known or is not positive, so that one
	 * status view (loading, empty, cleared or error) can be shown.
	 */
	public int getCount() {
		if (itemCount > 0) {
			return itemCount;
		} else {
			return 1;
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public ObserverSet<AsyncErrorObserver> getErrorObservers() {
		return observers;
	}

	public Object getItem(int position) {
		return getObject(position);
	}

	public long getItemId(int position) {
		if (isItemLoaded(position)) {
			// Adding one keeps loaded rows' ids above 0, which marks rows not yet loaded.
			return position + 1;
		}
		return 0L;
	}

	public SparseArray<Object> getListData() {
		return listData;
	}

	protected abstract View getClearedView(int position, View convertView,
			ViewGroup parent);

	protected abstract View getErrorView(int position, View convertView,
			ViewGroup parent, Throwable error);

	public Object getObject(int position) {
		return listData.get(position);
	}

	public abstract View getItemView(int position, View convertView,
			ViewGroup parent, Object item);

	protected abstract View getLoadingView(int position, View convertView,
			ViewGroup parent);

	public int getPageSize() {
		return pageSize;
	}

	protected abstract View getNoItemsView(int position, View convertView,
			ViewGroup parent);

	public int getStart() {
		return start;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// This only matches once the count is at least 3; loadPageAt skips indices already loaded
		// or loading.
		if (position == getCount() - 3) {
			loadPageAt(start);
		}
		// Order matters: the error view wins over every other state, and the loading view is shown
		// only when no other state applies.
		if (error != null) {
			return getErrorView(position, convertView, parent, error);
		} else if (isEmpty()) {
			return getNoItemsView(position, convertView, parent);
		} else if (isCleared()) {
			return getClearedView(position, convertView, parent);
		} else if (isItemLoaded(position)) {
			return getItemView(position, convertView, parent,
					getObject(position));
		} else {
			// Asks for a page only when no pending loader already covers this position, so
			// redrawing a row does not queue duplicate requests.
			if (!dataSource.isDataLoading(position)) {
				loadPageAt(position);
			}
			return getLoadingView(position, convertView, parent);
		}
	}

	public boolean isCleared() {
		return itemCount == -2;
	}

	public boolean isEmpty() {
		return itemCount == 0;
	}

	public boolean isEnabled(int position) {
		return itemCount > 0;
	}

	public boolean isItemLoaded(int position) {
		return listData.get(position) != null;
	}

	public void load() {
		error = null;
		loadPageAt(0);
		notifyDataSetChanged();
	}

	/**
	 * Counts forward from start, stopping at the first index that is loaded or loading or at the
	 * known total, then extends backwards to fill a page. Example: with pageSize 10, itemCount 30
	 * and nothing loaded, a start of 25 gives 5 items forward (25 to 29), then 5 more backwards,
	 * so 10 items are requested from index 20.
	 */
	protected void loadPageAt(int start) {
		int index = start;
		int count = 0;
		// Count unloaded items forward from the start index
		for (int i = index; i < index + pageSize && !dataSource.isDataLoading(i) && !isItemLoaded(i); ++i) {
			// The upper bound applies only once the total is known; before that the forward loop
			// runs a full page.
			if (itemCount > 0 && i >= itemCount) {
				break;
			}
			count += 1;
		}
		// Expand backwards to fill pageSize
		if (count < pageSize) {
			for (int i = start - 1; i >= 0 && count < pageSize
					&& !dataSource.isDataLoading(i) && !isItemLoaded(i); --i) {
				index -= 1;
				count += 1;
			}
		}
		if (count > 0) {
			Log.d(LOG_TAG, "Loading " + count + " items at index " + index + ".");
			dataSource.load(index, count);
		}
	}

	/**
	 * Items are stored at index plus their offset in the list, and count replaces the total, so a
	 * source must report the list's full length here.
	 */
	public void onDataLoaded(List<T> list, int index, int count) {
		Log.d(LOG_TAG, "Loaded " + Integer.toString(list.size()) + " items at index " + index + ".");
		for (int i = 0; i < list.size(); ++i) {
			listData.put(i + index, list.get(i));
		}
		itemCount = count;
		notifyDataSetChanged();
	}

	public void onError(Throwable error, int index, int count) {
		this.error = error;
		dataSource.cancelLoading();
		// Cached rows are dropped and the count set to -3, so every row shows the error view until
		// load, reset or clear removes the error.
		listData = new SparseArray<Object>();
		itemCount = -3;
		observers.proxy.onError(error);
		notifyDataSetChanged();
	}

	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The visible rows become the priority window used to choose which queued page loads next.
		dataSource.setPriorityIndices(firstVisibleItem, visibleItemCount);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void reset() {
		error = null;
		dataSource.cancelLoading();
		listData = new SparseArray<Object>();
		// Unlike clear, which leaves the count at -2 and loads nothing, reset returns to the
		// unknown state and requests the first page immediately.
		itemCount = -1;
		loadPageAt(0);
		notifyDataSetChanged();
	}

	/**
	 * Sets the count without notifying the list; the caller must call notifyDataSetChanged for the
	 * change to show.
	 */
	public void setCount(int count) {
		itemCount = count;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setStart(int start) {
		this.start = start;
	}

}
