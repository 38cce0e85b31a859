package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import k6.h;

import l6.b_2;

/**
 * Tier and content pair, used as the element type of SWTPPResult's body list.
 */
public class SWTPPResponse implements Parcelable {
    @b_2("tier")
    private String tier;

    @b_2("content")
    private String content;

    public SWTPPResponse(String tier, String content) {
        this.tier = tier;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getTier() {
        return tier;
    }

    /**
     * Writes one string, and CREATOR reads exactly one back and casts it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new h().h(this));
    }

    public static final Parcelable.Creator<SWTPPResponse> CREATOR = new Parcelable.Creator<SWTPPResponse>() {
        public SWTPPResponse createFromParcel(Parcel in) {
            return (SWTPPResponse) new h().c(SWTPPResponse.class, in.readString());
        }

        public SWTPPResponse[] newArray(int size) {
            return new SWTPPResponse[size];
        }
    };
}
