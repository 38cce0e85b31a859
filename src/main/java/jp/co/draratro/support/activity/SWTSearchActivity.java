/*
 * Fills the screen with a searchable product list that starts with an empty filter and shows the
 * search placeholder hint. The list reports errors to this activity while it lives and is reloaded
 * after the no-network screen finishes. On pause, its filter text and product count are added to
 * the page analytics event.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.view.SWTSearchListView;

public class SWTSearchActivity extends BaseActivity {

	SWTSearchListView searchListView;
	public SWTSearchActivity() {
		super("SearchView");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchListView = new SWTSearchListView(this, getAnalytics(), "", getString(R.string.Search_SearchBarPlaceHolder));

		searchListView.getErrorObservers().add(this);
		setContentView(searchListView);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		searchListView.getErrorObservers().remove(this);
		searchListView.onDestroy();
	}

	@Override
	public void onNoNetworkDone(int resultCode) {
		super.onNoNetworkDone(resultCode);
		searchListView.load();
	}

	@Override
	public void onPause() {
		getPageEvent().put(Event.Attribute.PRODUCT_FILTER, searchListView.getFilterText());
		getPageEvent().put(Event.Metric.PRODUCT_COUNT, searchListView.getSWTSearchCount());

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        searchListView.setGuideMenuBlock(false);
	}
}
