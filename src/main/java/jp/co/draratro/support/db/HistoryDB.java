/*
 * Stores device and product records in an SQLite file, history.db, through an SQLiteOpenHelper at
 * schema version 7, mostly in the table that BOOKMARKS maps to ("favorite"). Writes go through
 * addToFavorite, addOrUpdateHistoryItem and updateHistoryItem, which find rows by exact title.
 * getMyDevices and getMyDeviceByName turn rows back into SWTSearch objects, nesting the stored
 * externalUrl inside new image objects. Many public methods are synchronized on the helper, so
 * those calls on one instance run one at a time. AddToFavoriteToDBTask inserts on a worker thread
 * with its own helper, then reports success to an observer and, for bookmarks, posts a
 * FavoriteChangedEvent.
 */
package jp.co.draratro.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.response.Product;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.SWTSearchImage;
import jp.co.draratro.support.server.response.SWTSearchImages;
import jp.co.draratro.support.server.response.SWTSearchImagesDeskTop;
import jp.co.draratro.support.settings.SettingsHelper;

import com.draratro.sel.observer.AsyncErrorObserver;

public class HistoryDB extends SQLiteOpenHelper {

    public static final String LOG_TAG = HistoryDB.class.getSimpleName();
    /**
     * Used to resolve the database path, to read and write settings during onUpgrade, and as the
     * context each AddToFavoriteToDBTask opens its own helper with.
     */
    private final Context context;

    /**
     * Resolved through getDatabasePath both in the constructor and in getDatabaseFile, so both
     * refer to the same file.
     */
    private static final String DB_FILE = "history.db";
    /**
     * last_viewed is the primary key and receives System.currentTimeMillis() on insert (see
     * lastInsertTime), so each row needs a distinct insert time in milliseconds.
     */
    private static final String CREATE_TABLE_FAVORITE =
            "CREATE TABLE IF NOT exists "
                    + DBTable.BOOKMARKS.getTable()
                    + "(last_viewed TEXT PRIMARY KEY NOT NULL,type TEXT,title TEXT,url TEXT,externalUrl TEXT,descriptions TEXT,bookmarked TEXT,registered TEXT,purchaseDate TEXT,displayName TEXT,altText TEXT)";

    /**
     * Each constant carries its SQL table name; BOOKMARKS maps to "favorite", the table
     * CREATE_TABLE_FAVORITE builds. These names are concatenated straight into SQL throughout, so
     * only these fixed strings reach the statements.
     */
    public static enum DBTable {
        HISTORY("history"),
        BOOKMARKS("favorite");

        private final String table;

        DBTable(String table) {
            this.table = table;
        }

        /**
         * Gives the same value as getTable on the passed constant; a null argument throws
         * NullPointerException.
         */
        public static String getTableName(DBTable table) {
            return table.table;
        }

        public String getTable() {
            return this.table;
        }
    }


    /** The last insert time given; an insert in the same millisecond takes the next one. */
    private static long lastInsertTime;

    public HistoryDB(Context context) {
        // Nothing is opened here; the file is opened or created on the first getWritableDatabase
        // or getReadableDatabase call, which runs onCreate for a new file or onUpgrade when the
        // stored version is below 7.
        super(context, context.getDatabasePath(DB_FILE).getAbsolutePath(), null, 7);
        this.context = context;
    }

