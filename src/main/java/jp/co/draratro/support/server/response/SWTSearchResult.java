/*
 * Wraps a single SWTSearchResponse under the searchResponse key, giving Gson the outer object to
 * parse, and parcels the whole nested response as one JSON string.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSearchResult implements Parcelable {
    @SerializedName("searchResponse")
    private SWTSearchResponse searchResponse;

    public SWTSearchResult(SWTSearchResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null when the JSON lacks searchResponse, so callers must check it before reading results.
     */
    public SWTSearchResponse getSearchResponse() {
        return searchResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One write, matched by the one read in createFromParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSearchResult> CREATOR = new Parcelable.Creator<SWTSearchResult>() {
        public SWTSearchResult createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTSearchResult.class);
        }

        public SWTSearchResult[] newArray(int size) {
            return new SWTSearchResult[size];
        }
    };
}
