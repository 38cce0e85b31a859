package jp.co.draratro.support.server.response;

import java.util.List;

import l6.b_2;

public class DeletedMessage {

    @b_2("ids")
    private List<Integer> ids;


    /**
     * Returns the list itself, not a copy, and nothing here sets it.
     */
    public List<Integer> getIds() {
        return ids;
    }
}
