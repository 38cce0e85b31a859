/*
 * Describes one product with display name, model, description, redirect URL and three image paths,
 * mapped by Gson to the snake_case keys in the annotations. All seven fields ride together in the
 * one JSON string written to a Parcel.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Product implements Parcelable {

    @SerializedName("display_name")
    private String displayName;
    @SerializedName("model")
    private String model;
    @SerializedName("model_description")
    private String description;
    @SerializedName("redirect_url")
    private String redirectUrl;
    /**
     * The x1, x2 and x3 image paths map to small, medium and large, in that order.
     */
    @SerializedName("image_path_x1")
    private String imageSmall;
    @SerializedName("image_path_x2")
    private String imageMedium;
    @SerializedName("image_path_x3")
    private String imageLarge;

    /**
     * Used for objects built in code; Gson parsing and CREATOR do not call it, since the class has
     * no no-argument constructor, so any default set here would not apply to parsed objects.
     */
    public Product(String displayName, String model, String description, String redirectUrl, String
            imageSmall, String imageMedium, String imageLarge) {
        this.displayName = displayName;
        this.model = model;
        this.description = description;
        this.redirectUrl = redirectUrl;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getModel() {
        return model;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Writes a single string. CREATOR reads one string back, so nothing else may be
     * written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            // Gson's default settings leave null fields out of the JSON, so a field that was null
            // when written comes back null here.
            return new Gson().fromJson(in.readString(), Product.class);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
