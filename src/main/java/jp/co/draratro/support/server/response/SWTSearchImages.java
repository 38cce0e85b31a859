package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Holds only the desktop entry. With no setter, desktop is fixed at construction.
 */
public class SWTSearchImages implements Parcelable {
    @b_2("desktop")
    private SWTSearchImagesDeskTop desktop;

    public SWTSearchImages(SWTSearchImagesDeskTop desktop) {
        this.desktop = desktop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * May return null, and SWTSearch.getImgUrl checks for that before going further.
     */
    public SWTSearchImagesDeskTop getDesktop() {
        return desktop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new h().h(this));
    }

    public static final Parcelable.Creator<SWTSearchImages> CREATOR = new Parcelable.Creator<SWTSearchImages>() {
        public SWTSearchImages createFromParcel(Parcel in) {
            return (SWTSearchImages) new h().c(SWTSearchImages.class, in.readString());
        }

        public SWTSearchImages[] newArray(int size) {
            return new SWTSearchImages[size];
        }
    };
}
