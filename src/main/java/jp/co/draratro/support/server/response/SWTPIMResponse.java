/*
 * Holds the tier and content strings of one SWTPIMResult body entry, mapped by Gson from keys of
 * the same names, and parcels itself as one JSON string.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTPIMResponse implements Parcelable {
    @SerializedName("tier")
    private String tier;

    @SerializedName("content")
    private String content;

    public SWTPIMResponse(String tier, String content, Integer count, String query, List<SWTSearch> results, List<SWTSearch> bestMatches) {
        this.tier = tier;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getTier() {
        return tier;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes both fields into the string, leaving out any that is null, so a null field
        // comes back null after the round trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTPIMResponse> CREATOR = new Parcelable.Creator<SWTPIMResponse>() {
        public SWTPIMResponse createFromParcel(Parcel in) {
            // Gson builds the object without calling the constructor, filling tier and content
            // straight from the JSON keys.
            return new Gson().fromJson(in.readString(), SWTPIMResponse.class);
        }

        public SWTPIMResponse[] newArray(int size) {
            return new SWTPIMResponse[size];
        }
    };
}
