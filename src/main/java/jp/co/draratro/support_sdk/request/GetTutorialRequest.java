/*
 * A constant-only endpoint description for the tutorial call, which sends a POST to a fixed path
 * and declares GetTutorialResponse as its response class.
 */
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

    @Override
    public String getRequestPath() {
        return "/api/v1/getTutorial";
    }

    @Override
    public Class<GetTutorialResponse> getResponseClass() {
        return GetTutorialResponse.class;
    }
}
