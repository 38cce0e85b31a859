package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.server.Server;

/**
 * SolutionsServerDataProvider calls setupRequest first, then for POST one of setRequestJson or
 * setRequestFields, then getData.
 */
public interface Connector {

    /**
     * Setup the request for making, according to the information in the server and request.
     *
     * @param server  provides hints about the data format.
     */
    void setupRequest(Server server, Request request) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException;

    void setRequestJson(String json) throws IOException;

    void setRequestFields(Map<String, String> requestProperties) throws IOException;

    /**
     * Read after setupRequest, for logging.
     */
    URL getRequestUrl();

    /**
     * Get the response data.
     */
    InputStream getData() throws IOException;
}
