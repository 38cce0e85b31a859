/*
 * Sends search requests for one range at a time to a fixed server and passes the results to the
 * list. The filter and area set through the setters are read when each load starts and are sent as
 * the query and the locale. On success the loader keeps only results of type "model", logs a
 * search analytics event for the first page, and marks end of data when the server returned no
 * results. The overridden three-argument notifyDataLoaded sends data straight to the observers'
 * proxy and then marks the loader done.
 */
package jp.co.draratro.support.adapter;

import util.ReportUtils;

import com.draratro.sel.list.LoaderDataSource;
import com.draratro.sel.list.PageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.SWTSearchRequest;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchResponse;
import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class SWTSearchDataSource extends LoaderDataSource<SWTSearch> {
	/**
	 * Built once in the constructor and shared by every loader.
	 */
	Connection connection;
	private AnalyticsHelper analyticsHelper;
	String filter;
	String area;
	String categoryId;


	public SWTSearchDataSource(String categoryId,AnalyticsHelper analyticsHelper) {
		this.analyticsHelper = analyticsHelper;
		this.categoryId = categoryId;
		// The anonymous Server fixes the base URL and JSON request format, and reports itself as
		// neither a debug server nor one that ignores certificate errors.
		connection = new Connection(
				new Server() {
					public String getBaseUrl() {
						return "https://www.vendor.example";
					}

					public boolean isDebugServer(){
						return false;
					}

					public RequestFormat getRequestFormat() {
						return Server.RequestFormat.JSON;
					}

					@Override
					public boolean canIgnoreCertErrors() {
						return false;
					}
				}, null);
	}
	@Override
	public PageLoader getNewLoader(int start, int count) {
		return new SWTSearchLoader(start, count);
	}
	
	
	@Override
	public void notifyDataLoaded(final PageLoader loader, final List<SWTSearch> data, final int start, final int totalCount) {
		// Observers get the data before onLoaderDone marks this loader finished.
		getObservers().proxy.onDataLoaded(data, start, totalCount);
		super.onLoaderDone(loader);
	}



	public String getFilter() {
		return filter;
	}

	public String getArea() {
		return area;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setArea(String area) {
		this.area = area;
	}



	public class SWTSearchLoader extends PageLoader implements ResponseListener<SWTSearchResult> {

		public SWTSearchLoader(int start, int count) {
			super(SWTSearchDataSource.this, start, count);
		}

		@Override
		public void load() {

			SWTSearchRequest request = new SWTSearchRequest();
			// Filter and area are read now, so they must be set before the load starts.
			request.setQuery(getFilter());
			request.setLocale(getArea());
			request.setType("model");
			request.setSearchInSubDocuments(false);
			request.setInfer_context(false);
			// Start and count are sent as decimal strings.
			request.setStart(Integer.toString(getStartIndex()));
			request.setNum(Integer.toString(getCount()));
			connection.sendRequest(request, this);
		}

		@Override
		public void onError(final Exception error) {
			notifyError(error);
		}

		@Override
		public void onSuccess(final SWTSearchResult response) {
			// When either the response or its search response is null, neither notifyDataLoaded
			// nor notifyError is called.
			if (response != null) {
				String results = null;
				boolean endOfData = false;
				SWTSearchResponse searchResponse = response.getSearchResponse();
				if (searchResponse != null) {
					int end = searchResponse.getEnd();
					List<SWTSearch> rawdata =  searchResponse.getResults();
					List<SWTSearch> data = new ArrayList<SWTSearch>();
					if (rawdata != null && rawdata.size() > 0) {
						for(int i = 0; i<rawdata.size() ; i++ ) {
							//results filter
							if("model".equals(rawdata.get(i).getType())) {
								data.add(rawdata.get(i));
							}
						}
						// The label depends on the raw list, so it reads "WithResults" even when
						// no result has type "model".
						results = "WithResults";
					} else {
						results = "NoResult";
					}
					if (this.getStartIndex() == 0) {// first open
						ReportUtils.reportEvent(new Event.Builder(Event.Type.SEARCH)
						.put(Event.Attribute.FILTER_SEARCH, getFilter()), Event.Attribute.RESULT, results, analyticsHelper);
					}

					// End of data depends on the raw list: ten raw results with none of type
					// "model" give an empty page with endOfData false, so the adapter asks for the
					// next page.
					if (rawdata == null || rawdata.size() == 0) {
						endOfData = true;
					}

					notifyDataLoaded(data, endOfData, end, searchResponse.getCount());

				}
			}
		}

	}
}
