package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Parcelled as one string that CREATOR reads back with readString.
 */
public class MyProductResponse implements Parcelable
{
    @b_2("name")
    String name;

    @b_2("displayName")
    String displayName;

    @b_2("primaryShot")
    PrimaryShot primaryShot;

    String externalUrl;


    public static final Creator<MyProductResponse> CREATOR = new Creator<MyProductResponse>()
    {
        @Override
        public MyProductResponse createFromParcel(Parcel source)
        {
            return (MyProductResponse) new h().c(MyProductResponse.class, source.readString());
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
     * Walks primaryShot, its images and their desktop entry, returning null at the first missing
     * link instead of throwing.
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
        dest.writeString(new h().h(this));
    }
}
