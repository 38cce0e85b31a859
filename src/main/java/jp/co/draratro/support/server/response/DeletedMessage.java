package jp.co.draratro.support.server.response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the list of message ids found under the JSON key ids of a delete reply.
 */
public class DeletedMessage {

    @SerializedName("ids")
    private List<Integer> ids;


    public List<Integer> getIds() {
        return ids;
    }
}
