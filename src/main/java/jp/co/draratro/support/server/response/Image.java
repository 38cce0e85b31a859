/*
 * Wraps the desktop image entry found under the JSON key desktop and moves it between Android
 * components as a Parcelable, encoded as a single Gson JSON string. The only constructor is
 * private, so outside this class instances come from Gson, such as in CREATOR.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

class Image implements Parcelable
{
    @SerializedName("desktop")
    SWTSearchImagesDeskTop deskTop;


    public static final Creator<Image> CREATOR = new Creator<Image>()
    {
        @Override
        public Image createFromParcel(Parcel source)
        {
            return new Gson().fromJson(source.readString(), Image.class);
        }


        @Override
        public Image[] newArray(int size)
        {
            return new Image[size];
        }
    };


    private Image(SWTSearchImagesDeskTop deskTop)
    {
        this.deskTop = deskTop;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    public SWTSearchImagesDeskTop getDeskTop()
    {
        return deskTop;
    }


    public void setDeskTop(SWTSearchImagesDeskTop deskTop)
    {
        this.deskTop = deskTop;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // createFromParcel must read back exactly this one string.
        dest.writeString(new Gson().toJson(this));
    }
}
