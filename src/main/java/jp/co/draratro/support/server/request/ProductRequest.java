/*
 * Describes the product list call as a POST to a fixed path, paired with Products as the response
 * class, with an explicit no-argument constructor.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.Products;
import jp.co.draratro.support_sdk.request.Request;

public class ProductRequest implements Request<Products> {

    public ProductRequest() {
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/getProducts";
    }

    @Override
    public Class<Products> getResponseClass() {
        return Products.class;
    }
}
