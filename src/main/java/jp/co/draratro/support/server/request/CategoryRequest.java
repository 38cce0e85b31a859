/*
 * Describes the category lookup as a POST to a fixed path, paired with Categories as the response
 * class that the Request contract asks for.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.Categories;
import jp.co.draratro.support_sdk.request.Request;

public class CategoryRequest implements Request<Categories> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/getCategories";
    }

    @Override
    public Class<Categories> getResponseClass() {
        return Categories.class;
    }
}
