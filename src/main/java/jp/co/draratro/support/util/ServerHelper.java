/*
 * Sends the user's bookmark list and notification preferences to the server on background threads.
 * Each of the singleton's two sync methods builds a task and runs it on AsyncTask's shared thread
 * pool, so syncs can run side by side instead of queueing on the default serial executor. Each
 * task reads what it sends from SettingsHelper (and, for bookmarks, HistoryDB), opens a Connection
 * with the server, partner info and the app and environment info, and sends one request. Results
 * come back only through the ResponseListener callbacks, which log and then pass the outcome to
 * the observer if one was given.
 */
package jp.co.draratro.support.util;

import android.os.AsyncTask;
import android.util.Log;

import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.server.request.NotificationPrefsRequest;
import jp.co.draratro.support.server.request.SetBookmarksRequest;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.server.request.data.SetBookmarksRequestData;
import jp.co.draratro.support.server.response.NotificationPrefsResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SetBookmarksResponse;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

import com.draratro.sel.observer.AsyncErrorObserver;

public class ServerHelper {
    /**
     * Created by the first getInstance call and then reused. The class keeps no other state, so
     * the single instance only serves as an entry point.
     */
    private static ServerHelper INSTANCE;

    private ServerHelper() { }

    public static ServerHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServerHelper();
        }
        return INSTANCE;
    }

    /**
     * Returns at once. db and settings are read later on the pool thread, so the data sent is
     * whatever they hold when the task runs. observer may be null, in which case the outcome is
     * only logged.
     */
    public void syncBookmarksToServer(HistoryDB db, SettingsHelper settings,
            BookmarkSyncObserver observer) {
        SyncBookmarksToServerTask task =
            new SyncBookmarksToServerTask(db, settings, observer);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as syncBookmarksToServer, but the payload comes entirely from settings.
     */
    public void syncNotificationPrefsToServer(SettingsHelper settings,
            NotificationPrefsSyncObserver observer) {
        SyncNotificationPrefsToServerTask task =
            new SyncNotificationPrefsToServerTask(settings, observer);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For one send, the listener calls onBookmarksSynced on success or onError on failure.
     */
    public interface BookmarkSyncObserver extends AsyncErrorObserver {
        void onBookmarksSynced(SetBookmarksResponse response);

        @Override
        void onError(Throwable throwable);
    }

    /**
     * The fields are set once by the constructor and only read afterwards, in doInBackground and
     * its listener.
     */
    public static class SyncBookmarksToServerTask extends AsyncTask<Void, Void, Void> {

        HistoryDB db = null;
        SettingsHelper settings = null;
        BookmarkSyncObserver observer = null;

        public SyncBookmarksToServerTask(HistoryDB db, SettingsHelper settings,
                BookmarkSyncObserver observer) {
            this.db = db;
            this.settings = settings;
            this.observer = observer;
        }

        /**
         * Adds every entry returned by getMyDevices as a bookmark, so an empty list still produces
         * a request, just with no bookmarks.
         */
        private SetBookmarksRequestData getRequestData() {
            SetBookmarksRequestData.Builder builder = new SetBookmarksRequestData.Builder();
            for (SWTSearch search : db.getMyDevices()) {
                builder.addBookmark(search);
            }
            // The pim status is the improve-agreement flag as a string: true gives "1" and false
            // gives "0".
            if (settings.getImproveAgreement()) {
                builder.setPimStatus("1");
            } else {
                builder.setPimStatus("0");
            }
            return builder.build();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // getRequestData runs here, on the pool thread, so the database query stays off the
            // caller's thread.
            SetBookmarksRequestData requestData = getRequestData();
            Server server = settings.getServer();
            PartnerInfo partnerInfo = settings.getPartnerInfo();
            // Both tasks send the same common data: the app info followed by the environment info.
            RequestData[] commonRequestData = new RequestData[] {
                settings.getAppInfo(),
                settings.getEnvironmentInfo()
            };
            Connection connection = new Connection(server, partnerInfo, commonRequestData);

            SetBookmarksRequest request = new SetBookmarksRequest();
            // The outcome is delivered only through this listener. The task result is not used,
            // because doInBackground always returns null and onPostExecute is not overridden.
            connection.sendRequest(request, new ResponseListener<SetBookmarksResponse>() {

                @Override
                public void onError(Exception exception) {
                    Log.e(HistoryDB.LOG_TAG, "Error setting bookmarks: " + exception + ".");
                    // The log line is written either way. The observer is only told when one was
                    // supplied.
                    if (observer != null) {
                        observer.onError(exception);
                    }
                }

                @Override
                public void onSuccess(SetBookmarksResponse response) {
                    Log.d(HistoryDB.LOG_TAG, "Success setting bookmarks.");
                    if (observer != null) {
                        observer.onBookmarksSynced(response);
                    }
                }
            }, requestData);
            return null;
        }
    }

    public interface NotificationPrefsSyncObserver extends AsyncErrorObserver {
        @Override
        void onError(Throwable throwable);

        void onNotificationPrefsSynced(NotificationPrefsResponse response);
    }

    public static class SyncNotificationPrefsToServerTask extends AsyncTask<Void, Void, Void> {

        SettingsHelper settings = null;
        NotificationPrefsSyncObserver observer = null;

        public SyncNotificationPrefsToServerTask(SettingsHelper settings,
                NotificationPrefsSyncObserver observer) {
            this.settings = settings;
            this.observer = observer;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The preferences object from settings is sent as is, with no building step.
            NotificationPrefsRequestData requestData = settings.getNotificationPrefs();
            Server server = settings.getServer();
            PartnerInfo partnerInfo = settings.getPartnerInfo();
            RequestData[] commonRequestData = new RequestData[] {
                settings.getAppInfo(),
                settings.getEnvironmentInfo()
            };
            Connection connection = new Connection(server, partnerInfo, commonRequestData);

            NotificationPrefsRequest request = new NotificationPrefsRequest();
            // Mirrors the bookmark listener: errors are logged and forwarded to onError, and
            // success goes to onNotificationPrefsSynced.
            connection.sendRequest(request, new ResponseListener<NotificationPrefsResponse>() {

                @Override
                public void onError(Exception exception) {
                    Log.e(HistoryDB.LOG_TAG, "Error setting notification preferences: " +
                            exception + ".");
                    if (observer != null) {
                        observer.onError(exception);
                    }
                }

                @Override
                public void onSuccess(NotificationPrefsResponse response) {
                    Log.d(HistoryDB.LOG_TAG, "Success setting notification preferences.");
                    if (observer != null) {
                        observer.onNotificationPrefsSynced(response);
                    }
                }
            }, requestData);
            return null;
        }
    }
}
