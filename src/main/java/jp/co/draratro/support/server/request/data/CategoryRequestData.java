/*
 * Holds the paging query for a category listing: start offset, page size, text filter, category id
 * and parent id, each written under the JSON key in its annotation. The nested Builder collects
 * values in any order, and build() hands them to the constructor, which is where defaults are
 * filled in, so strings left unset never stay null.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class CategoryRequestData extends BaseRequestData {

    /**
     * Parent id the constructor falls back to when none is given.
     */
    public static final String ROOT_PARENT = "40000";


    /**
     * start and count are plain ints, so they stay 0 when their setters are never called.
     */
    public static class Builder implements DataBuilder<CategoryRequestData> {

        private String categoryId;
        private int count;
        private String filter;
        private String parentId;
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


        public Builder parentId(String parentId) {
            this.parentId = parentId;
            return this;
        }


        public Builder start(int start) {
            this.start = start;
            return this;
        }


        @Override
        public CategoryRequestData build() {
            return new CategoryRequestData(start, count, categoryId, parentId, filter);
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

    @SerializedName("parent_id")
    private final String parentId;


    /**
     * Null filter and categoryId become empty strings, and a null parentId becomes ROOT_PARENT;
     * for example new Builder().categoryId("12").build() yields start 0, count 0, filter "",
     * category_id "12" and parent_id ROOT_PARENT.
     */
    public CategoryRequestData(final int start, final int count, final String categoryId, final String parentId,
            final String filter) {
        super("pagination");
        this.start = start;
        this.count = count;
        this.filter = filter == null ? "" : filter;
        this.categoryId = categoryId == null ? "" : categoryId;
        this.parentId = parentId == null ? ROOT_PARENT : parentId;
    }
}
