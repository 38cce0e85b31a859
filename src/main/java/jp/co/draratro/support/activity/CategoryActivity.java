package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.draratro.sel.util.ViewUtils;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.data.CategoryRequestData;
import jp.co.draratro.support.view.CategoryListView;

/**
 * Display a list of categories on one of the category pages.
 */
public class CategoryActivity extends BaseActivity  {

    private CategoryListView categoryListView;
    private String categoryId;
    private String category;


    public CategoryActivity() {
        super("Categories");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the list view is looked up.
        setContentView( R.layout.category_activity );

        categoryListView = ViewUtils.findViewById( this, R.id.categoryListView );

        Intent intent = getIntent();
        category = intent.getStringExtra( "category" );
        categoryId = intent.getStringExtra( "categoryId" );

        // Both extras must be present. If either one is missing, the top-level list is shown
        // instead.
        if( category != null && categoryId != null ) {
            categoryListView.setCategoryId( categoryId );
            // Change the title bar to the name of this category
            // fromHtml(String) is deprecated as of API level 24; use the overload with flags there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getActionBar().setTitle(Html.fromHtml(category, Html.FROM_HTML_MODE_LEGACY));
            } else {
                getActionBar().setTitle(Html.fromHtml(category));
            }
        } else {
            // If we didn't get a different category start with the top level
            categoryId = CategoryRequestData.ROOT_PARENT;
            categoryListView.setCategoryId( categoryId );
            getActionBar().setTitle(getString(R.string.browseCategories));
        }

        // Registered here and removed in onDestroy, so each observer add has a matching remove.
        categoryListView.getErrorObservers().add(this);
        // Adds an empty View as the list footer.
        categoryListView.addFooterView( new View( this ) );


        // At the top level, category is still null, so null is recorded as the category.
        getPageEvent().put(Event.Attribute.CATEGORY, category);

    }



    @Override
    public void onNoNetworkDone(int result) {
        // Reloads the list once the no-network handling has finished.
        super.onNoNetworkDone(result);
        categoryListView.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryListView.getErrorObservers().remove(this);
        categoryListView.onDestroy();
    }





}
