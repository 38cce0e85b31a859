/*
 * Describes the message deletion call as a POST to a fixed path, paired with
 * MessagesDeleteResponse as the response class that the Request contract asks for.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.MessagesDeleteResponse;
import jp.co.draratro.support_sdk.request.Request;

public class MessagesDeleteRequest implements Request<MessagesDeleteResponse> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/deleteMessages";
    }

    @Override
    public Class<MessagesDeleteResponse> getResponseClass() {
        return MessagesDeleteResponse.class;
    }

}
