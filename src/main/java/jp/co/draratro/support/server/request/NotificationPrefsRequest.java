/*
 * Describes the notification preference update as a POST to a fixed path, paired with
 * NotificationPrefsResponse as the response class that the Request contract asks for.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.NotificationPrefsResponse;
import jp.co.draratro.support_sdk.request.Request;

public class NotificationPrefsRequest implements Request<NotificationPrefsResponse> {

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath(){
        return "/api/v1/setNotificationPrefs";
    }

    @Override
    public Class<NotificationPrefsResponse> getResponseClass() {
        return NotificationPrefsResponse.class;
    }
}
