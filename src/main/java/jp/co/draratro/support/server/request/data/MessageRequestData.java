/*
 * Builds the paging request for messages: the builder collects start, count and sort, and build
 * hands them to the constructor, whose fields Gson writes under the keys start, count and sort.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

/**
 * Paging request for the notifications, in the order the sort names.
 */
public class MessageRequestData extends BaseRequestData {

    public static class Builder implements DataBuilder<MessageRequestData> {

        /**
         * Values whose setter is never called keep the Java defaults, so count and start are 0 and
         * sort is null.
         */
        private int count;
        private String sort;
        private int start;


        public Builder count(int count) {
            this.count = count;
            return this;
        }


        public Builder sort(String sort) {
            this.sort = sort;
            return this;
        }


        public Builder start(int start) {
            this.start = start;
            return this;
        }


        @Override
        public MessageRequestData build() {
            return new MessageRequestData(start, count, sort);
        }
    }


    @SerializedName("start")
    private final int start;

    @SerializedName("count")
    private final int count;

    @SerializedName("sort")
    private final String sort;


    public MessageRequestData(final int start, final int count, final String sort) {
        // The base class always receives the fixed string "pagination"; each instance then carries
        // the three paging values unchanged.
        super("pagination");
        this.start = start;
        this.count = count;
        this.sort = sort;
    }
}
