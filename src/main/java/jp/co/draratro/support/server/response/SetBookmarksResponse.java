/*
 * Gson maps the bookmarks, server_Maintaince and notificationCount keys onto the three fields; the
 * JSON key notificationCount feeds the messageCount field, so renaming either side breaks that
 * mapping.
 */
package jp.co.draratro.support.server.response;

import jp.co.draratro.support.server.request.data.SetBookmarksRequestData;

import com.google.gson.annotations.SerializedName;

/**
 * Class that parses response from SetBookmarks api.
 */
public class SetBookmarksResponse {
    @SerializedName("bookmarks")
    private SetBookmarksRequestData bookmarks;

    @SerializedName("server_Maintaince")
    private String serverMaintaince;

    @SerializedName("notificationCount")
    private MessageCount messageCount;

    /**
     * Fields are left null here and set only by Gson, since there are no setters.
     */
    public SetBookmarksResponse() {
    }

    public SetBookmarksRequestData getBookmarks() {
        return bookmarks;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }

    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
