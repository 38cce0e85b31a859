/*
 * Holds a single title string that Gson reads from the title key, and moves between components as
 * one JSON string inside a Parcel.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class RecommendationResponse implements Parcelable {

    @SerializedName("title")
    private String title;

    public RecommendationResponse(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one string only; createFromParcel reads exactly one string back, so an extra
        // write here would shift every later read from the same Parcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<RecommendationResponse> CREATOR = new Parcelable.Creator<RecommendationResponse>() {
        public RecommendationResponse createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), RecommendationResponse.class);
        }

        public RecommendationResponse[] newArray(int size) {
            return new RecommendationResponse[size];
        }
    };
}
