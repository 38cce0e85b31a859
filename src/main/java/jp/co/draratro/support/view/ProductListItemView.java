/*
 * Shows one product as a list row, with a label, an icon loaded by URL through PicassoHelper, a
 * loading spinner and a check mark. setLoading puts the row in a placeholder state: loading text,
 * the spinner shown and the icon hidden. setProduct then hides the spinner, renders the product's
 * display name as HTML and loads the image size chosen for the screen density. setChecked toggles
 * the check mark on its own.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.response.Product;
import jp.co.draratro.support.util.PicassoHelper;

public class ProductListItemView extends FrameLayout {
    public static final String LOG_TAG = "ProductListItemView";

    TextView label;
    ImageView icon;
    ProgressBar spinner;
    View check;

    Product product;

    public ProductListItemView(Context context) {
        super(context);

        View.inflate(getContext(), R.layout.product_list_item, this);

        icon = (ImageView)findViewById(R.id.icon);
        label = (TextView)findViewById(R.id.label);
        spinner = (ProgressBar)findViewById(R.id.spinner);
        check = findViewById(R.id.check);
    }

    /**
     * Picks the image size from the density thresholds. For example, 320 dpi (xhigh) gives the
     * large image, 240 dpi (high) is at least 160 and gives medium, and 120 dpi (low) gives small.
     */
    public String getProductImageForDensity(Product p, DisplayMetrics dm) {
        int dpi = dm.densityDpi;
        if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return p.getImageLarge();
        } else if (dpi >= DisplayMetrics.DENSITY_MEDIUM) {
            return p.getImageMedium();
        } else {
            return p.getImageSmall();
        }
    }

    public void setChecked(boolean checked) {
        // GONE removes the check mark's space, unlike the INVISIBLE used for the icon while
        // loading.
        check.setVisibility(checked ? VISIBLE : GONE);
    }

    public void setLoading() {
        label.setText(getResources().getText(R.string.loading));
        // The icon keeps its space while the spinner shows, and setProduct makes it visible again.
        icon.setVisibility(INVISIBLE);
        spinner.setVisibility(VISIBLE);
    }

    public void setProduct(Product p) {
        product = p;

        spinner.setVisibility(GONE);

        // The display name may hold HTML markup, which is rendered as styled text instead of shown
        // as tags.
        label.setText(Html.fromHtml(p.getDisplayName(),Html.FROM_HTML_MODE_LEGACY));

        String imgUrl = getProductImageForDensity(p, getResources().getDisplayMetrics());
        if (imgUrl != null) {
            // Blank the icon first so an earlier image does not show while the new one loads.
            icon.setImageResource(android.R.color.transparent);
            PicassoHelper.getInstance(getContext()).load(imgUrl).into(icon);
        } else {
            // With no URL the icon is blank, and an earlier row's load is dropped.
            PicassoHelper.getInstance(getContext()).cancelRequest(icon);
            icon.setImageResource(android.R.color.transparent);
        }

        // Undoes the INVISIBLE set by setLoading, even when no image URL was found.
        icon.setVisibility(VISIBLE);
    }

}
