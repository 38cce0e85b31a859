/*
 * Describes the browse-solutions endpoint as a fixed, stateless triple: the POST constant
 * inherited from Request, a slash-rooted path with no host, and BrowseSolutionsResponse.class.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;

/**
 * Request class for BrowseSolutions API.
 */
public class BrowseSolutionsRequest implements Request<BrowseSolutionsResponse> {

    @Override
    public String getRequestMethod() {
        return POST;
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/browseSolutions";
    }

    @Override
    public Class<BrowseSolutionsResponse> getResponseClass() {
        return BrowseSolutionsResponse.class;
    }
}
