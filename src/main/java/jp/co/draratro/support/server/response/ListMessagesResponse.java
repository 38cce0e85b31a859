package jp.co.draratro.support.server.response;

import java.util.List;

import jp.co.draratro.support.server.request.data.MessageFilter;

import l6.b_2;

public class ListMessagesResponse {

    @b_2("filter")
    private MessageFilter filter;

    @b_2("notifications")
    private List<Message> messages;

    @b_2("pagination")
    private Pagination pagination;

    /**
     * Keep the tag spelling exactly as written. The delete and favourite responses use the same
     * spelling.
     */
    @b_2("server_Maintaince")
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
