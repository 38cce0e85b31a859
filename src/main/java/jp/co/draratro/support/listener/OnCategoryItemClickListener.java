/*
 * Routes a tap on a category cell to one of three activities, checked in order. A non-empty
 * redirect URL opens ExternalLinkActivity with the URL and the category name as title. Otherwise,
 * a category with children opens CategoryActivity, and any other category opens
 * ProductCategoryActivity; both receive the category name and id.
 */
package jp.co.draratro.support.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.co.draratro.support.activity.CategoryActivity;
import jp.co.draratro.support.activity.ExternalLinkActivity;
import jp.co.draratro.support.activity.ProductCategoryActivity;
import jp.co.draratro.support.adapter.CategoryAdapter;
import jp.co.draratro.support.server.response.Category;

public class OnCategoryItemClickListener implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = OnCategoryItemClickListener.class.getSimpleName();
    private final Context context;
    private final CategoryAdapter adapter;

    public OnCategoryItemClickListener(Context context, CategoryAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is resolved through the adapter given at construction, not through the
        // AdapterView, so this listener must be replaced whenever that adapter is. A null object
        // means the tap is ignored.
        Category category = adapter.getObject(position);
        if (category != null) {
            // A redirect wins even when the category also has children. An empty string counts as
            // no redirect.
            if (category.getRedirectUrl() != null && category.getRedirectUrl().length() > 0) {
                Intent intent = new Intent(context, ExternalLinkActivity.class);
                // These extra keys are the contract with the receiving activities, which read the
                // values back by the same strings.
                intent.putExtra("ExternalLinkUrl", category.getRedirectUrl());
                intent.putExtra("ExternalLinkTitle", category.getCategory());
                context.startActivity(intent);
            } else if (category.getChildCount() > 0) {
                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("category", category.getCategory());
                intent.putExtra("categoryId", category.getCategoryId());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ProductCategoryActivity.class);
                intent.putExtra("category", category.getCategory());
                intent.putExtra("categoryId", category.getCategoryId());
                context.startActivity(intent);
            }
        }
    }
}
