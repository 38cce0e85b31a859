/*
 * Describes product validation as a POST to a fixed path, paired with ValidateProduct as the
 * response class, and carries no per-instance fields.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.ValidateProduct;
import jp.co.draratro.support_sdk.request.Request;

public class ValidateProductRequest implements Request<ValidateProduct> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/validateProduct";
    }

    @Override
    public Class<ValidateProduct> getResponseClass() {
        return ValidateProduct.class;
    }
}
