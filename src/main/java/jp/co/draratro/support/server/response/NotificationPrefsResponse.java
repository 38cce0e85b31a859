package jp.co.draratro.support.server.response;

import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;

import l6.b_2;

public class NotificationPrefsResponse {

    /**
     * Typed as the request data class, so a request and this response share one shape.
     */
    @b_2("notificationPrefs")
    NotificationPrefsRequestData notificationPrefs;

    @b_2("server_Maintaince")
    private String serverMaintaince;

    /**
     * Both fields stay null until assigned.
     */
    public NotificationPrefsResponse() {
    }

    public NotificationPrefsRequestData getNotificationPrefs() {
        return notificationPrefs;
    }

    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
