/*
 * Carries the message ids to delete under the JSON key ids, gathered one at a time through the
 * Builder.
 */
package jp.co.draratro.support.server.request.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class MessageDeleteRequestData extends BaseRequestData {

    public static class Builder implements DataBuilder<MessageDeleteRequestData> {

        /**
         * Keeps insertion order and duplicates, and nothing here rejects a null id.
         */
        private final List<Integer> ids = new ArrayList<>();


        public Builder addMessageId(Integer messageId) {
            ids.add(messageId);
            return this;
        }


        @Override
        public MessageDeleteRequestData build() {
            return new MessageDeleteRequestData(ids);
        }
    }

    @SerializedName("ids")
    private List<Integer> ids;


    private MessageDeleteRequestData(List<Integer> messageIds) {
        super("message");

        // Copies the list, so ids added to the Builder after build() do not change an object
        // already built.
        ids = new ArrayList<>(messageIds);
    }
}
