/*
 * Searches products across all categories: a ProductListView with an empty category id reports
 * errors to this activity and reloads after the no-network flow. Its filter text and product count
 * are saved to the page event on pause, and it is torn down in onDestroy.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.view.ProductListView;

/**
 * Product search with no category selected
 */
public class ProductSearchActivity extends BaseActivity {

	ProductListView productListView;

	public ProductSearchActivity(){
		super("SearchView");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty category id means no category restricts the search.
		productListView = new ProductListView(this, getAnalytics(), "", getString(R.string.productSearchHint));

		productListView.getErrorObservers().add(this);
		setContentView(productListView);
	}

	@Override
	public void onPause() {
        // Save the state of the Search Filter Text and the number of models displayed for analytics
		getPageEvent().put(Event.Attribute.PRODUCT_FILTER, productListView.getFilterText());
		getPageEvent().put(Event.Metric.PRODUCT_COUNT, productListView.getProductCount());
		// The values are recorded before super.onPause() so they are already on the page event.
		super.onPause();
	}


	@Override
	public void onNoNetworkDone(int result) {
		super.onNoNetworkDone(result);
		productListView.load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		productListView.getErrorObservers().remove(this);
		productListView.onDestroy();
	}

}
