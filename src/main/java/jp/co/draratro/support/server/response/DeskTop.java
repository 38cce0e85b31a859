package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Package-private and reached through Image by MyProductResponse.getExternalUrl. Parcelled as one
 * string that CREATOR reads back.
 */
class DeskTop implements Parcelable
{
    @b_2("externalUrl")
    String externalUrl;

    public static final Creator<DeskTop> CREATOR = new Creator<DeskTop>()
    {
        @Override
        public DeskTop createFromParcel(Parcel source)
        {
            return (DeskTop) new h().c(DeskTop.class, source.readString());
        }


        @Override
        public DeskTop[] newArray(int size)
        {
            return new DeskTop[size];
        }
    };

    public DeskTop(final String externalUrl)
    {
        this.externalUrl = externalUrl;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getExternalUrl()
    {
        return externalUrl;
    }

    public void setExternalUrl(final String externalUrl)
    {
        this.externalUrl = externalUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as JSON so that CREATOR can read it back
        dest.writeString(new h().h(this));
    }
}
