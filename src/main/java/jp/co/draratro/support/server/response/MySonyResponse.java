package jp.co.draratro.support.server.response;

import java.util.List;

import l6.b_2;

public class MySonyResponse {

    @b_2("status")
    private int status;

    @b_2("products")
    private List<MySonyProduct> products;

    public MySonyResponse() {
    }

    /**
     * Returns the held list itself, not a copy. It stays null unless something assigns it.
     */
    public List<MySonyProduct> getProducts() {
        return products;
    }

    public int getStatus() {
        return status;
    }
}
