/*
 * Gson maps a response's notificationPrefs object and server_Maintaince string onto these fields;
 * each stays null when its key is absent, so callers of the getters must expect null.
 */
package jp.co.draratro.support.server.response;

import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;

import com.google.gson.annotations.SerializedName;

public class NotificationPrefsResponse {

    @SerializedName("notificationPrefs")
    NotificationPrefsRequestData notificationPrefs;

    @SerializedName("server_Maintaince")
    private String serverMaintaince;

    public NotificationPrefsResponse() {
    }

    public NotificationPrefsRequestData getNotificationPrefs() {
        return notificationPrefs;
    }

    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
