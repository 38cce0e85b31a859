/*
 * Groups a title and region with a body list of SWTPPResponse entries, read by Gson from the
 * title, region and body keys. Parcelling writes the whole tree as one JSON string, so each nested
 * entry travels inside it instead of through its own writeToParcel.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTPPResult implements Parcelable {
    @SerializedName("title")
    private String title;

    @SerializedName("region")
    private String region;

    @SerializedName("body")
    private List<SWTPPResponse> body;

    public SWTPPResult(String title, String region, List<SWTPPResponse> body) {
        this.title = title;
        this.region = region;
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SWTPPResponse> getBody() {
        // Returns the list held by this object itself, so changes made through it show up in later
        // writeToParcel output.
        return body;
    }

    public String getRegion() {
        return region;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTPPResult> CREATOR = new Parcelable.Creator<SWTPPResult>() {
        public SWTPPResult createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTPPResult.class);
        }

        public SWTPPResult[] newArray(int size) {
            return new SWTPPResult[size];
        }
    };
}
