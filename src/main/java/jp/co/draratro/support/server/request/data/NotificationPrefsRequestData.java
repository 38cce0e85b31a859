/*
 * Sends a notification level and a token under the keys level and token. Unlike most of the other
 * request objects it stays mutable after build() through its setters, and its public constructor
 * lets callers skip the Builder.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class NotificationPrefsRequestData extends BaseRequestData {

    /**
     * Neither value gets a default, so an unset level or token stays null in the built object.
     */
    public static class Builder implements DataBuilder<NotificationPrefsRequestData> {

        private NotificationLevel level;
        private String token;

        public Builder level(final NotificationLevel level) {
            this.level = level;
            return this;
        }

        public Builder token(final String token) {
            this.token = token;
            return this;
        }

        @Override public NotificationPrefsRequestData build() {
            return new NotificationPrefsRequestData(level, token);
        }
    }

    @SerializedName("level")
    private NotificationLevel level;

    @SerializedName("token")
    private String token;

    public NotificationPrefsRequestData(final NotificationLevel level, final String token) {
        super("notificationPrefs");
        this.level = level;
        this.token = token;
    }

    public NotificationLevel getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public void setLevel(final NotificationLevel level) {
        this.level = level;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    /**
     * With Gson's default enum handling, each level is written as its constant name, such as
     * CRITICAL_ONLY.
     */
    public enum NotificationLevel {
        ALL, CRITICAL_ONLY, OFF
    }
}
