package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Reached through Image by MyProductResponse.getExternalUrl and through SWTSearchImages by
 * SWTSearch. Parcelled as one string that CREATOR reads back.
 */
public class SWTSearchImagesDeskTop implements Parcelable
{
    @SerializedName("externalUrl")
    String externalUrl;

    public static final Creator<SWTSearchImagesDeskTop> CREATOR = new Creator<SWTSearchImagesDeskTop>()
    {
        @Override
        public SWTSearchImagesDeskTop createFromParcel(Parcel source)
        {
            return new Gson().fromJson(source.readString(), SWTSearchImagesDeskTop.class);
        }


        @Override
        public SWTSearchImagesDeskTop[] newArray(int size)
        {
            return new SWTSearchImagesDeskTop[size];
        }
    };

    public SWTSearchImagesDeskTop(final String externalUrl)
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
        dest.writeString(new Gson().toJson(this));
    }
}
