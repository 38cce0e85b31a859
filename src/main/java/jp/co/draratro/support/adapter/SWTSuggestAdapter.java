/*
 * Shows a short list of suggestions, five at most per load. Every state row (cleared, error,
 * loading, empty) reuses a suggestion row bound to null, so those states look like blank rows.
 * loadPageAt asks for five items at position 0 and for CONTINUED_PAGE_SIZE, which is 0, at any
 * later position. The three-argument onDataLoaded appends each suggestion, asks the home screen to
 * preload its URL, sets count and start to the list size, and refreshes.
 */
package jp.co.draratro.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.sel.list.DataSource;
import com.draratro.sel.list.PagedListAdapter;

import java.util.List;

import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.server.response.SWTSuggestion;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.view.SWTSuggestionListItemView;

public class SWTSuggestAdapter extends PagedListAdapter<SWTSuggestion> {

	private static final int INITIAL_PAGE_SIZE = 5;
	/**
	 * Used for any position above 0, so later requests ask for zero items.
	 */
	private static final int CONTINUED_PAGE_SIZE = 0;
	final Context context;

	public SWTSuggestAdapter(final Context context, final DataSource source) {
		super(source, INITIAL_PAGE_SIZE);
		this.context = context;
	}

	@Override
	public View getClearedView(int position, View convertView, ViewGroup parent) {
		// A recycled suggestion row is reused, and binding null shows it without content.
		if (null == convertView || !(convertView instanceof SWTSuggestionListItemView)) {
			convertView = new SWTSuggestionListItemView(context);
		}

		if (convertView instanceof SWTSuggestionListItemView) {
			SWTSuggestionListItemView view = (SWTSuggestionListItemView) convertView;
			view.setSWTSuggestion(null);	
		}

		return convertView;
	}

	@Override
	public View getErrorView(int position, View convertView, ViewGroup parent, Throwable error) {
		if (null == convertView || !(convertView instanceof SWTSuggestionListItemView)) {
			convertView = new SWTSuggestionListItemView(context);
		}

		if (convertView instanceof SWTSuggestionListItemView) {
			SWTSuggestionListItemView view = (SWTSuggestionListItemView) convertView;
			view.setSWTSuggestion(null);	
		}

		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent, Object item) {
		return this.getItemView(position, convertView, parent, (SWTSuggestion) item);
	}

	@Override
	public View getLoadingView(int position, View convertView, ViewGroup parent) {
		if (null == convertView || !(convertView instanceof SWTSuggestionListItemView)) {
			convertView = new SWTSuggestionListItemView(context);
		}

		if (convertView instanceof SWTSuggestionListItemView) {
			SWTSuggestionListItemView view = (SWTSuggestionListItemView) convertView;
			view.setSWTSuggestion(null);	
		}

		return convertView;
	}

	@Override
	public View getNoItemsView(int position, View convertView, ViewGroup parent) {
		if (null == convertView || !(convertView instanceof SWTSuggestionListItemView)) {
			convertView = new SWTSuggestionListItemView(context);
		}

		if (convertView instanceof SWTSuggestionListItemView) {
			SWTSuggestionListItemView view = (SWTSuggestionListItemView) convertView;
			view.setSWTSuggestion(null);	
		}

		return convertView;
	}

	/**
	 * Left empty; pages arrive through the three-argument onDataLoaded below.
	 */
	@Override
	public void onDataLoaded(List<SWTSuggestion> data, boolean lastPage, int start,
			int totalCount) {

	}

	@Override
	public void loadPageAt(int position) {
		// Position 0 asks for 5 items; position 5 asks for 0.
		setPageSize(position > 0 ? CONTINUED_PAGE_SIZE : INITIAL_PAGE_SIZE);
		super.loadPageAt(position);
	}

	public View getItemView(int position, View convertView, ViewGroup parent, SWTSuggestion item) {
		if (null == convertView || !(convertView instanceof SWTSuggestionListItemView)) {
			convertView = new SWTSuggestionListItemView(context);
		}

		if (convertView instanceof SWTSuggestionListItemView) {
			SWTSuggestionListItemView view = (SWTSuggestionListItemView) convertView;
			view.setSWTSuggestion(item);	
		}

		return convertView;
	}

	@Override
	public void onDataLoaded(List<SWTSuggestion> data, int start, int totalCount) {
		for (int i = 0; i < data.size(); i++) {
			SWTSuggestion item = data.get(i);
			// Each item is keyed by the current size, so it lands after the last entry.
			getListData().put(getListData().size(), item);
			// The URL is the settings domain, then the item's path, then a fixed query string;
			// HomeActivity.instance must exist at this point.
			String swtUrl = SettingsHelper.getHelper(HomeActivity.instance).getUrls().getSwtDomain()
					+ item.getUrl()
					+ "?embedMode=true&source=M:SBS_PDP";
			HomeActivity.instance.mayLoadUrl(swtUrl);
		}

		setCount(getListData().size());
		// Start follows the count, so after five items the next load would begin at position 5.
		setStart(getCount());
		
		notifyDataSetChanged();
	}
}
