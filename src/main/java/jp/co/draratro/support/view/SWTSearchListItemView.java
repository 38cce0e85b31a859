/*
 * Shows one search result as a list row, reusing the product row layout with extra register,
 * purchase date and arrow views. setSWTSearch fills the row: the model name with HTML tags
 * stripped, the image loaded through PicassoHelper, and either a register button or a formatted
 * purchase date, depending on whether the result has a purchase date. It reads the query locale
 * from SettingsHelper and calls HomeActivity.instance, so that activity must exist before rows are
 * bound. The other setters toggle the check, arrow and register views.
 */
package jp.co.draratro.support.view;

import util.ReportUtils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import jp.co.draratro.support.server.response.SWTSearchImage;
import jp.co.draratro.support.server.response.SWTSearchImages;
import jp.co.draratro.support.server.response.SWTSearchImagesDeskTop;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.util.LanguageUtil;
import jp.co.draratro.support.util.PicassoHelper;

public class SWTSearchListItemView extends FrameLayout {
    public static final String LOG_TAG = "SWTSearchListItemView";

    protected TextView label;
    protected ImageView icon;
    protected ProgressBar spinner;
    protected TextView purchaseDate; 

    protected View register;
    protected View check;
    protected View arrow;

    protected SWTSearch search;




    public SWTSearchListItemView(Context context) {
        super(context);

        View.inflate(getContext(), R.layout.product_list_item, this);

        icon = (ImageView)findViewById(R.id.icon);
        label = (TextView)findViewById(R.id.label);
        spinner = (ProgressBar)findViewById(R.id.spinner);
        purchaseDate = (TextView)findViewById(R.id.purchase_date);

        register = findViewById(R.id.product_list_item_register);
        check = findViewById(R.id.check);
        arrow = findViewById(R.id.product_list_item_arrow);
    }

    /**
     * Walks image, then images, then desktop, and returns the desktop external URL, or null as
     * soon as any level is missing.
     */
    public String getProductImageForDensity(SWTSearch s, DisplayMetrics dm) {
        SWTSearchImage img = s.getImage();
        if (img == null) {
            return null;
        }
        SWTSearchImages imgs = img.getImages();
        if (imgs == null) {
            return null;
        }
        SWTSearchImagesDeskTop desktop = imgs.getDesktop();
        if (desktop == null) {
            return null;
        }
        return desktop.getExternalUrl();
    }

    /**
     * vis is a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setArrowVisibility(int vis) {
        arrow.setVisibility(vis);
    }



    public void setChecked(boolean checked) {
        check.setVisibility(checked ? VISIBLE : GONE);
    }

    public void setLoading() {
        label.setText(getResources().getText(R.string.loading));
        icon.setVisibility(INVISIBLE);
        spinner.setVisibility(VISIBLE);
    }

    public void setRegisterVisibility(int vis) {
        register.setVisibility(vis);

    }





    public void setSWTSearch(final SWTSearch s) {
        search = s;

        spinner.setVisibility(GONE);

        String displayName = s.getModelDisplayName();
        // A null name leaves the label as it was, such as the loading text from setLoading.
        if (displayName != null) {
            displayName = HtmlUtil.delHTMLTag(displayName);
            label.setText(displayName);
        }

        // 設定から言語拾ってくる
        SettingsHelper settings = SettingsHelper.getHelper(getContext());
        Locale locale = settings.getQueryLocale();

        String desc = "";
        if (s.getComponent() != null && s.getComponent().length() > 0) {
            // The locale comes from the query settings, not the device, so the template matches
            // the search language; each %s is replaced with the component text.
            String specDescPartComponent = LanguageUtil.getStringByLocale(getContext(),R.string.Search_component,locale.getLanguage(),locale.getCountry());
            specDescPartComponent = specDescPartComponent.replace("%s",s.getComponent());
            desc += specDescPartComponent;
        }
        if (s.getKnownAs() != null && s.getKnownAs().length() > 0) {
            String specDescPartKnownAs = LanguageUtil.getStringByLocale(getContext(),R.string.Search_knownAs,locale.getLanguage(),locale.getCountry());
            specDescPartKnownAs = specDescPartKnownAs.replace("%s",s.getKnownAs());


        }


        String imgUrl = s.getImgUrl();
        if (imgUrl != null) {
            // A value starting with // gets https: in front, while one already starting with http,
            // including https, is left alone.
            if (!imgUrl.startsWith("http")) {
                imgUrl = "https:" + imgUrl;
            }
            // The icon is blanked first so an earlier image is not shown while the new one loads.
            icon.setImageResource(android.R.color.transparent);
            PicassoHelper.getInstance(getContext()).load(imgUrl).into(icon);
        }


        // With no purchase date, the register button is shown only when the home activity's area
        // check passes, and the date view is hidden. Otherwise the date replaces the button.
        if (StringUtil.isBlank(s.getPurchaseDate())) {
            if(HomeActivity.instance.isMySonyArea()){
                register.setVisibility(VISIBLE);
            }else {
                register.setVisibility(GONE);
            }
            purchaseDate.setVisibility(GONE);
            // A new listener replaces any earlier one on each bind. It captures s, so a click acts
            // on this row's current search result.
            register.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper analyticsHelper  = AnalyticsHelper.getHelper(getContext());
                    // A button-press analytics event is logged before the dialog opens.
                    ReportUtils.reportEvent(
                            new Event.Builder(Event.Type.MY_SONY),
                            Event.Attribute.BUTTON_PRESS,
                            "register_Recommended_Icon",
                            analyticsHelper);

                    HomeActivity.instance.showMySonyDialog(s);

                }
            });
        } else {
            register.setVisibility(GONE);
            purchaseDate.setVisibility(VISIBLE);


            DateFormat longFormat  = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);

            Date purchaseDay;
            String shortDate = null;
            try {
                purchaseDay = longFormat.parse(s.getPurchaseDate());
                shortDate = DateFormat.getDateInstance(DateFormat.SHORT).format(purchaseDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }



            // The localized purchase date prefix and the short date are joined with a space.
            purchaseDate.setText( getResources().getString(R.string.Cell_MyProducts_PurchaseDate)+ " " + shortDate);
        }

        // Undoes the INVISIBLE set by setLoading, whether or not an image URL was present.
        icon.setVisibility(VISIBLE);
    }

}
