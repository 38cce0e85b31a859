/*
 * Sends one HTTP request over HttpURLConnection: setupRequest opens the connection from the
 * server's base URL plus the request path, an optional body is written as JSON or as form fields,
 * and getData reads the status and returns the body stream or throws. Every method shares the
 * connection field, so setupRequest must run first and any body must be written before getData.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import jp.co.draratro.support_sdk.api.ServerException;
import jp.co.draratro.support_sdk.api.ServerRedirectException;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.server.Server;

/**
 * Connector over HttpURLConnection; Connection uses it for every request. Redirects are not
 * followed: a 3xx answer is thrown as ServerRedirectException.
 */
public class HttpUrlConnectionConnector implements Connector {

    /**
     * Thirty seconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT_MS = 30000;

    private HttpURLConnection connection;

    @Override
    public void setupRequest(Server server, Request request)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(server.getBaseUrl() + request.getRequestPath());
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getRequestMethod());
        // With redirects off, getData sees the 3xx status and its Location header instead of the
        // redirected page.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
    }

    @Override
    public void setRequestJson(String json) throws IOException {
        writeBody("application/json; charset=UTF-8", json);
    }

    @Override
    public void setRequestFields(Map<String, String> requestProperties) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs are joined in the map's iteration order, each key and value URL-encoded, so {"q":
        // "a b&c"} becomes q=a+b%26c.
        for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        writeBody("application/x-www-form-urlencoded; charset=UTF-8", body.toString());
    }

    private void writeBody(String contentType, String body) throws IOException {
        // Output must be enabled before getOutputStream is called; the stream is closed after
        // writing so that the request body is complete.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public URL getRequestUrl() {
        // Null until setupRequest has run.
        return connection != null ? connection.getURL() : null;
    }

    @Override
    public InputStream getData() throws IOException {
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            return connection.getInputStream();
        }
        String location = connection.getHeaderField("Location");
        // 302 / 100 is 3, so any status from 300 to 399 that has a Location header becomes a
        // redirect; one without Location falls through to the general ServerException.
        if (status / 100 == 3 && location != null) {
            throw new ServerRedirectException(status, location);
        }
        throw new ServerException(status, "HTTP error " + status + ": " + connection.getResponseMessage() + ".");
    }
}
