package jp.co.draratro.support.adapter;

import com.draratro.sel.list.LoaderDataSource;
import com.draratro.sel.list.PageLoader;

import java.util.List;

import jp.co.draratro.support.server.request.SWTSuggestionRequest;
import jp.co.draratro.support.server.response.SWTSuggestion;
import jp.co.draratro.support.server.response.SWTSuggestions;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

/**
 * Model name suggestions. Every request goes to the same fixed server as the model search, in JSON
 * format. The filter and area must be set before a load; the settings helper is not read.
 */
public class SWTSuggestDataSource extends LoaderDataSource<SWTSuggestion> {
	Connection connection;
	String filter;
	String area;
	String categoryId;

	public SWTSuggestDataSource(String categoryId, SettingsHelper settingsHelper) {
		this.categoryId = categoryId;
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
		return new SWTSuggestLoader(start, count);
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public class SWTSuggestLoader extends PageLoader implements ResponseListener<SWTSuggestions> {

		public SWTSuggestLoader(int start, int count) {
			super(SWTSuggestDataSource.this, start, count);
		}

		@Override
		public void load() {
			SWTSuggestionRequest request = new SWTSuggestionRequest(area, filter);
			connection.sendRequest(request, this);
		}

		@Override
		public void onError(final Exception error) {
			notifyError(error);
		}

		@Override
		public void onSuccess(final SWTSuggestions response) {
			// A null response or a missing list delivers neither data nor an error.
			if (response != null && response.getSuggestions() != null) {
				List<SWTSuggestion> data = response.getSuggestions();
				notifyDataLoaded(data, data.size());
			}
		}
	}
}
