/*
 * Describes one requested range, from a start index for a count of items, and relays its outcome
 * to the owning LoaderDataSource. Subclasses implement load and report back through the notify
 * methods. Once cancel has been called, those methods pass nothing on.
 */
package com.draratro.sel.list;

import java.util.List;

public abstract class PageLoader {

	private boolean canceled;
	private final int count;
	final LoaderDataSource dataSource;
	private final int startIndex;

	public PageLoader(LoaderDataSource dataSource, int startIndex, int count) {
		this.dataSource = dataSource;
		this.startIndex = startIndex;
		this.count = count;
	}

	public void cancel() {
		canceled = true;
	}

	public int getCount() {
		return count;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public abstract void load();

	/**
	 * The item count argument is passed on as the count, not the range size this loader was built
	 * with; the adapter stores it as the list's total length.
	 */
	public void notifyDataLoaded(List<?> items, int itemCount) {
		if (!canceled) {
			dataSource.notifyDataLoaded(this, items, startIndex, itemCount);
		}
	}

	public void notifyDataLoaded(List<?> items, boolean lastPage,
			int start, int count) {
		if (!canceled) {
			dataSource.notifyDataLoaded(this, items, lastPage, start, count);
		}
	}

	public void notifyError(Throwable error) {
		if (!canceled) {
			// Errors report this loader's own range rather than a caller-supplied one.
			dataSource.notifyError(this, error, startIndex, count);
		}
	}

}
