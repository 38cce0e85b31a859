/*
 * Wraps a single message id that is written and read under the JSON key notification_id; it is
 * built for requests and also filled by Gson as the filter field of ListMessagesResponse.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class MessageFilter extends BaseRequestData {

    public static class Builder implements DataBuilder<MessageFilter> {

        private String messageId;


        public Builder messageId(String messageId) {
            this.messageId = messageId;
            return this;
        }


        @Override
        public MessageFilter build() {
            return new MessageFilter(messageId);
        }
    }


    /**
     * The JSON key differs from the field name, so renaming the field must keep notification_id in
     * the annotation.
     */
    @SerializedName("notification_id")
    private final String messageId;


    public String getMessageId() {
        return messageId;
    }


    private MessageFilter(String messageId) {
        super("filter");
        this.messageId = messageId;
    }

}
