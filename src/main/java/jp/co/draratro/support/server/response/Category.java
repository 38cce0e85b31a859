/*
 * Describes one category node as received in JSON: name, id, type, parent id, child count, an
 * optional redirect URL, a description and three image paths. It passes between Android components
 * as a Parcelable by writing itself to the parcel as a single Gson JSON string and reading that
 * string back through CREATOR, so the field annotations define both the server format and the
 * parcel format.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Category implements Parcelable {

    /**
     * Rebuilds the object by parsing the one string that writeToParcel wrote, so a field added to
     * the class travels through the parcel with no change here.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Category.class);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @SerializedName("category")
    private String category;

    @SerializedName("category_id")
    private String categoryId;

    /**
     * Has no constructor parameter, so it is set only when the object comes from JSON, including a
     * parcel round trip, and stays null otherwise.
     */
    @SerializedName("category_type")
    private String categoryType;

    @SerializedName("child_count")
    private int childCount;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("redirect_url")
    private String redirectUrl;

    @SerializedName("category_description")
    private String description;

    @SerializedName("image_path_x1")
    private String imageSmall;

    @SerializedName("image_path_x2")
    private String imageMedium;

    @SerializedName("image_path_x3")
    private String imageLarge;


    public Category(String category, String categoryId, int childCount, String parentId,
                    String redirectUrl, String description, String imageSmall, String imageMedium, String imageLarge) {

        this.category = category;
        this.categoryId = categoryId;
        this.childCount = childCount;
        this.parentId = parentId;
        this.redirectUrl = redirectUrl;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public String getCategory() {
        return category;
    }


    public String getCategoryId() {
        return categoryId;
    }


    public String getCategoryType() {
        return categoryType;
    }


    public int getChildCount() {
        return childCount;
    }


    public String getDescription() {
        return description;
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


    public String getParentId() {
        return parentId;
    }


    public String getRedirectUrl() {
        return redirectUrl;
    }


    /**
     * Gson's default output leaves out null fields, so they come back null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
