/*
 * Lists the products of one category in a ProductListView built in code and titled with the
 * category name from the intent. This activity registers as an error observer on the list and
 * reloads the list once the no-network flow is done. It unregisters and destroys the list with the
 * activity. On pause, the current filter text and product count go into the page event.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.view.ProductListView;

/**
 * Display a list of supported products on one of the category pages.
 */
public class ProductCategoryActivity extends BaseActivity {
	/**
	 * Stays null when the intent has no category name, which is why every later use is
	 * null-checked.
	 */
	private ProductListView productListView;
	private String category;
	private String categoryId;

    public ProductCategoryActivity(){
        super("ModelView");
    }

    public final static String INTENT_KEY_CATEGORY_NAME = "category";
    public final static String INTENT_KEY_CATEGORY_ID =   "categoryId";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			category = intent.getStringExtra(INTENT_KEY_CATEGORY_NAME);
			categoryId = intent.getStringExtra(INTENT_KEY_CATEGORY_ID);

			// Only the name is required; categoryId may still be null here.
			if (category != null) {
				productListView = new ProductListView(this, getAnalytics(), categoryId, getString(R.string.productCategorySearchHint));
				setContentView(productListView);

				productListView.getErrorObservers().add(this);
				// fromHtml(String) is deprecated as of API level 24; use the overload with flags there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getActionBar().setTitle(Html.fromHtml(category, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    getActionBar().setTitle(Html.fromHtml(category));
                }

				getPageEvent().put(Event.Attribute.CATEGORY, category);
			}
		}
		// Keeps the soft keyboard hidden when the screen opens, even though the list takes filter
		// text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}


	@Override
	public void onPause() {
        // Save the state of the Search Filter Text and the number of models displayed for analytics
		if (productListView != null) {
			// Put before super.onPause() so the values are on the page event before the base class
			// handles the pause.
			getPageEvent().put(Event.Attribute.PRODUCT_FILTER, productListView.getFilterText());
			getPageEvent().put(Event.Metric.PRODUCT_COUNT, productListView.getProductCount());
		}
		super.onPause();
	}


	@Override
	public void onNoNetworkDone(int result) {
		super.onNoNetworkDone(result);
		if (productListView != null) {
			// Retries loading the list after the no-network handling in the base class has run.
			productListView.load();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (productListView != null) {
			// Unregistered before the list is destroyed, so it no longer reports errors to a
			// destroyed activity.
			productListView.getErrorObservers().remove(this);
			productListView.onDestroy();
		}
	}



}
