/*
 * Describes the favourites update as a POST to a fixed path, paired with MessagesFavoriteResponse
 * as the response class that the Request contract asks for, with no per-instance state.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.MessagesFavoriteResponse;
import jp.co.draratro.support_sdk.request.Request;

public class MessagesFavoriteRequest implements Request<MessagesFavoriteResponse> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/setFavorites";
    }

    @Override
    public Class<MessagesFavoriteResponse> getResponseClass() {
        return MessagesFavoriteResponse.class;
    }

}
