package jp.co.draratro.support.view;

import util.ReportUtils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.util.LanguageUtil;
import jp.co.draratro.support.util.PicassoHelper;

/**
 * view to itemView in ListView
 * Be careful not to have setChecked and stuff like that here!
 */
public class HistroyListItemView extends SWTSearchListItemView {

    public static final String LOG_TAG = HistroyListItemView.class.getSimpleName();

    public HistroyListItemView(Context c) {
        super(c);
    }

    @Override
    public void setSWTSearch(SWTSearch searchItem) {
        // Kept in the field because the register click listener reads it when clicked.
        this.search = searchItem;

        spinner.setVisibility(GONE);

        // label
        final String displayName = searchItem.getDisplayName();
        if (displayName != null) {
            // HTML tags are stripped for display. When displayName is null, the label keeps
            // whatever text it already had.
            String displayNameLabel = HtmlUtil.delHTMLTag(displayName);

            label.setText(displayNameLabel);
        }

        SettingsHelper settingsHelper = SettingsHelper.getHelper(getContext());
        Locale locale = settingsHelper.getQueryLocale();
        String detailTxt = "";
        if (searchItem.getComponent() != null && searchItem.getComponent().length() > 0) {
            Context context = getContext();

            String component = LanguageUtil.getStringByLocale(context, R.string.Search_component,
                    locale.getLanguage(), locale.getCountry());
            // The "%s" placeholder is replaced literally rather than passed through String.format.
            component = component.replace("%s", searchItem.getComponent());
            detailTxt += component;
        }

        if (searchItem.getKnownAs() != null && searchItem.getKnownAs().length() > 0) {
            Context context = getContext();

            String knownAs = LanguageUtil.getStringByLocale(context, R.string.Search_knownAs,
                    locale.getLanguage(), locale.getCountry());

            knownAs = knownAs.replace("%s", searchItem.getKnownAs());
        }

        /** if the image url has no protocol add https to it so the picasso library can handle it */
        String imgUrlLabel = searchItem.getImgUrl();
        if (imgUrlLabel != null) {
            if (!imgUrlLabel.startsWith("http"))
                imgUrlLabel = "https:" + imgUrlLabel;
            /** reset the icon to prevent other icons while the current one is loaded*/
            icon.setImageResource(android.R.color.transparent);
            Log.i("Tobin", "Product Icon Url:" + imgUrlLabel);
            PicassoHelper.getInstance(getContext())
                    .load(imgUrlLabel)
                    .into(icon);
        }

        if (StringUtil.isBlank(searchItem.getPurchaseDate())) {  //recommended
            if (HomeActivity.instance.isMySonyArea()) {
                // The register button is offered only inside the My Sony area. The purchase date
                // is hidden in this branch either way.
                register.setVisibility(VISIBLE);
            } else {
                register.setVisibility(GONE);
            }

            purchaseDate.setVisibility(GONE);
            register.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper analyticsHelper = AnalyticsHelper.getHelper(HistroyListItemView.this.getContext());
                    ReportUtils.reportEvent(new Event.Builder(Event.Type.MY_SONY), Event.Attribute.BUTTON_PRESS,
                            "register_Recommended_Icon", analyticsHelper);
                    // Uses the item bound when clicked, not at listener creation.
                    HomeActivity.instance.showMySonyDialog(search);
                }
            });
        } else {  // already registered
            register.setVisibility(GONE);
            purchaseDate.setVisibility(VISIBLE);


//          have the date, need to check in which format we receive it from tested environment from the server
            final String completeDate = searchItem.getPurchaseDate();
            String shownDate = completeDate;
            // The server date is parsed as yyyy-MM-dd with English rules, then shown in the
            // default locale's short date style.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            try {
                Date sortDate = simpleDateFormat.parse(completeDate);

                shownDate = DateFormat.getDateInstance(DateFormat.SHORT).format(sortDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing failed, the label shows the date as the server sent it.
            purchaseDate.setText(getResources().getString(R.string.Cell_MyProducts_PurchaseDate) + " " + shownDate);

        }
        icon.setVisibility(VISIBLE);
    }
}
