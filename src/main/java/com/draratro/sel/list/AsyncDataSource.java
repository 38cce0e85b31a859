package com.draratro.sel.list;

/**
 * A DataSource whose items are of type T.
 */
public interface AsyncDataSource<T> extends DataSource {

}
