/*
 * Callback for a paged source's results: a loaded list, optionally flagged as the last page, or an
 * error, each with a start and a count.
 */
package com.draratro.sel.list;

import java.util.List;

public interface DataLoadListener<T> {

	public void onDataLoaded(List<T> list, int start, int count);

	public void onDataLoaded(List<T> list, boolean lastPage, int start, int count);

	public void onError(Throwable error, int start, int count);
	
}
