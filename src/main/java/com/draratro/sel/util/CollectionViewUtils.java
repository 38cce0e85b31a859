package com.draratro.sel.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list or grid to the height of all its rows, for lists placed inside a scrolling parent.
 */
public final class CollectionViewUtils {

	private CollectionViewUtils() {
	}

	/**
	 * Resizes the view now and again whenever its adapter's data change. The first resize is
	 * posted, because a view being inflated has no layout params yet.
	 */
	public static void autoResize(final AbsListView view) {
		view.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				resize(view);
			}
		});
		view.post(new Runnable() {
			@Override
			public void run() {
				resize(view);
			}
		});
	}

	/**
	 * A grid has ceil(count / columns) rows, each as tall as its tallest item, with the vertical
	 * spacing between rows. A list has one item a row, with the divider between rows.
	 */
	static void resize(AbsListView view) {
		ListAdapter adapter = view.getAdapter();
		int columns = 1;
		int spacing = 0;
		int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		if (view instanceof GridView) {
			GridView grid = (GridView) view;
			columns = Math.max(1, grid.getNumColumns());
			spacing = grid.getVerticalSpacing();
			width = grid.getColumnWidth();
		} else if (view instanceof ListView) {
			spacing = ((ListView) view).getDividerHeight();
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int rows = (count + columns - 1) / columns;
		int height = view.getPaddingTop() + view.getPaddingBottom() + Math.max(0, rows - 1) * spacing;
		for (int row = 0; row < rows; ++row) {
			int rowHeight = 0;
			for (int i = row * columns; i < count && i < (row + 1) * columns; ++i) {
				View item = adapter.getView(i, null, view);
				item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			height += rowHeight;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

}
