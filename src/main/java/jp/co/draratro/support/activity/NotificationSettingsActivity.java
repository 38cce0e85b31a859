/*
 * Lets the user pick a notification level from a list holding every NotificationLevel value, and
 * pushes the choice to the server. Tapping a row records an analytics event, saves the level in
 * the stored notification preferences, rebinds the list and starts a server sync. Sync failures
 * and a maintenance flag go to the activity's error handler. A retry from the error screen syncs
 * again, and RESULT_OK exits the app.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.server.response.NotificationPrefsResponse;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support.view.NotificationSettingsListItemView;
import jp.co.draratro.support_sdk.api.ServerException;

public class NotificationSettingsActivity extends BaseActivity {
    private ListView list;
    private NotificationLevelAdapter adapter;

    public NotificationSettingsActivity() {
        super("NotificationSettings");
    }

    /**
     * A maintenance value of "1" is reported as a ServerException with code 501; any other
     * response is accepted silently.
     */
    private void syncNotificationPrefsToServer() {
        ServerHelper.getInstance().syncNotificationPrefsToServer(getSettings(), new ServerHelper.NotificationPrefsSyncObserver() {
            @Override
            public void onNotificationPrefsSynced(NotificationPrefsResponse response) {
                if("1".equals(response.getServerMaintaince())){
                    NotificationSettingsActivity.this.onError(new ServerException(501,""));
                }
            }

            @Override
            public void onError(Throwable error) {
                NotificationSettingsActivity.this.onError(error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings_activity);

        list = viewById(android.R.id.list);
        adapter = new NotificationLevelAdapter();

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationPrefsRequestData.NotificationLevel level = adapter.getItem(position);

                getAnalytics().recordEvent(new Event.Builder(Event.Type.NOTIFICATIONS)
                        .put(Event.Attribute.SETTINGS_CHANGED, level.toString())
                        .build());

                // The stored preferences are read, changed and written back, so fields other than
                // the level keep their values.
                NotificationPrefsRequestData data = getSettings().getNotificationPrefs();
                data.setLevel(level);
                getSettings().setNotificationPrefs(data);

                // Row views are built with the settings object, and notifying the adapter rebinds
                // every row after the new level has been saved.
                adapter.notifyDataSetChanged();
                // The sync runs after the local save, so the choice is kept even if the request
                // fails.
                syncNotificationPrefsToServer();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNoNetworkDone(int resultCode) {
        super.onNoNetworkDone(resultCode);
        // RESULT_RETRY repeats the sync; RESULT_CANCELED triggers nothing extra here.
        if (resultCode == NoNetworkActivity.RESULT_RETRY) {
            syncNotificationPrefsToServer();
        } else if (resultCode == NoNetworkActivity.RESULT_OK) {
            // RESULT_OK comes from the maintenance screen's OK button, opened by showServerError,
            // and closes the app.
            exitAPP();
        }
    }
    
    @Override
	public void showServerError(String fromPage) {
    	if (isForeground()) {
    		Intent intent = new Intent(this, NoServerActivity.class);
    		intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_MAINTAIN);
    		startActivityForResult(intent, NO_NETWORK_REQUEST);
    	}
	}

    public class NotificationLevelAdapter extends BaseAdapter {
        /**
         * Built once in the enum's declaration order, which is the order the rows appear in the
         * list.
         */
        List<NotificationPrefsRequestData.NotificationLevel> levels = Arrays.asList(NotificationPrefsRequestData.NotificationLevel.values());

        @Override
        public int getCount() {
            return levels.size();
        }

        @Override
        public NotificationPrefsRequestData.NotificationLevel getItem(int position) {
            return levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the enum constant's identity hash as the row id; it is not guaranteed to be the
            // same across runs.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and a new row view is created only when none is given.
            if (convertView == null) {
                convertView = new NotificationSettingsListItemView(getApplicationContext(), getSettings());
            }

            // The type check skips binding for a recycled view of another class, which is returned
            // unchanged.
            if  (convertView instanceof NotificationSettingsListItemView) {
                ((NotificationSettingsListItemView)convertView).setLevel(levels.get(position));
            }

            return convertView;
        }
    }
}
