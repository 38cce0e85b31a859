/*
 * Extends the paging counters with category_id and filter strings; the constructor hands the four
 * counters to Pagination first, and Gson fills the fields of both classes from one JSON object.
 */
package jp.co.draratro.support.server.response;

import com.google.gson.annotations.SerializedName;

public class ProductAndCategoryPagination extends Pagination {

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("filter")
    private String filter;

    public ProductAndCategoryPagination(int start, int count, int numOfRecords, int
            unreadRecordCount, String categoryId, String filter) {
        super(start, count, numOfRecords, unreadRecordCount);
        this.categoryId = categoryId;
        this.filter = filter;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFilter() {
        return filter;
    }
}
