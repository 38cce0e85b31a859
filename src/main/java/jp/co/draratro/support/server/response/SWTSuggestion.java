package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

public class SWTSuggestion implements Parcelable {
    @b_2("name")
    private String name;

    @b_2("url")
    private String url;

    @b_2("imageUrl")
    private String imageUrl;

    /**
     * imageUrl is neither a constructor argument nor settable, so objects built here keep it null.
     */
    public SWTSuggestion(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null for any object made through the constructor.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Writes one string, and CREATOR reads exactly one back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new h().h(this));
    }

    public static final Parcelable.Creator<SWTSuggestion> CREATOR = new Parcelable.Creator<SWTSuggestion>() {
        public SWTSuggestion createFromParcel(Parcel in) {
            return (SWTSuggestion) new h().c(SWTSuggestion.class, in.readString());
        }

        public SWTSuggestion[] newArray(int size) {
            return new SWTSuggestion[size];
        }
    };
}
