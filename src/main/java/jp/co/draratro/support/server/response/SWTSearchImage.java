/*
 * Pairs an altText string with a nested SWTSearchImages object, mapped from the altText and images
 * keys, and forms the middle link that SWTSearch walks to reach a desktop image URL.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSearchImage implements Parcelable {
    @SerializedName("altText")
    private String altText;

    @SerializedName("images")
    private SWTSearchImages images;

    /**
     * Leaves images null; SWTSearch.setImgUrl uses this form and then calls setImages, so
     * getImgUrl sees a full chain only after both steps.
     */
    public SWTSearchImage(String altText) {
        this.altText = altText;
    }

    public SWTSearchImage(String altText, SWTSearchImages images) {
        this.altText = altText;
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAltText() {
        return altText;
    }

    public SWTSearchImages getImages() {
        return images;
    }

    public void setImages(SWTSearchImages images) {
        this.images = images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested images are written into the same JSON string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSearchImage> CREATOR = new Parcelable.Creator<SWTSearchImage>() {
        public SWTSearchImage createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SWTSearchImage.class);
        }

        public SWTSearchImage[] newArray(int size) {
            return new SWTSearchImage[size];
        }
    };
}
