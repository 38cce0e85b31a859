/*
 * Models one message as received in JSON: its id, target model, priority, type, publication date,
 * title, thumbnail, link, read flag, favorite flag, rule id and origin id. Most fields are final;
 * only the model, the read flag and the favorite flag can change after creation. It crosses
 * Android components as a Parcelable by writing itself as one Gson JSON string and parsing it back
 * in CREATOR.
 */
package jp.co.draratro.support.server.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Message.class);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * With Gson's default enum handling these names must match the JSON text exactly, and an
     * unknown value reads as null.
     */
    public enum MessageType {
        APP,
        MODEL
    }

    public enum Priority {
        NORMAL,
        CRITICAL
    }


    @SerializedName("notification_id")
    private final String messageId;

    @SerializedName("model")
    private String model;

    @SerializedName("priority")
    private final Priority priority;

    @SerializedName("notification_type")
    private final MessageType type;

    @SerializedName("publication_date")
    private final String publicationDate;

    @SerializedName("title")
    private final String title;

    @SerializedName("thumbnail")
    private final String thumbnail;

    @SerializedName("url")
    private final String url;

    @SerializedName("was_read")
    private boolean wasRead;

    /**
     * Kept as an int because the JSON carries a number; it is not a constructor parameter, so an
     * object built in code starts at 0, which means not favorite.
     */
    @SerializedName("favorite")
    private int favorite;

    @SerializedName("rule_id")
    private final String ruleId;

    @SerializedName("origin_id")
    private final String originId;


    public Message(String messageId, String model, Priority priority, MessageType type,
                   String publicationDate, String title, String thumbnail, String url, boolean wasRead, String ruleId, String originId) {
        this.messageId = messageId;
        this.model = model;
        this.priority = priority;
        this.type = type;
        this.publicationDate = publicationDate;
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.wasRead = wasRead;
        this.ruleId = ruleId;
        this.originId = originId;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public String getMessageId() {
        return messageId;
    }


    public String getModel() {
        return model;
    }


    public String getOriginId() {
        return originId;
    }


    public Priority getPriority() {
        return priority;
    }


    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe; the text
     * is read as yyyy-MM-dd at midnight in the default time zone, any text after the day is
     * ignored, and text that cannot be parsed is logged and yields null.
     */
    public Date getPublicationDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return dateFormat.parse(publicationDate);
        } catch (ParseException e) {
            Log.e("Message", "Error parsing date '" + publicationDate + "' :" + e);

            return null;
        }
    }


    public String getRuleId() {
        return ruleId;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public String getTitle() {
        return title;
    }


    public MessageType getType() {
        return type;
    }


    public String getUrl() {
        return url;
    }


    /**
     * True only for exactly 1; any other stored number, such as 2, reads as not favorite.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }


    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }


    public void setModel(String model) {
        this.model = model;
    }


    public void setWasRead(boolean wasRead) {
        this.wasRead = wasRead;
    }


    public boolean wasRead() {
        return wasRead;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
