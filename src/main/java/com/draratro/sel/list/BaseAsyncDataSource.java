package com.draratro.sel.list;

/**
 * A LoaderDataSource of items of type T, whose loaders are inner DataLoaders.
 */
public abstract class BaseAsyncDataSource<T> extends LoaderDataSource<T> implements AsyncDataSource<T> {

	@Override
	protected abstract DataLoader getNewLoader(int start, int count);

	/**
	 * A PageLoader bound to its enclosing data source.
	 */
	public abstract class DataLoader extends PageLoader {

		public DataLoader(int start, int count) {
			super(BaseAsyncDataSource.this, start, count);
		}

	}

}
