package jp.co.draratro.support_sdk.request.data;

import java.util.Map;

/**
 * Wraps client data sent to the server via a Request.
 */
public interface RequestData {
    /**
     * @return The root level key that will be used for this (de)serialized object in JSON.
     */
    String getJsonKey();

    /**
     * @return A JSON string representation of this object.
     */
    String toJson();

    /**
     * @return A key-value map of the request fields of this object.
     */
    Map<String, String> toKvp();
}
