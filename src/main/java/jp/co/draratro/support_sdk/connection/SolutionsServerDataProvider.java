/*
 * Performs one blocking request to the server through a Connector. get calls setupRequest first,
 * then for POST requests writes a body as JSON or as form fields according to the server's request
 * format. It then reads the response with getData and hands it to the RequestProcessor for
 * parsing. In both body formats the partner info is placed ahead of the per-request data, and the
 * response stream is closed in the finally block.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.BaseRequestData;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

public class SolutionsServerDataProvider<T> implements DataProvider<T> {

    private final Connector connector;
    private final Server server;
    private final PartnerInfo partnerInfo;
    private final RequestProcessor<T> requestProcessor;

    public SolutionsServerDataProvider(
            final Server server,
            final PartnerInfo partnerInfo,
            final Connector connector,
            final RequestProcessor<T> requestProcessor) {

        this.server = server;
        this.partnerInfo = partnerInfo;
        this.requestProcessor = requestProcessor;
        this.connector = connector;
    }

    @Override
    public T get(final Request<T> request, final RequestData... requestData)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {

        InputStream is = null;
        try {
            connector.setupRequest(server, request);

            Logger.debug("Request URL: %s", connector.getRequestUrl());

            // Only POST requests get a body; other methods go straight to reading the response.
            if (request.getRequestMethod().equals("POST")) {
                switch (server.getRequestFormat()) {
                    case JSON:
                        String json = getRequestJson(requestData);
                        connector.setRequestJson(json);
                        logRequestJson(json);
                        break;
                    case FIELDS:
                        HashMap<String, String> requestProperties = getRequestProperties(requestData);
                        connector.setRequestFields(requestProperties);
                        logRequestFields(requestProperties);
                        break;
                    default:
                        // Any request format other than the two handled ones is rejected before
                        // data is requested.
                        throw new IllegalStateException("Invalid server request format.");
                }

            }
            is = connector.getData();

            // Parse and return response
            return requestProcessor.process(request, is);
        } finally {
            // Close failures are swallowed so they cannot replace the parsed result or an
            // exception already thrown.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public String getRequestJson(RequestData... requestDatas) {
        // With no data elements the body is "{}" and partner info is left out, even when it is
        // set.
        if (requestDatas.length == 0) {
            return "{}";
        }

        final StringBuilder builder = new StringBuilder("{");
        boolean needComma = false;

        if (partnerInfo != null) {
            needComma = true;
            builder.append("\"" + partnerInfo.getJsonKey() + "\":" + partnerInfo.toJson());
        }

        for (RequestData requestData : requestDatas) {
            final String key = requestData.getJsonKey();
            final String value = requestData.toJson();
            // A comma goes before every field except the first, whether that first field is the
            // partner info or a data element.
            if (needComma) {
                builder.append(",");
            } else {
                needComma = true;
            }

            // A data element without a key replaces the whole request body
            if (key == null || "".equals(key)) {
                // Everything collected so far is discarded, partner info included, and later
                // elements are ignored. For example, a keyed element followed by a keyless one
                // with value [1] yields just [1].
                builder.delete(0, builder.length());
                builder.append(value);
                return builder.toString();
            }

            // The value from toJson is inserted exactly as returned, with no quoting or escaping.
            // For example, key "a" with value 1 adds "a":1.
            builder.append("\"" + key + "\":" + value);
        }

        builder.append("}");

        // With partner key p whose toJson is {"x":2} and one element a=1, the result is
        // {"p":{"x":2},"a":1}.
        return builder.toString();
    }

    public HashMap<String, String> getRequestProperties(RequestData... requestData) {
        HashMap<String, String> result = new HashMap<>();

        Map<String, String> partnerKeyValuePairs = new HashMap<>();

        // Partner pairs are copied first, so a data element with the same key overwrites the
        // partner value, and among data elements a later one wins.
        if (partnerInfo != null) {
            partnerKeyValuePairs = partnerInfo.toKvp();
        }

        for (String key : partnerKeyValuePairs.keySet()) {
            result.put(key, partnerKeyValuePairs.get(key));
        }

        for (RequestData data : requestData) {
            for (Map.Entry<String, String> entry : data.toKvp().entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    public void logRequestFields(Map<String, String> fields) {
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (first) {
                first = false;
            } else {
                builder.append(",");
            }
            // Keys and values are put inside quotes as they are, with no escaping, and in HashMap
            // iteration order. The text goes only to the debug log.
            builder.append(String.format("\"%s\":\"%s\"", entry.getKey(), entry.getValue()));
        }
        builder.append("}");
        Logger.debug("Request Form Fields: " + builder.toString());
    }

    public void logRequestJson(String json) {
        Logger.debug("Request JSON: " + json);
    }
}
