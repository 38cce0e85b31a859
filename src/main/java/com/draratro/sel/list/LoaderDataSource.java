/*
 * Queues page requests as PageLoader objects and runs at most one at a time. Each load call adds a
 * loader and starts one if none is running. When a loader reports back, it is removed and the
 * queued loader whose midpoint is nearest the midpoint of the priority window runs next. Results
 * and errors go to every registered DataLoadListener through the observer set's proxy.
 */
package com.draratro.sel.list;

import java.util.ArrayList;
import java.util.List;

import app.gesture.ListenerSet;

public abstract class LoaderDataSource<T> implements DataSource {

	/**
	 * The loader now running, or null when idle; it stays in loaders until it reports back, so
	 * isDataLoading also covers its range.
	 */
	PageLoader currentLoader;
	final ListenerSet<DataLoadListener> observers = new ListenerSet<>(DataLoadListener.class);
	private int priorityCount;
	private int priorityStart;
	final List<PageLoader> loaders;
	private String sort;

	public LoaderDataSource() {
		loaders = new ArrayList<PageLoader>();
	}

	public void cancelLoading() {
		if (currentLoader != null) {
			// Cancelled loaders drop any late results in PageLoader, so no callback arrives after
			// this call.
			currentLoader.cancel();
			currentLoader = null;
		}
		for (PageLoader loader : loaders) {
			loader.cancel();
		}
		loaders.clear();
	}

	protected abstract PageLoader getNewLoader(int startIndex, int count);

	/**
	 * Example: a priority window starting at 20 with count 10 has midpoint 25; a loader at 0 with
	 * count 20 (midpoint 10) is 15 away, and one at 30 with count 10 (midpoint 35) is 10 away, so
	 * the second is chosen. On a tie the earlier loader in the list wins; an empty list gives
	 * null.
	 */
	public PageLoader getNextLoader() {
		PageLoader nextLoader = null;
		int loaderDistance = 0;

		int priorityPosition = priorityStart + priorityCount / 2;
		if (loaders.size() > 0) {
			for (PageLoader loader : loaders) {
				int loaderPosition = loader.getStartIndex()
						+ loader.getCount() / 2;
				int distance = Math.abs(priorityPosition - loaderPosition);
				if (nextLoader == null || distance < loaderDistance) {
					nextLoader = loader;
					loaderDistance = distance;
				}
			}
		}
		return nextLoader;
	}

	public ListenerSet<DataLoadListener> getObservers() {
		return observers;
	}

	/**
	 * Checks the half-open range from start up to start plus count, across every queued or running
	 * loader.
	 */
	public boolean isDataLoading(int index) {
		for (PageLoader loader : loaders) {
			if (index >= loader.getStartIndex()
					&& index < loader.getStartIndex() + loader.getCount()) {
				return true;
			}
		}
		return false;
	}

	public void load(int start, int count) {
		PageLoader loader = getNewLoader(start, count);
		loaders.add(loader);
		loadNext();
	}

	public void loadNext() {
		if (currentLoader == null && loaders.size() > 0) {
			currentLoader = getNextLoader();
			currentLoader.load();
		}
	}

	public void notifyDataLoaded(PageLoader loader, List<T> result, int start,
			int count) {
		// The loader is retired, and the next one may start, before observers hear of the data.
		onLoaderDone(loader);
		observers.proxy.onDataLoaded(result, start, count);
	}

	public void notifyDataLoaded(PageLoader loader, List<T> result,
			boolean lastPage, int start, int count) {
		onLoaderDone(loader);
		observers.proxy.onDataLoaded(result, lastPage, start, count);
	}

	public void notifyError(PageLoader loader, Throwable error, int start, int count) {
		// Observers are told first, so a listener that cancels loading empties the queue before
		// onLoaderDone runs and loadNext finds nothing to start.
		observers.proxy.onError(error, start, count);
		onLoaderDone(loader);
	}

	public void onLoaderDone(PageLoader loader) {
		// Only the running loader frees the slot; for any other loader, loadNext below does
		// nothing while one is still running.
		if (currentLoader == loader) {
			currentLoader = null;
		}
		loaders.remove(loader);
		loadNext();
	}

	/**
	 * Affects only which queued loader getNextLoader picks next, not the loader already running.
	 */
	public void setPriorityIndices(int start, int count) {
		priorityStart = start;
		priorityCount = count;
	}

}
