/*
 * Gson fills this from a response's status and products keys; with no setters, parsing is the only
 * way either field gets a value.
 */
package jp.co.draratro.support.server.response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MySonyResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("products")
    private List<MySonyProduct> products;

    public MySonyResponse() {
    }

    public List<MySonyProduct> getProducts() {
        return products;
    }

    public int getStatus() {
        return status;
    }
}
