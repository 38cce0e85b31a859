/*
 * Describes one search hit: type, title, url, component, a nested image, display names and the
 * knownAs, purchaseDate, registered and bookmarked strings, mapped by Gson to keys of the same
 * names. The image URL lives three levels down, so getImgUrl walks SWTSearchImage, SWTSearchImages
 * and SWTSearchImagesDeskTop, and setImgUrl builds that chain anew. Like its nested types, it
 * parcels itself as one JSON string that carries the whole image chain with it.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SWTSearch implements Parcelable {
    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("component")
    private String component;

    @SerializedName("image")
    private SWTSearchImage image;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("modelDisplayName")
    private String modelDisplayName;

    @SerializedName("knownAs")
    private String knownAs;

    @SerializedName("purchaseDate")
    private String purchaseDate;

    @SerializedName("registered")
    private String registered;

    @SerializedName("bookmarked")
    private String bookmarked;

    public String getModelDisplayName() {
        return modelDisplayName;
    }

    public void setModelDisplayName(String modelDisplayName) {
        this.modelDisplayName = modelDisplayName;
    }

    public String getKnownAs() {
        return knownAs;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public String getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(String bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Sets the six core fields; modelDisplayName, knownAs, purchaseDate, registered and bookmarked
     * stay null until Gson parsing or, for all but knownAs, a setter fills them.
     */
    public SWTSearch(String type, String title, String url, String component, SWTSearchImage image, String displayName) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.component = component;
        this.image = image;
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public SWTSearchImage getImage() {
        return image;
    }

    /**
     * Returns null as soon as any level of the chain is missing, so a hit with no image, an image
     * with no images, or images with no desktop entry all yield null instead of throwing.
     */
    public String getImgUrl() {
        SWTSearchImage swtSearchImage = getImage();
        if(swtSearchImage == null ) return null;
        SWTSearchImages swtSearchImages = swtSearchImage.getImages();
        if(swtSearchImages == null) return null;
        SWTSearchImagesDeskTop swtSearchImagesDeskTop = swtSearchImages.getDesktop();
        if(swtSearchImagesDeskTop == null) return null;
        return swtSearchImagesDeskTop.getExternalUrl();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the whole image with a fresh chain whose altText is the empty string, so any
     * earlier altText and other image data are dropped.
     */
    public void setImgUrl(String imgUrl) {
        SWTSearchImages swtSearchImages;
        SWTSearchImagesDeskTop swtSearchImagesDeskTop;

        swtSearchImagesDeskTop = new SWTSearchImagesDeskTop(imgUrl);
        swtSearchImages = new SWTSearchImages(swtSearchImagesDeskTop);
        image = new SWTSearchImage("");

        image.setImages(swtSearchImages);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<SWTSearch> CREATOR = new Parcelable.Creator<SWTSearch>() {
        public SWTSearch createFromParcel(Parcel in) {
            // Gson rebuilds the nested image chain from the JSON as well, so getImgUrl still
            // reaches the URL on the parcelled copy.
            return new Gson().fromJson(in.readString(), SWTSearch.class);
        }

        public SWTSearch[] newArray(int size) {
            return new SWTSearch[size];
        }
    };

}
