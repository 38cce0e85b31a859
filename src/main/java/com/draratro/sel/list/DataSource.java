package com.draratro.sel.list;

import app.gesture.ListenerSet;

public interface DataSource {

	public void cancelLoading();
	
	public ListenerSet getObservers();
	
	/**
	 * True while a pending load covers the index, so callers can skip requesting it again.
	 */
	public boolean isDataLoading(int index);
	
	public void load(int count, int start);
	
	public void setPriorityIndices(int count, int start);
	
}
