package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Parcelled as a single string: writeToParcel writes it and CREATOR reads it back with readString,
 * so the two must change together.
 */
public class Category implements Parcelable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return (Category) new h().c(Category.class, source.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @b_2("category")
    private String category;

    @b_2("category_id")
    private String categoryId;

    /**
     * This is not a constructor parameter, so a Category made by the constructor returns null from
     * getCategoryType.
     */
    @b_2("category_type")
    private String categoryType;

    @b_2("child_count")
    private int childCount;

    @b_2("parent_id")
    private String parentId;

    @b_2("redirect_url")
    private String redirectUrl;

    @b_2("category_description")
    private String description;

    @b_2("image_path_x1")
    private String imageSmall;

    @b_2("image_path_x2")
    private String imageMedium;

    @b_2("image_path_x3")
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


    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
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


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new h().h(this));
    }
}
