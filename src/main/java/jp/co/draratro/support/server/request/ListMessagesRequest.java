/*
 * Describes the notification listing call as a POST to a fixed path, paired with
 * ListMessagesResponse as the response class that the Request contract asks for.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.ListMessagesResponse;
import jp.co.draratro.support_sdk.request.Request;

public class ListMessagesRequest implements Request<ListMessagesResponse> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/listNotifications";
    }

    @Override
    public Class<ListMessagesResponse> getResponseClass() {
        return ListMessagesResponse.class;
    }

}
