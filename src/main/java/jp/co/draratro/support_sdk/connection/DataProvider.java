package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.RequestData;

/**
 * ConnectionTask catches anything thrown here and passes it to the listener's onError, except
 * redirects for browse requests.
 */
public interface DataProvider<T> {

    /**
     * Method to request data from the server. Should not be called from the main (UI) thread.
     *
     * @param request     request information
     * @param requestData list of request datas.
     *
     * @throws IOException if there is a problem communicating with the server.
     */
    T get(Request<T> request, RequestData... requestData)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException;
}
