/*
 * Runs one request on an Android AsyncTask. doInBackground calls the data provider off the main
 * thread; on failure it stores the exception in the error field and returns null. onPostExecute,
 * which AsyncTask runs on the main thread afterwards, then reports either that error or the result
 * to the listener. The error field is the only state shared between the two steps.
 */
package jp.co.draratro.support_sdk.connection;

import android.os.AsyncTask;

import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.api.ServerRedirectException;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;

public class ConnectionTask<T> extends AsyncTask<RequestData, Void, T> {

    private final Request<T> request;
    private final DataProvider<T> dataProvider;
    private final ResponseListener<T> responseListener;
    private Exception error;

    public ConnectionTask(Request<T> request, DataProvider<T> provider, ResponseListener<T> responseListener) {
        super();
        this.request = request;
        this.dataProvider = provider;
        this.responseListener = responseListener;
    }

    @Override
    public void onPostExecute(T result) {
        super.onPostExecute(result);
        // A null result with no stored error still goes to onSuccess, which is what a Void request
        // produces.
        if (error != null) {
            responseListener.onError(error);
        } else {
            responseListener.onSuccess(result);
        }
    }

    @Override
    public T doInBackground(RequestData... requestData) {
        try {
            return dataProvider.get(request, requestData);
        } catch (ServerRedirectException e) {
            // Handle redirect if we are still a browse solutions request
            if (request.getResponseClass() == BrowseSolutionsResponse.class) {
                try {
                    // A redirect on a browse-solutions request is not a failure: the redirect URL
                    // is wrapped in a BrowseSolutionsResponse and delivered as the result. The
                    // unchecked cast matches because the response class was just compared.
                    return (T) new BrowseSolutionsResponse(e.getUrl());
                } catch (Exception e1) {
                    error = e1;
                    return null;
                }
            } else {
                // On any other request type, a redirect is reported to the listener as an error.
                error = e;
                return null;
            }
        } catch (Exception e) {
            Logger.error("Request Error: " + e + ".");
            error = e;
            return null;
        }
    }

}
