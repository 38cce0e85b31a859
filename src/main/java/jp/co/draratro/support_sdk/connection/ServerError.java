/*
 * Holds an error message that Gson reads from the "error" field of a JSON body.
 */
package jp.co.draratro.support_sdk.connection;

import com.google.gson.annotations.SerializedName;

public class ServerError {

    @SerializedName("error")
    private String error;

    @SuppressWarnings("unused")
    public String getError() {
        return error;
    }
}
