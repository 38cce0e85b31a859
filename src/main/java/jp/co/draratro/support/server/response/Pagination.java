/*
 * Holds paging counters that Gson maps to and from the keys start, count, num_of_records and
 * unread_records; a key absent from the JSON leaves its int field at 0 rather than null.
 */
package jp.co.draratro.support.server.response;

import com.google.gson.annotations.SerializedName;

public class Pagination {

    @SerializedName("start")
    private int start;

    @SerializedName("count")
    private int count;

    @SerializedName("num_of_records")
    private int numOfRecords;

    @SerializedName("unread_records")
    private int unreadRecordCount;

    public Pagination(int start, int count, int numOfRecords, int unreadRecordCount) {
        this.start = start;
        this.count = count;
        this.numOfRecords = numOfRecords;
        this.unreadRecordCount = unreadRecordCount;
    }

    public int getCount() {
        return count;
    }

    public int getNumOfRecords() {
        return numOfRecords;
    }

    public int getStart() {
        return start;
    }

    public int getUnreadRecordCount() {
        return unreadRecordCount;
    }

    /**
     * Only the unread count can change after construction or parsing; the other three counters are
     * read-only.
     */
    public void setUnreadRecordCount(int unreadRecordCount) {
        this.unreadRecordCount = unreadRecordCount;
    }
}
