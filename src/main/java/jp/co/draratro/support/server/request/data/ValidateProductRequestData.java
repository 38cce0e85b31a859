package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import l6.b_2;

public class ValidateProductRequestData extends BaseRequestData {

    @b_2("model")
    private final String model;


    /**
     * model is kept as given, and a null is not replaced here.
     */
    public ValidateProductRequestData(final String model) {
        super("product");
        this.model = model;
    }
}
