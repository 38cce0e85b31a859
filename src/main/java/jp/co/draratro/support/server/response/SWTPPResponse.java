/*
 * Holds the tier and content strings of one SWTPPResult body entry, read by Gson from keys of the
 * same names.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTPPResponse implements Parcelable {
    @SerializedName("tier")
    private String tier;

    @SerializedName("content")
    private String content;

    /**
     * Builds an entry in code; Gson parsing and CREATOR bypass this constructor because the class
     * has no no-argument one.
     */
    public SWTPPResponse(String tier, String content) {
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
        // Serializes both fields into a single string that createFromParcel parses back, so
        // nothing else may be written here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTPPResponse> CREATOR = new Parcelable.Creator<SWTPPResponse>() {
        public SWTPPResponse createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTPPResponse.class);
        }

        public SWTPPResponse[] newArray(int size) {
            return new SWTPPResponse[size];
        }
    };
}
