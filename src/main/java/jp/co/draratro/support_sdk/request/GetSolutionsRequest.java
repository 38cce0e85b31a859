/*
 * A fixed description of the get-solutions endpoint that holds no fields and has nothing to
 * configure.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.GetSolutionsResponse;

/**
 * Request class for GetSolutions API.
 */
public class GetSolutionsRequest implements Request<GetSolutionsResponse> {
    @Override
    public String getRequestMethod() {
        // It uses POST, not the GET constant that the method name might suggest.
        return POST;
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/getSolutions";
    }

    @Override
    public Class<GetSolutionsResponse> getResponseClass() {
        return GetSolutionsResponse.class;
    }
}
