/*
 * Wraps the suggestions list, read by Gson from the suggestions key, and parcels the whole list as
 * one JSON string so each SWTSuggestion inside travels with it.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSuggestions implements Parcelable {

    @SerializedName("suggestions")
    private List<SWTSuggestion> suggestions;

    public SWTSuggestions(List<SWTSuggestion> suggestions) {
        this.suggestions = suggestions;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the held list itself, or null if the JSON lacked the key.
     */
    public List<SWTSuggestion> getSuggestions() {
        return suggestions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSuggestions> CREATOR = new Parcelable.Creator<SWTSuggestions>() {
        public SWTSuggestions createFromParcel(Parcel in) {
            // Gson uses the declared List<SWTSuggestion> type to rebuild each element.
            return new Gson().fromJson(in.readString(), SWTSuggestions.class);
        }

        public SWTSuggestions[] newArray(int size) {
            return new SWTSuggestions[size];
        }
    };
}
