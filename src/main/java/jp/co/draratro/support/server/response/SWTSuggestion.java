/*
 * Holds one suggestion's name, url and imageUrl, mapped by Gson from keys of the same names, and
 * parcels itself as one JSON string.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSuggestion implements Parcelable {
    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * imageUrl is not a parameter, so an object built here reports null from getImageUrl; only
     * Gson parsing sets it.
     */
    public SWTSuggestion(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null imageUrl is left out of the JSON and so stays null after the round trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSuggestion> CREATOR = new Parcelable.Creator<SWTSuggestion>() {
        public SWTSuggestion createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTSuggestion.class);
        }

        public SWTSuggestion[] newArray(int size) {
            return new SWTSuggestion[size];
        }
    };
}
