/*
 * Shows the user's messages as one large page and keeps that list in step with read events and
 * with messages the user deleted earlier. Each loaded page goes through the three-argument
 * onDataLoaded, which labels APP-type messages, removes entries matching the stored
 * deleted-message records, and hands the rest to the paged adapter. The adapter registers itself
 * on the shared EventBus when built, so MessageReadEvent posts mark the matching row as read, and
 * it posts MessageLoadedEvent after each page. The reset flag is set by reset(), cleared only
 * through setReset, and passed to every loading row. DeletedMessage is the Gson record (model plus
 * rule ids) stored in settings as a JSON list and parcelled as a single JSON string.
 */
package jp.co.draratro.support.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.draratro.sel.list.DataSource;
import com.draratro.sel.list.PagedListAdapter;

import java.lang.reflect.Type;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.view.MessageListItemView;
import jp.co.draratro.support.view.MessageListView;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import com.squareup.otto.Subscribe;

public class MessageAdapter extends PagedListAdapter<Message> {

	/**
	 * loadPageAt restores this size before every load, so each request asks for 5000 messages.
	 */
	private static final int INITIAL_PAGE_SIZE = 5000;
	// Doesn't matter. We load everything all at once
	private static final int CONTINUED_PAGE_SIZE = 5000;
	private final Context context;

	/**
	 * Set true by reset() and kept until setReset(false) is called; getLoadingView passes it to
	 * each loading row.
	 */
	private boolean reset;

	private EventBus eventBus = EventBus.getInstance();

	private MessageListView listView;

	public MessageAdapter(final Context context, final DataSource source, final MessageListView listView) {
		super(source, INITIAL_PAGE_SIZE);
		this.context = context;
		this.listView = listView;
		// Registration lets onMessageRead receive MessageReadEvent posts for as long as the bus
		// holds this instance.
		eventBus.register(this);
	}

	@Override
	public View getClearedView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused here: a fresh layout is inflated, and its minimum height
		// equals the parent's measured height so the single row fills the list.
		convertView = View.inflate(context, R.layout.no_messages_found_item, null);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	@Override
	public View getErrorView(int position, View convertView, ViewGroup parent, Throwable error) {
		convertView = View.inflate(context, R.layout.error_view, null);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent, Object item) {
		return this.getItemView(position, convertView, parent, (Message) item);
	}

	@Override
	public View getLoadingView(int position, View convertView, ViewGroup parent) {
		// Only a MessageListItemView is reused; any other recycled view is replaced.
		if (null == convertView || !(convertView instanceof MessageListItemView)) {
			convertView = new MessageListItemView(context);
		}

		((MessageListItemView)convertView).setLoading(reset);
		return convertView;
	}

	@Override
	public View getNoItemsView(int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.no_messages_found_item, null);
		convertView.setMinimumHeight(parent.getMeasuredHeight());

		return convertView;
	}

	@Override
	public void loadPageAt(int position) {
		// Resets the page size before delegating, so any size change made elsewhere does not carry
		// into the next request.
		setPageSize(INITIAL_PAGE_SIZE);
		super.loadPageAt(position);
	}

	/**
	 * Left empty; loaded pages are handled by the three-argument onDataLoaded below.
	 */
	@Override
	public void onDataLoaded(List<Message> data, boolean lastPage, int start,
			int totalCount) {
	}


	@Subscribe
	public void onMessageRead(EventBus.MessageReadEvent messageReadEvent) {
		// Linear scan that compares message ids, skips null slots, and stops at the first match;
		// nothing is redrawn when no message matches.
		for (int i = 0; i < getListData().size(); i++) {
			Message message = (Message) getListData().get(i);
			if (message != null && message.getMessageId().equals(messageReadEvent.getMessage().getMessageId())) {
				message.setWasRead(true);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		// Set after super.reset() so the loading rows drawn for the new load see reset as true.
		this.reset = true;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	/**
	 * Reuses or creates the row, binds the message, and copies the list view's checked state for
	 * this position so the row's check follows selection.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent, Message item) {
		if (null == convertView || !(convertView instanceof MessageListItemView)) {
			convertView = new MessageListItemView(context);
		}

		if (convertView instanceof MessageListItemView) {
			MessageListItemView view = (MessageListItemView) convertView;
			view.setMessage(item);
			view.setChecked(listView.isItemChecked(position));
		}

		return convertView;
	}

	@Override
	public void onDataLoaded(List<Message> data, int start, int totalCount) {
		// label app messages
		for(int i = 0 ; i<data.size(); i++) {
			// APP messages get their model label before the deletion filter runs, because that
			// filter matches on model and a deleted APP message is recorded under this label.
			Message temp = data.get(i);
			if(temp.getType() == Message.MessageType.APP) {
				temp.setModel("Support by Example");
			}
		}
		// drop messages the user deleted earlier
		String deletedMessageRuleIds = SettingsHelper.getHelper(HomeActivity.instance).getDeletedMessageRuleIds();

		// When StringUtil.isBlank rejects the stored string, no messages are dropped.
		if(!StringUtil.isBlank(deletedMessageRuleIds)) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<DeletedMessage>>(){}.getType();

			// The stored JSON is a list of objects with "model" and "ids" fields, mapped onto
			// DeletedMessage.
			List<DeletedMessage> deletedMessages = gson.fromJson(deletedMessageRuleIds, listType);
			for(int i =0; i<data.size(); i++) {
				Message temp = data.get(i);
				for(int j = 0 ; j<deletedMessages.size(); j++) {
					DeletedMessage deletedMessage =  deletedMessages.get(j);
					// Both parts must match: a record with model A and ids ["7"] drops a message
					// with model A and rule id 7 but keeps one with model B and rule id 7.
					if(deletedMessage.getModel().equals(temp.getModel()) && deletedMessage.containsId(temp.getRuleId())) {
						data.remove(temp);
						// remove() shifts later items down one slot, so i steps back to examine
						// the item that moved into slot i; break stops after the first matching
						// record.
						i--;
						break;
					}
				}
			}
		}

		// The filtered size is passed as the total, so the adapter's count covers only the
		// messages that remain.
		super.onDataLoaded(data, start, data.size());
		EventBus.getInstance().post(new EventBus.MessageLoadedEvent());
	}
	

	public static class DeletedMessage implements Parcelable {
		@SerializedName("ids")
		private List<String> ids;
		@SerializedName("model")
		private String model;

		public DeletedMessage(final String model, final List<String> ids) {
			this.ids = ids;
			this.model = model;
		}

		/**
		 * Adds each id at most once; ids must already be a non-null, mutable list.
		 */
		public void addId(final String id) {
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}

		public boolean containsId(final String id) {
			return ids.contains(id);
		}

		@Override
		public int describeContents() {
			return 0;
		}
		
		public List<String> getIds() {
			return ids;
		}

		public String getModel() {
			return model;
		}

		public void setIds(List<String> ids) {
			this.ids = ids;
		}

		public void setModel(String model) {
			this.model = model;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The whole object is written as one JSON string, and CREATOR reads that same string
			// back, so the parcel holds exactly one value.
			Gson gson = new Gson();
			String json = gson.toJson(this);
			dest.writeString(json);
		}
		
		public static  final Parcelable.Creator<DeletedMessage> CREATOR = new Parcelable.Creator<DeletedMessage>(){

			@Override
			public DeletedMessage createFromParcel(Parcel source) {
				Gson gson = new Gson();
				String json = source.readString();
				return gson.fromJson(json, DeletedMessage.class);
			}

			@Override
			public DeletedMessage[] newArray(int size) {
				return new DeletedMessage[size];
			}
		};
	}
}
