/*
 * Lists locales and, once the user confirms a different one, switches the query locale, resets
 * settings and local history tied to it, and restarts the app at the license screen. Picking the
 * current locale does nothing. changeLocale stores the new state and then starts an asynchronous
 * chain. Notification preferences are sent first, and bookmarks are synced only if that succeeds
 * without a maintenance flag. Then the new message count is posted on the EventBus. restartApp
 * runs right after changeLocale, so the chain runs while the new task starts. Errors and
 * maintenance flags go to onError; onNoNetworkDone retries the chain or exits the app.
 */
package jp.co.draratro.support.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.NotificationPrefsResponse;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.ServerHelper;
import jp.co.draratro.support.view.LocaleListView;
import jp.co.draratro.support_sdk.api.ServerException;

public class PickLocaleActivity extends BaseActivity {

    LocaleListView listView;
    SettingsHelper settingsHelper;
    /**
     * Stays null until changeLocale creates it, and the bookmark sync later receives it.
     */
    HistoryDB db;

    public PickLocaleActivity() {
        super("PickLanguage");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsHelper = SettingsHelper.getHelper(getApplicationContext());
        listView = new LocaleListView(this, getSettings());
        setContentView(listView);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Locale equality decides the case: picking the locale already in use opens no
                // dialog.
                final Locale locale = listView.getListAdapter().getItem(position);
                if (!locale.equals(settingsHelper.getQueryLocale())) {
                    // The negative button has no listener, so it only dismisses the dialog and
                    // nothing changes.
                    new AlertDialog.Builder(PickLocaleActivity.this).setMessage(R.string.changeLocaleMessage).setPositiveButton(R.string.restartApp, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings and history are changed before the restart, so the new
                            // task starts with the new locale.
                            changeLocale(locale);
                            restartApp();
                        }
                    }).setNegativeButton(R.string.AlertView_Delete_CancelButton, null).show();
                }
            }


        });
    }

    private void changeLocale(Locale newLocale) {
        settingsHelper.setQueryLocale(newLocale);
        // Both license flags are cleared, so the license screen that restartApp opens asks for
        // acceptance again.
        settingsHelper.setLicenseAccepted(false);
        settingsHelper.setPPLicenseAccepted(false);
        settingsHelper.setNewMessageFunction(true);
        // The stored deleted rule ids and pushed messages are emptied.
        settingsHelper.setDeletedMessageRuleIds("");
        settingsHelper.setPushedMessages("");
        // A new HistoryDB is made on every change. Both the history and the bookmark tables are
        // emptied before the sync starts.
        db = new HistoryDB(getApplicationContext());
        db.clearHistory(HistoryDB.DBTable.HISTORY);
        db.clearHistory(HistoryDB.DBTable.BOOKMARKS);
        syncNotificationPrefsToServer();
    }

    private void restartApp() {
        // makeRestartActivityTask clears the current task and starts AcceptLicenseActivity as its
        // new root, and finish then closes this screen.
        startActivity(Intent.makeRestartActivityTask(new ComponentName(getApplicationContext(),
                AcceptLicenseActivity.class)));

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown for this screen.
        return false;
    }

    private void syncNotificationPrefsToServer() {
        ServerHelper.getInstance().syncNotificationPrefsToServer(getSettings(), new ServerHelper.NotificationPrefsSyncObserver() {
            @Override
            public void onError(Throwable e) {
                PickLocaleActivity.this.onError(e);
            }

            @Override
            public void onNotificationPrefsSynced(NotificationPrefsResponse response) {
                // A maintenance flag of "1" becomes a ServerException with code 501 passed to
                // onError. Any other value, null included, carries on to the bookmark step.
                if ("1".equals(response.getServerMaintaince())) {
                    PickLocaleActivity.this.onError(new ServerException(501, ""));
                    return;
                }
                ServerHelper.getInstance().syncBookmarksToServer(db, getSettings(), new ServerHelper.BookmarkSyncObserver() {
                    @Override
                    public void onBookmarksSynced(SetBookmarksResponse response) {
                        if ("1".equals(response.getServerMaintaince())) {
                            PickLocaleActivity.this.onError(new ServerException(501, ""));
                            return;
                        }
                        EventBus eventBus = EventBus.getInstance();
                        // The count comes from the bookmark response, so listeners on the EventBus
                        // learn of it only after both steps succeed.
                        eventBus.post(new EventBus.MessageCountChangedEvent(response.getMessageCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        PickLocaleActivity.this.onError(e);
                    }
                });
            }
        });
    }

    @Override
    public void onNoNetworkDone(int code) {
        super.onNoNetworkDone(code);
        // RESULT_RETRY restarts the whole sync from the notification preferences step. RESULT_OK
        // exits the app rather than just this screen.
        if (code == NoNetworkActivity.RESULT_RETRY) {
            // A retry starts again from the notification step, even when only the bookmark step
            // failed.
            syncNotificationPrefsToServer();
        }
        if (code == NoNetworkActivity.RESULT_OK) {
            // RESULT_OK here calls exitAPP, not just finish.
            exitAPP();
        }
    }

    @Override
    public void showServerError(String reason) {
        // Unlike the other screens, this one logs nothing and opens the no-server screen marked as
        // opened for maintenance.
        if (isForeground()) {
            Intent intent = new Intent(this, NoServerActivity.class);
            intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_MAINTAIN);
            startActivityForResult(intent, NO_NETWORK_REQUEST);
        }
    }
}
