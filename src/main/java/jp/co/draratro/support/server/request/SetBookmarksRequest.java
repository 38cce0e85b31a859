/*
 * Describes the bookmark update as a POST to a fixed path, paired with SetBookmarksResponse as the
 * response class that the Request contract asks for.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support_sdk.request.Request;

public class SetBookmarksRequest implements Request<SetBookmarksResponse> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/setBookmarks";
    }

    @Override
    public Class<SetBookmarksResponse> getResponseClass() {
        return SetBookmarksResponse.class;
    }
}
