/*
 * Holds only the desktop entry of an image set, under the desktop key, and is the link
 * SWTSearch.getImgUrl reads before asking that entry for its external URL.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSearchImages implements Parcelable {
    @SerializedName("desktop")
    private SWTSearchImagesDeskTop desktop;

    /**
     * With no setter, the desktop entry can be set only here or by Gson parsing;
     * SWTSearch.setImgUrl therefore builds a new SWTSearchImages rather than changing one.
     */
    public SWTSearchImages(SWTSearchImagesDeskTop desktop) {
        this.desktop = desktop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SWTSearchImagesDeskTop getDesktop() {
        return desktop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSearchImages> CREATOR = new Parcelable.Creator<SWTSearchImages>() {
        public SWTSearchImages createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTSearchImages.class);
        }

        public SWTSearchImages[] newArray(int size) {
            return new SWTSearchImages[size];
        }
    };
}
