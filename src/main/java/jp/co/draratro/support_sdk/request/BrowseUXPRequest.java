/*
 * A stateless endpoint description, where every call returns the same POST method, the same path
 * and the BrowseUXPResponse class.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.BrowseUXPResponse;

/**
 * Request class for BrowseUXP API.
 */
public class BrowseUXPRequest implements Request<BrowseUXPResponse> {

    @Override
    public String getRequestMethod() {
        return POST;
    }

    @Override
    public String getRequestPath() {
        // Unlike the camel-case solution paths, this one is nested under a browse segment.
        return "/api/v1/browse/uxp";
    }

    @Override
    public Class<BrowseUXPResponse> getResponseClass() {
        return BrowseUXPResponse.class;
    }
}
