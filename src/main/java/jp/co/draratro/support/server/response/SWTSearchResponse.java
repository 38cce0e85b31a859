/*
 * Holds one page of search output: start, count and end positions, the query text, and two
 * SWTSearch lists, results and bestMatches, mapped by Gson from keys of the same names. The
 * positions are boxed Integers, so a key missing from the JSON reads back as null rather than 0.
 * It parcels itself, lists and nested images included, as one JSON string.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSearchResponse implements Parcelable {
    @SerializedName("start")
    private Integer start;

    @SerializedName("count")
    private Integer count;

    @SerializedName("end")
    private Integer end;

    @SerializedName("query")
    private String query;

    @SerializedName("results")
    private List<SWTSearch> results;

    @SerializedName("bestMatches")
    private List<SWTSearch> bestMatches;


    public SWTSearchResponse(Integer start, Integer count, Integer end, String query, List<SWTSearch> results, List<SWTSearch> bestMatches) {
        this.start = start;
        this.count = count;
        this.end = end;
        this.query = query;
        this.results = results;
        this.bestMatches = bestMatches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SWTSearch> getBestMatches() {
        return bestMatches;
    }

    /**
     * May be null; unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    public Integer getEnd() {
        return end;
    }

    public String getQuery() {
        return query;
    }

    public List<SWTSearch> getResults() {
        return results;
    }

    public Integer getStart() {
        return start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSearchResponse> CREATOR = new Parcelable.Creator<SWTSearchResponse>() {
        public SWTSearchResponse createFromParcel(Parcel in) {
            // Rebuilds both lists, with each SWTSearch element and its image chain, from the
            // nested JSON.
            return new Gson().fromJson(in.readString(), SWTSearchResponse.class);
        }

        public SWTSearchResponse[] newArray(int size) {
            return new SWTSearchResponse[size];
        }
    };
}
