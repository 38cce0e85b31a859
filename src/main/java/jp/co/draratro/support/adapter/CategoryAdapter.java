/*
 * Turns Category items from an async data source into CategoryItemView rows, loaded 50 per page.
 * Besides item rows, it supplies a placeholder row while a page loads. It also supplies a no-items
 * row linking to WhereIsModelNumberActivity and an error view sized to fill the list. A cleared
 * list gets no view.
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
import jp.co.draratro.support.server.response.Category;
import jp.co.draratro.support.view.CategoryItemView;

public class CategoryAdapter extends AsyncListAdapter<Category> {

    /**
     * Number of items AsyncListAdapter requests per page.
     */
    private static final int PAGE_SIZE = 50;


    /**
     * Row layout used for every CategoryItemView this adapter creates, so one adapter class can
     * render categories in different row layouts.
     */
    private int categoryItemLayoutId;

    private final Context context;

    public CategoryAdapter(AsyncDataSource<Category> dataSource, Context context, int categoryItemLayoutId){
        super(dataSource, PAGE_SIZE);
        this.context = context;
        this.categoryItemLayoutId = categoryItemLayoutId;
    }


    @Override
    protected View getItemView(int position, View convertView,
                               ViewGroup parent, Category itemData) {
        // A recycled view is reused only when it is already a CategoryItemView. Other recycled
        // rows, such as an error or no-items view, are replaced with a new row.
        if(convertView == null || ! (convertView instanceof CategoryItemView)) {
            convertView = new CategoryItemView(context, categoryItemLayoutId);
        }
        if(convertView instanceof CategoryItemView){
            CategoryItemView civ = (CategoryItemView)convertView;
            civ.setCategory(itemData);
        }

        return convertView;
    }

    @Override
    protected View getLoadingView(int position, View convertView,
                                  ViewGroup parent) {
        if(convertView == null || ! (convertView instanceof CategoryItemView)) {
            convertView = new CategoryItemView(context, categoryItemLayoutId);
        }
        CategoryItemView civ = (CategoryItemView)convertView;
        // Loading and item rows share one view type, so a placeholder row can be recycled straight
        // into an item row.
        civ.setLoading();
        return convertView;
    }

    @Override
    protected View getNoItemsView(int position, View convertView,
                                  ViewGroup parent) {
        // Inflated fresh on each call, ignoring convertView, with no parent.
        View view = View.inflate( context, R.layout.no_items_found_item, null );
        TextView whereIsModelNumberButton = (TextView)ViewUtils.findViewById(view, R.id.whereIsModelNumber);

        whereIsModelNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity( new Intent( context, WhereIsModelNumberActivity.class ));
            }
        });
        whereIsModelNumberButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

    @Override
    protected View getClearedView(int position, View convertView,
                                  ViewGroup parent) {
        return null;
    }

    @Override
    protected View getErrorView(int position, View convertView,
                                ViewGroup parent, Throwable error) {
        View view = View.inflate( context, R.layout.error_view, null );
        // Takes the parent's measured size so the error view fills the list area; both values are
        // 0 before the parent's first layout pass.
        view.setMinimumHeight( parent.getMeasuredHeight() );
        view.setMinimumWidth( parent.getMeasuredWidth() );
        return view;
    }


}
