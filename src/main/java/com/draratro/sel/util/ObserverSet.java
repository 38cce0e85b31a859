package com.draratro.sel.util;

import app.gesture.ListenerSet;

/**
 * The same set as ListenerSet, under the name this library uses.
 */
public class ObserverSet<T> extends ListenerSet<T> {

	public ObserverSet(Class<T> observerClass) {
		super(observerClass);
	}

}
