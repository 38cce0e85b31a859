package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Parcels itself as the one string returned by new Gson().toJson(this), so both fields always travel
 * together.
 */
public class MySonyProduct implements Parcelable {

    @SerializedName("modelName")
    private String modelName;
    @SerializedName("purchasedDate")
    private String purchasedDate;

    public MySonyProduct(String modelName, String date) {
        this.modelName = modelName;
        this.purchasedDate = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPurchasedDate() {
        return purchasedDate;
    }

    /**
     * Writes exactly one string. CREATOR reads exactly one string back, so any extra
     * write here would break the read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<MySonyProduct> CREATOR = new Parcelable.Creator<MySonyProduct>() {
        public MySonyProduct createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MySonyProduct.class);
        }

        public MySonyProduct[] newArray(int size) {
            return new MySonyProduct[size];
        }
    };

}
