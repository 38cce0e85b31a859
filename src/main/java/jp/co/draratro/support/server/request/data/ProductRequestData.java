/*
 * Holds the paging query for a product listing: start offset, page size, text filter and category
 * id, written under the keys in the annotations. The Builder gathers values, and build() passes
 * them to the constructor, which replaces missing strings.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class ProductRequestData extends BaseRequestData {

    /**
     * start and count default to 0 when their setters are never called.
     */
    public static class Builder implements DataBuilder<ProductRequestData> {

        private String categoryId;
        private int count;
        private String filter;
        private int start;


        public Builder categoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }


        public Builder count(int count) {
            this.count = count;
            return this;
        }


        public Builder filter(String filter) {
            this.filter = filter;
            return this;
        }


        public Builder start(int start) {
            this.start = start;
            return this;
        }


        @Override
        public ProductRequestData build() {
            return new ProductRequestData(start, count, categoryId, filter);
        }
    }


    @SerializedName("start")
    private final int start;

    @SerializedName("count")
    private final int count;

    @SerializedName("filter")
    private final String filter;

    @SerializedName("category_id")
    private final String categoryId;


    /**
     * A null filter or categoryId becomes an empty string, so new Builder().count(20).build()
     * yields start 0, count 20, filter "" and category_id "".
     */
    public ProductRequestData(final int start, final int count, final String categoryId, final String filter) {
        super("pagination");
        this.start = start;
        this.count = count;
        this.filter = filter == null ? "" : filter;
        this.categoryId = categoryId == null ? "" : categoryId;
    }
}
