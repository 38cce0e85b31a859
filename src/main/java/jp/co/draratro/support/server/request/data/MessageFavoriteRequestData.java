/*
 * Carries a list of message ids together with one favorite value that applies to all of them,
 * gathered by the Builder and written under the keys ids and favorite.
 */
package jp.co.draratro.support.server.request.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class MessageFavoriteRequestData extends BaseRequestData {

    public static class Builder implements DataBuilder<MessageFavoriteRequestData> {

        /**
         * Stays 0 unless setFavorite is called, and any int is accepted as is.
         */
        private int favorite = 0;
        private final List<Integer> ids = new ArrayList<>();


        public Builder addMessageId(Integer messageId) {
            ids.add(messageId);
            return this;
        }


        public Builder setFavorite(int favorite) {
            this.favorite = favorite;
            return this;
        }


        @Override
        public MessageFavoriteRequestData build() {
            return new MessageFavoriteRequestData(ids, favorite);
        }
    }

    @SerializedName("ids")
    private final List<Integer> ids;

    @SerializedName("favorite")
    private int favorite;

    private MessageFavoriteRequestData(List<Integer> messageIds, int favorite) {
        super("message");

        // Copied, so later addMessageId calls on a reused Builder leave this object unchanged.
        ids = new ArrayList<>(messageIds);
        this.favorite = favorite;
    }
}
