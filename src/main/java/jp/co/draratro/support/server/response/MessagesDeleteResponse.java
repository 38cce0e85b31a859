package jp.co.draratro.support.server.response;

import l6.b_2;

public class MessagesDeleteResponse {

    @b_2("message")
    private DeletedMessage message;

    /**
     * Uses the same tag spelling as ListMessagesResponse, so keep it as written.
     */
    @b_2("server_Maintaince")
    private String serverMaintaince;


    public DeletedMessage getMessage() {
        return message;
    }


    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
