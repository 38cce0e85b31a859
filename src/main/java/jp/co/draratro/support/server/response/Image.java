package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Built only through its private constructor or CREATOR. deskTop may be null, which
 * MyProductResponse.getExternalUrl checks for.
 */
class Image implements Parcelable
{
    @b_2("desktop")
    DeskTop deskTop;


    public static final Creator<Image> CREATOR = new Creator<Image>()
    {
        @Override
        public Image createFromParcel(Parcel source)
        {
            return (Image) new h().c(Image.class, source.readString());
        }


        @Override
        public Image[] newArray(int size)
        {
            return new Image[size];
        }
    };


    private Image(DeskTop deskTop)
    {
        this.deskTop = deskTop;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    public DeskTop getDeskTop()
    {
        return deskTop;
    }


    public void setDeskTop(DeskTop deskTop)
    {
        this.deskTop = deskTop;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(new h().h(this));
    }
}
