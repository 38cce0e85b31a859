/*
 * Contract for a paged item source: it requests index ranges, reports whether an index is being
 * loaded, takes a priority window, cancels pending work and exposes its load listeners.
 */
package com.draratro.sel.list;

import app.gesture.ListenerSet;

public interface DataSource {

	public void cancelLoading();
	
	public ListenerSet<DataLoadListener> getObservers();
	
	public boolean isDataLoading(int index);
	
	public void load(int start, int count);
	
	public void setPriorityIndices(int start, int count);
	
}
