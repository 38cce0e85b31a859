/*
 * Maps a delete reply: the deleted ids under the key message and a server maintenance string under
 * server_Maintaince.
 */
package jp.co.draratro.support.server.response;

import com.google.gson.annotations.SerializedName;

public class MessagesDeleteResponse {

    @SerializedName("message")
    private DeletedMessage message;

    @SerializedName("server_Maintaince")
    private String serverMaintaince;


    public DeletedMessage getMessage() {
        return message;
    }


    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
