package com.draratro.sel.observer;

import com.draratro.sel.util.ObserverSet;

/**
 * Something whose load errors can be observed.
 */
public interface AsyncErrorObservable {

	public ObserverSet<AsyncErrorObserver> getErrorObservers();

}
