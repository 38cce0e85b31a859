package jp.co.draratro.support_sdk.api;

/**
 * At most one method runs per request; onSuccess can get null for Void requests.
 */
public interface ResponseListener<T> {
    /**
     * Inform listener of problem completing the request.
     * @param exception exception causing the request failure
     */
    void onError(Exception exception);

    /**
     * This method is called when the request completes with a proper response from the server.
     * @param response data from the server.
     */
    void onSuccess(T response);
}
