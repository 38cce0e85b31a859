/*
 * Supplies pages of messages by creating a MessageLoader for each requested range. The loader
 * sends a list request with the range and the stored sort order, using a Connection built from the
 * current settings. On success it passes the messages and the server's record count to the list,
 * then counts unread messages, switches the home screen's message option menu, and posts
 * MessageCountChangedEvent. Errors, and the maintenance flag, are reported through notifyError.
 */
package jp.co.draratro.support.adapter;

import com.draratro.sel.list.LoaderDataSource;
import com.draratro.sel.list.PageLoader;

import java.util.List;

import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.request.ListMessagesRequest;
import jp.co.draratro.support.server.request.data.MessageRequestData;
import jp.co.draratro.support.server.response.ListMessagesResponse;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.MessageCount;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.api.ServerException;

public class MessageDataSource extends LoaderDataSource {

	private SettingsHelper settings;

	public MessageDataSource(SettingsHelper settings) {
		this.settings = settings;
	}

	@Override
	public PageLoader getNewLoader(int start, int count) {
		return new MessageLoader(start, count);
	}

	public class MessageLoader extends PageLoader {

		public MessageLoader(int start, int count) {
			super(MessageDataSource.this, start, count);
		}

		@Override
		public void load() {
			String sort = settings.getMsgSort();

			// Only an empty string falls back to "DateDesc"; a null sort is sent unchanged, since
			// "".equals(null) is false.
			if("".equals(sort)) {
				sort = "DateDesc";
			}

			MessageRequestData data = new MessageRequestData.Builder()
			.start(getStartIndex())
			.count(getCount())
			.sort(sort)
			.build();

			// A new Connection is built for every load, so changes to server or app settings apply
			// to the next page.
			Connection conn = new Connection(settings.getServer(), settings.getPartnerInfo(), settings.getAppInfo(), settings.getEnvironmentInfo());
			conn.sendRequest(new ListMessagesRequest(), new ResponseListener<ListMessagesResponse>() {
				@Override
				public void onError(final Exception error) {
					notifyError(error);
				}

				@Override
				public void onSuccess(final ListMessagesResponse response) {
					// A value of "1" ends this loader with a 501 ServerException, which the list
					// passes on to the home screen.
					if("1".equals(response.getServerMaintaince())) {
						notifyError(new ServerException(501, ""));
						return;
					}
					// Passes the unfiltered server list; the unread count below also uses this
					// full list, before the adapter removes deleted messages.
					notifyDataLoaded(response.getMessages(), response.getPagination().getNumOfRecords());
					List<Message> messages = response.getMessages();
					int unReadCount = 0;
					for(int i = 0; i<messages.size(); i++) {
						Message msg = messages.get(i);
						// With three messages of which one was read, unReadCount ends at 2.
						if(!msg.wasRead()) unReadCount ++;
					}
					// HomeActivity.instance is static and may be null; the menu is switched only
					// while it exists, enabled when at least one message came back.
					if(HomeActivity.instance != null) {
						if(messages.size() == 0) {
							HomeActivity.instance.switchMessageOptionMenuSelect(false);
						} else {
							HomeActivity.instance.switchMessageOptionMenuSelect(true);
						}
					}
					// The count event carries the server's total record count, the unread count
					// from this page, and 0.
					EventBus.getInstance().post(new EventBus.MessageCountChangedEvent(new MessageCount(response.getPagination().getNumOfRecords(), unReadCount, 0)));
				}
			}, data);
		}
	}
}
