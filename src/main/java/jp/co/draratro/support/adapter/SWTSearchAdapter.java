/*
 * Lists search results fifteen at a time and adds each new page to its own list data. loadPageAt
 * works out the nearest run of positions that are neither loaded nor loading, scanning forward and
 * then backward, and asks the data source for that range. The four-argument onDataLoaded strips
 * HTML from titles, appends each item, asks the home screen to preload each item's URL, and then
 * advances start and updates noMoreData. If the list still holds less than a page and the data has
 * not ended, it requests the next page at once; otherwise it refreshes the view.
 */
package jp.co.draratro.support.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.sel.list.DataSource;
import com.draratro.sel.list.PagedListAdapter;

import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.WhereIsModelNumberActivity;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.HtmlUtil;
import jp.co.draratro.support.view.ProductListItemView;
import jp.co.draratro.support.view.SWTSearchListItemView;

public class SWTSearchAdapter extends PagedListAdapter<SWTSearch> {

	private static final int INITIAL_PAGE_SIZE = 15;
	private static final int CONTINUED_PAGE_SIZE = 15;
	final Context context;

	/**
	 * While true, loadPageAt issues no request; setNoMoreData or a later onDataLoaded changes it.
	 */
	boolean noMoreData = false;

	public SWTSearchAdapter(final Context context, final DataSource source) {
		super(source, INITIAL_PAGE_SIZE);
		this.context = context;

	}

	@Override
	public View getClearedView(int position, View convertView, ViewGroup parent) {
		// The cleared state shows the search prompt, whose underlined link opens
		// WhereIsModelNumberActivity.
		convertView = View.inflate(context, R.layout.product_search_prompt, null);
		TextView whereIsModelNumber = (TextView) convertView.findViewById(R.id.whereIsModelNumber);
		whereIsModelNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, WhereIsModelNumberActivity.class));
			}
		});
		whereIsModelNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	@Override
	public View getErrorView(int position, View convertView, ViewGroup parent, Throwable error) {
		convertView = View.inflate(context, R.layout.error_view, null);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent, Object item) {
		return this.getItemView(position, convertView, parent, (SWTSearch) item);
	}

	@Override
	public View getLoadingView(int position, View convertView, ViewGroup parent) {
		if (null == convertView || !(convertView instanceof ProductListItemView)) {
			convertView = new ProductListItemView(context);
		}

		((ProductListItemView)convertView).setLoading();
		return convertView;
	}

	@Override
	public View getNoItemsView(int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.no_items_found_item, null);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	public void setNoMoreData(boolean noMoreData){
		this.noMoreData = noMoreData;

	}

	@Override
	public void loadPageAt(int position) {
		if(!noMoreData){
			setPageSize(INITIAL_PAGE_SIZE);
			int pos, len;
			// Counts consecutive positions from position onward that are neither loading nor
			// loaded, up to one page.
			for (pos = position, len = 0; (pos < position + getPageSize())
					&& !getDataSource().isDataLoading(pos) && !isItemLoaded(pos); ++pos, ++len) ;
			// With page size 15 and position 20, if 20–24 are free and 25 is loaded, len is 5; the
			// backward pass then takes 19 down to 10, leaving position 10 and len 15.
			if (len < getPageSize()) {
				// extend backwards, continuing the count from the forward pass
				for (pos = position - 1; (pos >= 0) && (len < getPageSize())
						&& !getDataSource().isDataLoading(pos) && !isItemLoaded(pos); ++len, --pos) {
					--position;
				}
			}

			// len is 0 when the first position is already loaded or loading, so no request is
			// sent.
			if (len > 0) {	
				getDataSource().load(position, len);
			}
		}
	}

	/**
	 * Left empty; pages arrive through the four-argument onDataLoaded below.
	 */
	@Override
	public void onDataLoaded(List<SWTSearch> data, int start, int totalCount) {

	}

	public View getItemView(int position, View convertView, ViewGroup parent, SWTSearch item) {
		if (null == convertView || !(convertView instanceof SWTSearchListItemView)) {
			convertView = new SWTSearchListItemView(context);
		}

		if (convertView instanceof SWTSearchListItemView) {
			SWTSearchListItemView view = (SWTSearchListItemView) convertView;

			view.setArrowVisibility(View.VISIBLE);
			view.setSWTSearch(item);
			view.setRegisterVisibility(View.GONE);	
		}

		return convertView;
	}

	@Override
	public void onDataLoaded(List<SWTSearch> data, boolean endOfData, int end, int totalCount) {
		for (int i = 0; i < data.size(); i++) {
			SWTSearch item = data.get(i);
			String title = item.getTitle();
			if (title != null) {
				item.setTitle(HtmlUtil.delHTMLTag(title));
			}
			// Keying by the current size adds each item after the last entry.
			getListData().put(getListData().size(), item);
			// The preload URL is the domain from settings, then the item's path, then a fixed
			// query string; each item is handed to mayLoadUrl.
			String swtUrl = SettingsHelper.getHelper(HomeActivity.instance).getUrls().getSwtDomain()
					+ item.getUrl()
					+ "?embedMode=true&source=M:SBS_PDP";
			HomeActivity.instance.mayLoadUrl(swtUrl);
		}

		setCount(getListData().size());
		// start moves to the larger of the server's end index and start plus one page: from start
		// 0, end 15 gives start 15 and noMoreData false, while end 20 gives start 20 and
		// noMoreData true.
		int newStart = getStart() + getPageSize();
		setStart(end > newStart ? end : newStart );
		noMoreData = endOfData || getStart() > newStart;

		// When filtering leaves fewer items than one page and the data has not ended, the next
		// page is requested from the new start before the view is refreshed.
		if (getCount() < getPageSize() && !endOfData) {
			loadPageAt(getStart());
		} else {
			notifyDataSetChanged();
		}

	}
}
