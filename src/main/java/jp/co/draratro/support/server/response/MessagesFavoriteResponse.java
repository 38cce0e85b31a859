/*
 * Maps a favorite reply: the affected ids under the key message and a server maintenance string
 * under server_Maintaince.
 */
package jp.co.draratro.support.server.response;

import com.google.gson.annotations.SerializedName;

public class MessagesFavoriteResponse {

    @SerializedName("message")
    private FavoriteMessage message;

    @SerializedName("server_Maintaince")
    private String serverMaintaince;


    public FavoriteMessage getMessage() {
        return message;
    }


    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
