/*
 * Wraps one images value and parcels it as a single Gson JSON string, so the parcel layout is one
 * string out and the same one string back in.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

class PrimaryShot implements Parcelable {

    @SerializedName("images")
    Image images;

    public Image getImages() {
        return images;
    }

    public void setImages(Image images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The JSON is parsed into a temporary PrimaryShot and only its images field is copied across,
     * so any field added to this class must also be copied here or it is lost on the way back.
     */
    public PrimaryShot(Parcel source) {
        // Reads back the one string writeToParcel wrote.
        this.images = new Gson().fromJson(source.readString(), PrimaryShot.class).images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<PrimaryShot> CREATOR = new Parcelable.Creator<PrimaryShot>() {
        public PrimaryShot createFromParcel(Parcel in) {
            return new PrimaryShot(in);
        }

        public PrimaryShot[] newArray(int size) {
            return new PrimaryShot[size];
        }
    };
}
