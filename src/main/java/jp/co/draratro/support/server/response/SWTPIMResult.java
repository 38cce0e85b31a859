/*
 * Groups a title and region with a body list of SWTPIMResponse entries, as Gson maps them from the
 * title, region and body keys. Parcelling writes the whole tree as one JSON string, so the nested
 * entries travel inside it rather than through their own writeToParcel.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTPIMResult implements Parcelable {
    @SerializedName("title")
    private String title;

    @SerializedName("region")
    private String region;

    @SerializedName("body")
    private List<SWTPIMResponse> body;

    public SWTPIMResult(String title, String region, List<SWTPIMResponse> body) {
        this.title = title;
        this.region = region;
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SWTPIMResponse> getBody() {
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

    public static final Parcelable.Creator<SWTPIMResult> CREATOR = new Parcelable.Creator<SWTPIMResult>() {
        public SWTPIMResult createFromParcel(Parcel in) {
            // Gson rebuilds the body list and each SWTPIMResponse element from the nested JSON,
            // using the declared generic type of the field to know the element class.
            return new Gson().fromJson(in.readString(), SWTPIMResult.class);
        }

        public SWTPIMResult[] newArray(int size) {
            return new SWTPIMResult[size];
        }
    };
}
