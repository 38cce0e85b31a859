/*
 * Shows one category as an icon and a label, or as a spinner while loading. setLoading shows the
 * spinner and hides the icon. setCategory reverses this, sets the label from HTML and picks an
 * image URL that suits the screen density, loaded with Picasso or replaced by a placeholder.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.response.Category;
import jp.co.draratro.support.util.PicassoHelper;

public class CategoryItemView extends FrameLayout {

    ImageView icon;
    TextView label;
    ProgressBar spinner;

    /**
     * The layout must contain views with the ids icon, label and spinner. Otherwise findViewById
     * returns null and later calls on these fields throw.
     */
    public CategoryItemView(Context context, int layout) {
        super(context);
        inflate(getContext(), layout, this);
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.label);
        spinner = (ProgressBar) findViewById(R.id.spinner);
    }

    /**
     * Returns the best image resolution for the DPI of device running the tool.
     *
     * @return the best image resolution for the DPI of device running the tool.
     */
    public String getCategoryImageForDensity(final Category category, final DisplayMetrics metrics) {
        String categoryImage;
        // Thresholds use the Android density constants XHIGH (320) and MEDIUM (160). For example,
        // 480 dpi gives the large image, 240 dpi the medium one and 120 dpi the small one.
        int densityDpi = metrics.densityDpi;
        if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            categoryImage = category.getImageLarge();
        } else if (densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
            categoryImage = category.getImageMedium();
        } else {
            categoryImage = category.getImageSmall();
        }
        return categoryImage;

    }

    public void setCategory(Category category) {

        // Undoes setLoading. The icon is made visible again at the end.
        spinner.setVisibility(GONE);
        label.setText(Html.fromHtml(category.getCategory(),
                Html.FROM_HTML_MODE_LEGACY));

        // Display images with the best resolution for the DPI of device
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        String categoryImage = getCategoryImageForDensity(category, metrics);
        if (categoryImage != null) {
            // Clears any earlier image, so a reused view does not show the old icon while Picasso
            // loads the new one.
            icon.setImageResource(android.R.color.transparent);
            RequestCreator requestCreator = PicassoHelper.getInstance(getContext()).load(categoryImage);
            // Placeholder shown when loading the image fails
            requestCreator.error(R.drawable.ic_category_placeholder);
            requestCreator.into(icon);
        } else {
            // With no URL for this density, the placeholder is shown directly. No fallback to
            // another resolution is tried.
            Drawable image = getResources().getDrawable(
                    R.drawable.ic_category_placeholder, null);
            icon.setImageDrawable(image);
        }

        // Needed because setLoading leaves the icon INVISIBLE.
        icon.setVisibility(View.VISIBLE);
    }

    public void setLoading() {
        label.setText(getResources().getText(R.string.loading));
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not change size while
        // loading.
        icon.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);
    }
}
