/*
 * Maps a message list reply: the message entries from the key notifications, the filter echoed
 * back, pagination data and a server maintenance string. Gson fills all four fields, and a key
 * missing from the reply leaves its field null.
 */
package jp.co.draratro.support.server.response;

import java.util.List;

import jp.co.draratro.support.server.request.data.MessageFilter;

import com.google.gson.annotations.SerializedName;

public class ListMessagesResponse {

    @SerializedName("filter")
    private MessageFilter filter;

    @SerializedName("notifications")
    private List<Message> messages;

    @SerializedName("pagination")
    private Pagination pagination;

    @SerializedName("server_Maintaince")
    private String serverMaintaince;


    public MessageFilter getFilter() {
        return filter;
    }


    public List<Message> getMessages() {
        return messages;
    }


    public Pagination getPagination() {
        return pagination;
    }


    public String getServerMaintaince() {
        return serverMaintaince;
    }
}
