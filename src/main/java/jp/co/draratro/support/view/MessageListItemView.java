/*
 * Renders one row of the message list. The constructor inflates the row layout and caches its
 * child views. setMessage fills those views from a Message, setChecked toggles the selection mark,
 * and setLoading puts the row into a placeholder state. Every visibility and text is set again on
 * each call, because the same instance may be rebound to another message. For model messages, the
 * name and thumbnail come from the first device HistoryDB finds under the model name, and the
 * image is fetched through PicassoHelper.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.util.PicassoHelper;

import com.google.gson.Gson;

public class MessageListItemView extends FrameLayout {
    private ImageView criticalIcon;
    private ImageView thumbnail;
    private ImageView unread;
    private ImageView favorite;
    private TextView modelName;
    private TextView date;
    private TextView messageText;
    private ProgressBar spinner;
    private View check;

    public MessageListItemView(Context context) {
        super(context);
        // Inflating with this as the parent attaches the layout's children to the row, which lets
        // the findViewById calls below find them.
        View.inflate(getContext(), R.layout.message_list_item, this);

        criticalIcon = (ImageView)findViewById(R.id.criticalMessageIcon);
        thumbnail = (ImageView)findViewById(R.id.messageThumbnail);
        unread = (ImageView)findViewById(R.id.message_unread);
        favorite = (ImageView)findViewById(R.id.message_favorite);
        modelName = (TextView)findViewById(R.id.messageModelName);
        date = (TextView)findViewById(R.id.messageDate);
        messageText = (TextView)findViewById(R.id.messageText);
        spinner = (ProgressBar)findViewById(R.id.messageSpinner);

        check = findViewById(R.id.check);
    }

    public void setChecked(boolean checked) {
        check.setVisibility(checked ? VISIBLE : GONE);
    }

    public void setLoading(boolean loading) {
        // Whatever the flag, the critical icon and thumbnail are hidden and the date and text are
        // cleared, so nothing from an earlier message stays in the placeholder.
        criticalIcon.setVisibility(GONE);
        thumbnail.setVisibility(GONE);

        if (loading) {
            spinner.setVisibility(INVISIBLE);
            modelName.setText("");
            unread.setVisibility(GONE);
            favorite.setVisibility(GONE);
        }
        else {
            spinner.setVisibility(VISIBLE);
            modelName.setText(R.string.loading);
        }

        modelName.setTextAppearance(R.style.messageModelRead);
        // The size is set after setTextAppearance because applying a style also applies its text
        // size, which would override an earlier setTextSize.
        modelName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        date.setText("");
        messageText.setText("");
    }

    public void setMessage(Message message) {
        // Both branches set visibility because a recycled row may still show the icon from a
        // critical message.
        if (message.getPriority() == Message.Priority.CRITICAL) {
            criticalIcon.setVisibility(VISIBLE);
        }
        else {
            criticalIcon.setVisibility(GONE);
        }

        spinner.setVisibility(GONE);

        switch (message.getType()) {
            case APP:
                modelName.setText(R.string.appNameInternal);
                thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.icn_message_default, null));
                thumbnail.setVisibility(VISIBLE);
                break;
            case MODEL:
                // HTML tags are stripped from the model before it is used as the HistoryDB lookup
                // key. When several devices match, only the first supplies the image address and
                // display name. With no match, the stripped model name is shown and there is no
                // thumbnail.
                String productName = HtmlUtil.delHTMLTag(message.getModel());

                String url = null;
                List<SWTSearch> swtSearches = new HistoryDB(getContext()).getMyDeviceByName(productName);
                if (swtSearches != null && swtSearches.size() > 0) {
                    SWTSearch swtSearch = swtSearches.get(0);
                    url = swtSearch.getImgUrl();
                    productName = swtSearch.getDisplayName();
                }

                // An empty name blanks the text a recycled row had.
                if (!TextUtils.isEmpty(productName)) {
                    Log.i("Orin", "message json is :" + new Gson().toJson(message));
                    Log.i("Orin", "productName is "+productName);
                    modelName.setText(Html.fromHtml(productName, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    modelName.setText("");
                }

                if (url != null && url.length() > 0) {
                    String fetchUrl = url;
                    // An address not starting with http, such as one beginning with //, gets
                    // https: prepended so Picasso receives a full address.
                    if (!url.startsWith("http")) {
                        fetchUrl = "https:" + url;
                    }
                    // Clearing to transparent first keeps a recycled row from showing the previous
                    // image until the new one arrives.
                    thumbnail.setImageResource(android.R.color.transparent);
                    PicassoHelper.getInstance(getContext()).load(fetchUrl).into(thumbnail);
                    thumbnail.setVisibility(VISIBLE);
                } else {
                    // No image: a recycled row's thumbnail goes, with its pending load.
                    PicassoHelper.getInstance(getContext()).cancelRequest(thumbnail);
                    thumbnail.setVisibility(GONE);
                }
                break;
            default:
                modelName.setText("");
                thumbnail.setVisibility(GONE);
                break;
        }

        date.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(message.getPublicationDate()));
        messageText.setText(Html.fromHtml(message.getTitle(), Html.FROM_HTML_MODE_LEGACY));

        // Favorite takes precedence: a favorite shows only its own marker.
        if (message.isFavorite()){
            favorite.setVisibility(VISIBLE);
            unread.setVisibility(GONE);
        }
        else {
            // A non-favorite shows the unread marker only while it has not been read.
            if (message.wasRead()) {
                unread.setVisibility(GONE);
            }
            else {
                unread.setVisibility(VISIBLE);
            }
            favorite.setVisibility(GONE);
        }

        // The styles follow read state alone, so a favorite still gets the unread styles until it
        // is read.
        if (message.wasRead()) {
            modelName.setTextAppearance(R.style.messageModelRead);
            messageText.setTextAppearance(R.style.messageTextRead);
        }
        else {
            modelName.setTextAppearance(R.style.messageModelUnread);
            messageText.setTextAppearance(R.style.messageTextUnread);
        }
        // Set after the styles so their text size does not win.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
}
