/*
 * Sends one model string under the key model; the constructor stores it with no null check.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class ValidateProductRequestData extends BaseRequestData {

    @SerializedName("model")
    private final String model;


    public ValidateProductRequestData(final String model) {
        super("product");
        this.model = model;
    }
}
