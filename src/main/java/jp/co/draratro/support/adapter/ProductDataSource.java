/*
 * Loads Products for a category id and filter text. For each page requested, a ProductLoader sends
 * a ProductRequest over a Connection built from the settings helper. The loader then hands back
 * the product list with the server's total record count through notifyDataLoaded, or the exception
 * through notifyError.
 */
package jp.co.draratro.support.adapter;

import com.draratro.sel.list.BaseAsyncDataSource;

import jp.co.draratro.support.server.request.ProductRequest;
import jp.co.draratro.support.server.request.data.ProductRequestData;
import jp.co.draratro.support.server.response.Product;
import jp.co.draratro.support.server.response.Products;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;

/**
 * Data Source for the ProductListView. Hides the details of loading data from the server
 * and converting it to our DataEntry objects.
 *
 */
public class ProductDataSource extends BaseAsyncDataSource<Product>{

	/**
	 * One connection shared by every loader this source creates.
	 */
	Connection connection;

	String categoryId;
	/**
	 * Read when a loader's load() runs, so setFilter affects only requests sent afterwards.
	 */
	String filter;

	public ProductDataSource(final String categoryId, final SettingsHelper helper) {
		this.categoryId = categoryId;
        this.connection = new Connection( helper.getServer(), helper.getPartnerInfo(), helper.getAppInfo(),
                helper.getEnvironmentInfo() );

	}


	@Override
	protected DataLoader getNewLoader(int startIndex, int count) {
		return new ProductLoader( startIndex, count );
	}


	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}


	/**
	 * DataLoader for products. Handles getting data from the server and
	 * transforming it into our DataEntry object.
	 *
	 */
	protected class ProductLoader extends BaseAsyncDataSource.DataLoader implements ResponseListener<Products> {

		public ProductLoader(final int startIndex, final int count) {
			super(startIndex, count);
		}

		@Override
		public void load() {
            // Null category id and filter are sent as empty strings. Start and count come from the
            // page this loader was created for.
            ProductRequestData requestData = new ProductRequestData.Builder()
                    .start( getStartIndex() )
                    .count( getCount() )
                    .categoryId( categoryId != null ? categoryId : "")
                    .filter ( filter != null ? filter : "" )
                    .build();

			connection.sendRequest( new ProductRequest(), this,  requestData );
		}



		/*
		 * (non-Javadoc)
		 * 	@see com.draratro.support_sdk.api.ResponseListener#onSuccess(java.lang.Object)
		 */
		@Override
		public void onSuccess(Products data) {
			// The total passed along is the server's record count, not the size of this page, so
			// the list knows how many rows exist overall.
			notifyDataLoaded( data.getProducts(), data.getPagination().getNumOfRecords() );
		}

		@Override
		public void onError(Exception error) {
			notifyError(error);
		}
	}

}
