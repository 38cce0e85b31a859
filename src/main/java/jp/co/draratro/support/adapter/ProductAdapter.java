/*
 * Turns Products from an async data source into ProductListItemView rows. The first page asks for
 * 10 items and every later page for 50. It also supplies placeholder rows while loading. For an
 * empty result and for a cleared list it shows views that link to WhereIsModelNumberActivity, and
 * it supplies an error view. These last three are each at least as tall as the list.
 */
package jp.co.draratro.support.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.sel.list.AsyncDataSource;
import com.draratro.sel.list.AsyncListAdapter;
import com.draratro.sel.util.ViewUtils;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.WhereIsModelNumberActivity;
import jp.co.draratro.support.server.response.Product;
import jp.co.draratro.support.view.ProductListItemView;

public class ProductAdapter extends AsyncListAdapter<Product>{

	/**
	 * Small first page so the first results appear after a short request.
	 */
	private static final int INITIAL_PAGE_SIZE = 10;
    private static final int CONTINUED_PAGE_SIZE = 50;

	final Context context;

	public ProductAdapter(Context context, AsyncDataSource<Product> dataSource) {
		super(dataSource, INITIAL_PAGE_SIZE);
		this.context = context;
	}

    @Override
    protected void loadPageAt(int index) {
        // The page size is reset on every call, so a load at index 0 always asks for 10 even after
        // later pages asked for 50. For example, index 0 asks for 10 and index 1 asks for 50.
        setPageSize( index > 0 ? CONTINUED_PAGE_SIZE : INITIAL_PAGE_SIZE);
        super.loadPageAt(index);
    }

	@Override
	protected View getItemView(int position, View convertView,
							   ViewGroup parent, Product itemData) {

		// Reuses a recycled view only when it is a ProductListItemView; any other recycled row is
		// replaced.
		if(convertView == null || ! (convertView instanceof ProductListItemView)) {
			convertView = new ProductListItemView(context);
		}

		if(convertView instanceof ProductListItemView){
			ProductListItemView pliv = (ProductListItemView)convertView;
			pliv.setProduct(itemData);
		}

		return convertView;
	}

	@Override
	protected View getLoadingView(int position, View convertView,
								  ViewGroup parent) {

		if(convertView == null || ! (convertView instanceof ProductListItemView)) {
			convertView = new ProductListItemView(context);
		}

		ProductListItemView pliv = (ProductListItemView)convertView;
		// Same view type as item rows, so the placeholder can be recycled into an item row later.
		pliv.setLoading();

		return convertView;
	}

	@Override
	protected View getNoItemsView(int position, View convertView,
								  ViewGroup parent) {
		// Inflated fresh on each call rather than reusing convertView.
		View view = View.inflate(context, R.layout.no_items_found_item, null);
		TextView whereIsMyModelNumber = (TextView)ViewUtils.findViewById(view, R.id.whereIsModelNumber);

		whereIsMyModelNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent = new Intent(context, WhereIsModelNumberActivity.class);
				context.startActivity(launchIntent);
			}
		});

		whereIsMyModelNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Minimum height equal to the list's measured height, so the message fills the visible
		// area; that height is 0 before the first layout pass.
		view.setMinimumHeight( parent.getMeasuredHeight() );
		return view;
	}

	/**
	 * Overridden to return the "Search prompt" View when the list has been cleared.
	 */
	@Override
	protected View getClearedView(int position, View convertView,
								  ViewGroup parent) {
		// Shows the search prompt instead of an empty list, with the same underlined model-number
		// link as the no-items view.
		View view = View.inflate(context, R.layout.product_search_prompt, null);
		TextView whereIsMyModelNumber = (TextView)ViewUtils.findViewById(view, R.id.whereIsModelNumber);

		whereIsMyModelNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent = new Intent(context, WhereIsModelNumberActivity.class);
				context.startActivity(launchIntent);
			}
		});

		whereIsMyModelNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.setMinimumHeight( parent.getMeasuredHeight() );
		return view;
	}

	@Override
	protected View getErrorView(int position, View convertView,
								ViewGroup parent, Throwable error) {
		View view = View.inflate(context, R.layout.error_view, null);
		// Only the minimum height is set; the width follows the list row.
		view.setMinimumHeight( parent.getMeasuredHeight() );

		return view;
	}


}
