package com.draratro.sel.list;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A PagedListAdapter whose items are of type T. T is bounded so that getItemView(..., T) does not
 * erase to the getItemView(..., Object) it implements.
 */
public abstract class AsyncListAdapter<T extends Parcelable> extends PagedListAdapter<T> {

	public AsyncListAdapter(AsyncDataSource<T> dataSource, int pageSize) {
		super(dataSource, pageSize);
	}

	@SuppressWarnings("unchecked")
	public T getObject(int position) {
		return (T) super.getObject(position);
	}

	@SuppressWarnings("unchecked")
	public View getItemView(int position, View convertView,
			ViewGroup parent, Object item) {
		return getItemView(position, convertView, parent, (T) item);
	}

	protected abstract View getItemView(int position, View convertView,
			ViewGroup parent, T item);

	public void onDataLoaded(List<T> list, boolean lastPage, int start, int count) {
		// DataLoaders report through the other form; a report through this one is passed on to it,
		// its arguments in the same order and without the flag.
		onDataLoaded(list, start, count);
	}

}