    /**
     * Reads every field first, then skips the insert when a row with exactly the same title
     * exists. Returns false for that duplicate or when any exception is logged, true otherwise.
     * The descriptions and altText columns are not set and stay NULL.
     */
    private boolean addToFavorite(DBTable table, SWTSearch data) {
        // Locks the same monitor as the synchronized methods, so the duplicate check and the
        // insert do not interleave with those calls on this instance. The lock is per helper, and
        // the task below builds a new helper per run.
        synchronized (this) {
            String title = data.getTitle();
            String type = data.getType();
            String url = data.getUrl();
            String externalUrl = "";
            String displayName = data.getDisplayName();
            String purchaseDate = data.getPurchaseDate();
            String bookmarked = data.getBookmarked();
            String registered = data.getRegistered();
            SWTSearchImage image = data.getImage();
            // externalUrl stays "" unless image, its images and their desktop entry are all
            // non-null.
            if (image != null) {
                SWTSearchImages images = image.getImages();
                if (images != null) {
                    SWTSearchImagesDeskTop desktop = images.getDesktop();
                    if (desktop != null) {
                        externalUrl = desktop.getExternalUrl();
                    }
                }
            }
            try {
                // isInHistory is synchronized on this same object; the lock is re-entrant, so the
                // nested call does not block.
                if (isInHistory(table, data.getTitle())) return false;
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();


                values.put("type", type);
                values.put("title", title);
                values.put("url", url);
                values.put("externalUrl", externalUrl);
                values.put("displayName", displayName);
                values.put("bookmarked", bookmarked);
                values.put("registered", registered);
                values.put("purchaseDate", purchaseDate);
                // The stamp is at least one past the previous one. Example: clock 1000 with
                // lastInsertTime 1000 stores 1001; clock 1005 with lastInsertTime 1001 stores
                // 1005. The long is stored into a TEXT column.
                values.put("last_viewed", lastInsertTime = Math.max(System.currentTimeMillis(), lastInsertTime + 1));
                db.insert(table.getTable(), null, values);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the file read-only only to test it; a successful open gives true and is closed at
     * once, while an SQLiteException, such as for a missing file, gives false.
     */
    private synchronized boolean databaseExists() {
        File database = getDatabaseFile();
        boolean checkDB = false;
        try {
            String myPath = database.getAbsolutePath();
            SQLiteDatabase checkDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            if (checkDatabase != null) {
                checkDB = true;
                checkDatabase.close();
            }
        } catch (SQLiteException e) {
        }
        return checkDB;
    }

    /**
     * Deletes the file directly and returns File.delete's result, which is false when there is no
     * file to delete.
     */
    private boolean deleteDatabase() {
        File database = getDatabaseFile();
        return database.delete();
    }

    /**
     * Returns true only when sqlite_master lists both "history" and "favorite" as tables.
     */
    private boolean tabIsExist() {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // count(*) yields a single row, so the loop reads one value: 0, 1 or 2.
            String sql = "select count(*) from sqlite_master where type='table' and (name='history' or name='favorite');";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count == 2) {
                    result = true;
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            try {
                if (db != null) {
                    // Closes the helper's database; the next getWritableDatabase call on this
                    // helper reopens it.
                    db.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * Chooses between update and insert by exact title. Because it is synchronized, the check and
     * the write do not interleave with other synchronized calls on this helper.
     */
    public synchronized void addOrUpdateHistoryItem(DBTable table, SWTSearch data) {
        if (isInHistory(table, data.getTitle())) {
            updateHistoryItem(table, data);
        } else {
            addToFavorite(table, data);
        }
    }

    /**
     * A null where clause deletes every row; the table itself stays.
     */
    public synchronized void clearHistory(DBTable table) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(table.getTable(), null, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Matches the title exactly and case-sensitively, unlike getMyDeviceByName. Returns true in
     * every case, including when no row matched or an exception was logged.
     */
    public synchronized Boolean deleteHistoryItem(DBTable table, SWTSearch data) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(table.getTable(), "title" + " = ?", new String[]{data.getTitle()});
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        return true;
    }

    /**
     * Checks sqlite_master first, so DROP TABLE runs only when the table exists. Dropping does not
     * reset the stored schema version, so onCreate is not run again to recreate the table.
     */
    public void deleteTable(DBTable table) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "select count(*) from sqlite_master where type='table' and name = '" + table.getTable() + "';";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    String dropSql = "DROP TABLE " + table.getTable();
                    db.execSQL(dropSql);
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public File getDatabaseFile() {
        return context.getDatabasePath(DB_FILE);
    }

    /**
     * Newest rows come first by last_viewed. last_viewed is selected but only the first seven
     * columns go into each Product. An exception is logged and the rows read so far are returned.
     */
    public List<Product> getHistory(DBTable table) {
        List<Product> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(
                    "SELECT display_name, product_name, product_description,"
                            + " redirect_url, imagePath_x1, imagePath_x2, imagePath_x3, last_viewed FROM " + table.getTable() + " ORDER BY last_viewed DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    histories.add(new Product(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Oldest rows come first here, the reverse of getHistory; a NULL display_name is added as
     * null.
     */
    public synchronized List<String> getHistoryNames(DBTable table) {
        Cursor cursor = null;
        List<String> names = new ArrayList<>();
        try {
            cursor = getReadableDatabase().rawQuery(
                    "SELECT display_name FROM " + table.getTable() + " ORDER BY last_viewed ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    names.add(name);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    /**
     * Matches the title case-insensitively through COLLATE NOCASE. Rows sort by purchaseDate
     * descending, and in SQLite a NULL purchaseDate sorts below any value, so those rows come
     * last, newest last_viewed first.
     */
    public synchronized List<SWTSearch> getMyDeviceByName(String productName) {
        List<SWTSearch> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(
                    "SELECT title, type, url, externalUrl, "
                            + "registered, purchaseDate, bookmarked, displayName"
                            + " FROM " + DBTable.BOOKMARKS.getTable()
                            + " WHERE title = ? COLLATE NOCASE ORDER BY purchaseDate DESC,last_viewed DESC", new String[]{productName});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // externalUrl is rebuilt into the desktop, images and image chain that
                    // addToFavorite reads it from; the image's first argument is null.
                    SWTSearchImagesDeskTop desktop = new SWTSearchImagesDeskTop(cursor.getString(3));
                    SWTSearchImages swtSearchImages = new SWTSearchImages(desktop);
                    SWTSearchImage swtSearchImage = new SWTSearchImage(null, swtSearchImages);
                    // Arguments go in the order type, title, url, null, image, displayName, which
                    // differs from the column order of the query.
                    SWTSearch data = new SWTSearch(cursor.getString(1), cursor.getString(0), cursor.getString(2), null, swtSearchImage, cursor.getString(7));
                    data.setRegistered(cursor.getString(4));
                    data.setPurchaseDate(cursor.getString(5));
                    data.setBookmarked(cursor.getString(6));
                    histories.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Uses the "DateDesc" order: newest sortDate first.
     */
    public List<SWTSearch> getMyDevices() {
        return getMyDevices("DateDesc");
    }

    /**
     * True when at least one row has exactly this title. Any exception, such as one from a missing
     * table, is logged and gives false.
     */
    public synchronized boolean isInHistory(DBTable table, String name) {
        boolean inHistory = false;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(
                    table.getTable(), new String[]{"title"}, "title=?", new String[]{name}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                inHistory = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inHistory;
    }

    /**
     * True only when the count is 0; a non-zero count or a logged exception gives false. The
     * finally block still closes the cursor after the early return.
     */
    public boolean isTableEmpty(DBTable table) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + table.getTable(), null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The insert runs on a worker thread with no observer, while the delete runs at once on the
     * calling thread, so the delete can finish before the insert. A null product skips the insert
     * but the delete still runs.
     */
    public void moveToFavoriteFromHistory(SWTSearch product, String productName) {
        if (product != null) {
            new AddToFavoriteToDBTask(context, HistoryDB.DBTable.BOOKMARKS, null).execute(product);
        }
        deleteHistoryItem(HistoryDB.DBTable.HISTORY, productName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet, and creates only the favorite table.
        db.execSQL(CREATE_TABLE_FAVORITE);
    }

    /**
     * Branches are separate checks, not a fall-through chain. Only the branch equal to the stored
     * version runs, plus the displayName step, which runs for every upgrade from 6 or below but 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: stored version 3 opened at 7 runs the oldVersion 3 branch (adds bookmarked,
        // registered, purchaseDate), then the displayName step because 3 is not 2 and is at most
        // 6.
        if (newVersion > oldVersion) {
            // Copies every favorite row into history with REPLACE, then drops and recreates
            // favorite with the current schema, so favorite starts empty. The DELETE uses the
            // enum's toString, "HISTORY", which SQLite matches to "history" because table names
            // ignore case.
            if (oldVersion == 2) {
                DBTable oldDB = DBTable.HISTORY;
                String deleteSql = "DELETE FROM " + oldDB;
                db.execSQL(deleteSql);
                String replaceSql = "REPLACE INTO " + oldDB.getTable() + " SELECT * FROM " + DBTable.BOOKMARKS.getTable();
                db.execSQL(replaceSql);
                String dropSql = "DROP TABLE " + DBTable.BOOKMARKS.getTable();
                db.execSQL(dropSql);
                db.execSQL(CREATE_TABLE_FAVORITE);
            }
            if (oldVersion == 3) {
                DBTable tb = DBTable.BOOKMARKS;
                // The quoted names are added with no declared type.
                String bookmarked = "ALTER TABLE " + DBTable.getTableName(tb) + " ADD 'bookmarked'";
                db.execSQL(bookmarked);
                String registered = "ALTER TABLE " + DBTable.getTableName(tb) + " ADD 'registered'";
                db.execSQL(registered);
                String purchaseDate = "ALTER TABLE " + DBTable.getTableName(tb) + " ADD 'purchaseDate'";
                db.execSQL(purchaseDate);
            }
            // Version 4 only sets a settings flag; the schema is left as it is.
            if (oldVersion == 4) {
                SettingsHelper helper = SettingsHelper.getHelper(context);
                helper.setNewMessageFunction(true);
            }

            if (newVersion == 6) {
                SettingsHelper helper = SettingsHelper.getHelper(context);
                helper.setLicenseAccepted(false);
                helper.setPPLicenseAccepted(false);
            }
            // Adds displayName for any database older than 7 but 2, whose branch above recreates the
            // table with it; the settings flag records that the column came from this migration.
            if (oldVersion != 2 && oldVersion <= 6) {
                DBTable tb = DBTable.BOOKMARKS;
                String displayNamedSql = "ALTER TABLE " + DBTable.getTableName(tb) + " ADD 'displayName'";
                db.execSQL(displayNamedSql);
                SettingsHelper helper = SettingsHelper.getHelper(context);
                helper.setUpdateDbAddDisplayName(true);
            }


        }
    }

    public synchronized void printTableColumns(DBTable table) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            String sql = "PRAGMA  table_info(" + table.getTable() + ");";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            try {
                // The cursor is closed, not the database other callers of this helper share.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    public void printTableNames() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            // sqlite_master lists one row per table, including internal ones such as
            // android_metadata.
            String sql = "select name from sqlite_master where type='table';";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {//遍历出表名

            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    public synchronized void printTableRecordNumber(DBTable table) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            // count(*) returns one row holding the table's row count.
            String sql = "select count(*) from " + table.getTable() + ";";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute runs on the main thread. Each run
     * opens its own HistoryDB from the stored context and closes it.
     */
    public static class AddToFavoriteToDBTask extends AsyncTask<SWTSearch, Void, Boolean> {

        private final Context context;
        private final DBTable table;
        private final AddToFavoriteObserver observer;
        /**
         * Set in doInBackground only when the insert succeeds, and read in onPostExecute, which
         * runs after doInBackground.
         */
        private SWTSearch productAdded;

        public AddToFavoriteToDBTask(Context context, DBTable table, AddToFavoriteObserver observer) {
            this.context = context;
            this.table = table;
            this.observer = observer;
        }

        @Override
        public Boolean doInBackground(SWTSearch... params) {
            // A fresh helper per run is closed right after the insert, so the worker thread does
            // not share the caller's helper or its lock.
            HistoryDB historyDB = new HistoryDB(context);
            // Only the first argument is inserted.
            boolean added = historyDB.addToFavorite(table, params[0]);
            historyDB.close();
            if (added) {
                productAdded = params[0];
            }
            return added;

        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Observer and event both run only after a successful insert; a duplicate title or
            // failed insert gives false and neither happens.
            if (result) {
                if (observer != null) {
                    observer.onAddedToDb(productAdded, table);
                }
                if (table == HistoryDB.DBTable.BOOKMARKS) {
                    EventBus.getInstance().post(new EventBus.FavoriteChangedEvent());
                }
            }

        }
    }

    /**
     * onAddedToDb receives the inserted SWTSearch and the target table, called from onPostExecute.
     */
    public interface AddToFavoriteObserver extends AsyncErrorObserver {
        void onAddedToDb(SWTSearch added, DBTable into);

        @Override
        void onError(Throwable error);
    }

    /**
     * Holds an id, a date string and content, all final and set once in the constructor.
     */
    public static class Info {

        private final int id;
        private final String date;
        private final String content;

        public Info(int id, String date, String content) {
            this.id = id;
            this.date = date;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Has the same shape as AddToFavoriteObserver, reporting the deleted item and its table.
     */
    public interface DeleteFromDbObserver extends AsyncErrorObserver {

        void onDeletedFromDb(SWTSearch deleted, DBTable from);

        @Override
        void onError(Throwable error);
    }

    /**
     * Updates only displayName, registered, purchaseDate and bookmarked on each row whose title
     * matches exactly in the favorite table. type, url, externalUrl and last_viewed are kept, so
     * an update does not change a row's place in last_viewed order.
     */
    public synchronized void updateHistoryItem(DBTable table, SWTSearch data) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("displayName", data.getDisplayName());
            values.put("registered", data.getRegistered());
            values.put("purchaseDate", data.getPurchaseDate());
            values.put("bookmarked", data.getBookmarked());
            String title = data.getTitle();
            String[] arg = {title};
            db.update(DBTable.BOOKMARKS.getTable(), values, "title=?", arg);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * sortDate gives every row a comparable text value: a NULL purchaseDate becomes local
     * date-time text from last_viewed, where the stored text is turned into a number and
     * integer-divided by 1000, so 1500 ms becomes 1 second. Any other purchaseDate gets "
     * 00:00:00" appended. sortDate is compared as text.
     */
    public synchronized List<SWTSearch> getMyDevices(String sortBy) {
        List<SWTSearch> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Entries without a purchase date are sorted by the time they were last viewed
            String sql = "SELECT title, type, url, externalUrl, "
                    + "registered, purchaseDate, bookmarked, displayName, CASE WHEN purchaseDate is NULL THEN datetime(last_viewed/1000, 'unixepoch', 'localtime') "
                    + "else purchaseDate || ' 00:00:00'"
                    + "END AS sortDate"
                    + " FROM " + DBTable.BOOKMARKS.getTable();
            // An unrecognised sortBy (a new install's "") sorts newest first, as "DateDesc".
            switch (sortBy) {

                // Name orders break ties by sortDate, newest first; date orders break ties by
                // title, descending.
                case "ModelNameAsc":
                    sql += " ORDER BY title ASC, sortDate DESC";
                    break;
                case "ModelNameDesc":
                    sql += " ORDER BY title DESC, sortDate DESC";
                    break;
                case "DateDesc":
                default:
                    sql += " ORDER BY sortDate DESC, title DESC";
                    break;
                // Java matches case labels wherever they stand, so "DateAsc" is still reached even
                // though it follows default.
                case "DateAsc":
                    sql += " ORDER BY sortDate ASC, title DESC";
                    break;
            }
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SWTSearchImagesDeskTop desktop = new SWTSearchImagesDeskTop(cursor.getString(3));
                    SWTSearchImages swtSearchImages = new SWTSearchImages(desktop);
                    SWTSearchImage swtSearchImage = new SWTSearchImage(null, swtSearchImages);
                    SWTSearch data = new SWTSearch(cursor.getString(1), cursor.getString(0), cursor.getString(2), null, swtSearchImage, cursor.getString(7));
                    data.setRegistered(cursor.getString(4));
                    data.setPurchaseDate(cursor.getString(5));
                    data.setBookmarked(cursor.getString(6));
                    // displayName is passed to the constructor from column 7 and then set again
                    // from the same column.
                    data.setDisplayName(cursor.getString(7));
                    histories.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Deletes rows whose product_name equals productName exactly; returns true in every case, and
     * failures are only logged.
     */
    public synchronized Boolean deleteHistoryItem(DBTable table, String productName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(table.getTable(), "product_name" + " = ?", new String[]{productName});
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        return true;
    }

}
