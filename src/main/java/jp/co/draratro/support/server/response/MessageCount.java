/*
 * Holds three message counts and passes them between components through a Parcel by turning the
 * whole object into one JSON string with Gson, which CREATOR parses back into a new object.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Message counts for the bookmarked models: all, unread, and new since the last count. Parcels
 * itself as one JSON string, like the other response classes.
 */
public class MessageCount implements Parcelable {

    /**
     * These keys name the JSON fields, in the parcelled string as well, so renaming one changes
     * what an older parcel would hold.
     */
    @SerializedName("total")
    private int totalMessageCount;
    @SerializedName("unread")
    private int unreadMessageCount;
    @SerializedName("new")
    private int newMessageCount;

    public MessageCount(int totalMessageCount, int unreadMessageCount, int newMessageCount) {
        this.totalMessageCount = totalMessageCount;
        this.unreadMessageCount = unreadMessageCount;
        this.newMessageCount = newMessageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, counts 10, 3 and 1 are written as one string holding "total":10, "unread":3
        // and "new":1, and createFromParcel must read back exactly that one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<MessageCount> CREATOR = new Parcelable.Creator<MessageCount>() {
        public MessageCount createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MessageCount.class);
        }

        public MessageCount[] newArray(int size) {
            return new MessageCount[size];
        }
    };
}
