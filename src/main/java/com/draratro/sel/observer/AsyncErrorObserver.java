package com.draratro.sel.observer;

/**
 * Receives the errors of an asynchronous load. The one error-listener type of the app.
 */
public interface AsyncErrorObserver {

	public void onError(Throwable error);

}
