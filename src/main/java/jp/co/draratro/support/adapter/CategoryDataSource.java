package jp.co.draratro.support.adapter;

import com.draratro.sel.list.BaseAsyncDataSource;

import jp.co.draratro.support.server.request.CategoryRequest;
import jp.co.draratro.support.server.request.data.CategoryRequestData;
import jp.co.draratro.support.server.response.Categories;
import jp.co.draratro.support.server.response.Category;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;

/**
 * Data Source for category lists. Hides the details of loading data from the server and converting it to
 * our DataEntry objects.
 */
public class CategoryDataSource extends BaseAsyncDataSource<Category> {

	private final String parentId;
	private final Connection connection;
	private final CategoryDataSource.Filter filter;

    /**
     * NONE keeps every category. The other two values keep only link categories or drop them.
     */
    public enum Filter { NONE, FILTER_OUT_LINKS, FILTER_ONLY_LINKS }


	/**
	 * Constructor for the CategoryDataSource
	 *
	 * @param helper			settings helper to create connection to SEL
	 * @param parentId			ID of the parent category if not top level
	 * @param filter			which link categories to keep in the loaded list
	 */
	public CategoryDataSource(final SettingsHelper helper, final String parentId, final CategoryDataSource.Filter filter) {
		// A null parent id falls back to ROOT_PARENT, the same top-level id CategoryActivity uses.
		this.parentId = parentId == null ? CategoryRequestData.ROOT_PARENT : parentId;
		this.connection = new Connection( helper.getServer(), helper.getPartnerInfo(), helper.getAppInfo(),
                    helper.getEnvironmentInfo() );
        this.filter = filter;
	}

	@Override
	protected DataLoader getNewLoader(final int startIndex, final int count) {
		// A new loader is created for each page, with its start index and count.
		return new CategoryLoader( startIndex, count );
	}


	/**
	 * DataLoader for categories. Handles getting data from the server and transforming it into our DataEntry object.
	 */
	protected class CategoryLoader extends BaseAsyncDataSource<Category>.DataLoader implements ResponseListener<Categories> {

		public CategoryLoader( final int startIndex, final int count ) {
			super( startIndex, count );
		}

		@Override
		public void load() {
            CategoryRequestData requestData = new CategoryRequestData.Builder()
                    .parentId(parentId)
                    .start(0)
                    .count(0)
                    .build();

            connection.sendRequest( new CategoryRequest(), this,  requestData );
		}

		@Override
		public void onSuccess( Categories data ) {
            // NONE matches no case and leaves data unchanged.
            switch (filter){
                case FILTER_ONLY_LINKS:
                    data = data.filterOnlyLinks();
                    break;
                case FILTER_OUT_LINKS:
                    data = data.filterOutLinks();
                    break;
            }
            // The total passed on comes from the pagination of the data object after filtering.
            notifyDataLoaded( data.getCategories(), data.getPagination().getNumOfRecords() );
        }

        @Override
        public void onError(Exception error) {
            // Forwards server errors to the data source's error handling.
            notifyError(error);
        }

	}

}
