package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.GetTutorialResponse;

/**
 * Request class for GetTutorial API.
 */
public class GetTutorialRequest implements Request<GetTutorialResponse> {

    @Override
    public String getRequestMethod() {
        return POST;
    }

    /**
     * This returns the same path as BrowseSolutionsRequest. Only the response class tells the two
     * requests apart.
     */
    @Override
    public String getRequestPath() {
        return "/api/v1/browseSolutions";
    }

    @Override
    public Class<GetTutorialResponse> getResponseClass() {
        return GetTutorialResponse.class;
    }
}
