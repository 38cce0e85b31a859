/*
 * Maps one product entry with a name, a display name and a primary shot, and moves it between
 * Android components as a Parcelable by writing itself as one Gson JSON string that CREATOR parses
 * back. Only name, displayName and primaryShot carry annotations; the remaining field is mapped
 * under its own field name.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class MyProductResponse implements Parcelable
{
    @SerializedName("name")
    String name;

    @SerializedName("displayName")
    String displayName;

    @SerializedName("primaryShot")
    PrimaryShot primaryShot;

    String externalUrl;


    public static final Creator<MyProductResponse> CREATOR = new Creator<MyProductResponse>()
    {
        @Override
        public MyProductResponse createFromParcel(Parcel source)
        {
            return new Gson().fromJson(source.readString(), MyProductResponse.class);
        }


        @Override
        public MyProductResponse[] newArray(int size)
        {
            return new MyProductResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Walks primaryShot, then its images, then the desktop entry, and returns null at the first
     * missing link instead of throwing, so a reply without images gives null.
     */
    public String getExternalUrl()
    {
        if (primaryShot == null) {
            return null;
        }
        if (primaryShot.getImages() == null) {
            return null;
        }
        if (primaryShot.getImages().getDeskTop() == null) {
            return null;
        }
        return primaryShot.getImages().getDeskTop().getExternalUrl();
    }

    public String getDisplayName()
    {
        return displayName;
    }


    public String getName()
    {
        return name;
    }

    public PrimaryShot getPrimaryShot()
    {
        return primaryShot;
    }


    public void setDisplayName(final String displayName)
    {
        this.displayName = displayName;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setPrimaryShot(final PrimaryShot primaryShot)
    {
        this.primaryShot = primaryShot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Gson's default output leaves out null fields, so they read back as null.
        dest.writeString(new Gson().toJson(this));
    }
}
