/*
 * Stores RSS items in one SQLite table and exposes them through content URIs for the whole item
 * list and for a single item by row id. Every operation matches the URI with the shared UriMatcher
 * and maps it to the table. For a single-item URI it also adds an _id condition taken from the
 * last path segment. Writes go through notifyChange, which either tells the ContentResolver at
 * once or, while notifications are suspended through the static switch, queues each distinct URI
 * until the switch is turned off. The database helper creates the table on first open and drops
 * and recreates it when the version number goes up.
 */
package cz.drasatia.unixnews.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * RSS content provider.
 */
public class RssContentProvider extends ContentProvider {

    /**
     * Database helper class
     */
    private static class MyDbHelper extends SQLiteOpenHelper {

        public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Runs only when the database file has no schema yet, so DATABASE_RSSITEM_CREATE is
            // the whole schema a new install gets.
            _db.execSQL(DATABASE_RSSITEM_CREATE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            // Runs when the stored schema version is lower than DATABASE_VERSION. The table is
            // dropped and rebuilt empty, so every stored item is lost on upgrade.
            Log.w(TAG, "Upgrading from version " +
                    _oldVersion + " to " +
                    _newVersion + ", which will destroy all old data");
            _db.execSQL("DROP TABLE IF EXISTS " + RSSITEM_TABLE + ";");
            onCreate(_db);
        }
    }

    /**
     * Name of the database file the helper opens; changing it makes the app start on a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "dbFileDb.db";
    private static final int DATABASE_VERSION = 2; // if there are some changes in DB or a new column then you must increase version
    private static final String TAG = "RssContentProvider";

    /**
     * Autoincremented primary key. The numeric segment of a single-item URI is compared with it,
     * and cursor adapters on the platform expect a column named _id.
     */
    public static final String ROW_ID = "_id";

    /**
     * Table RSS item
     *
     * Columns
     *
     *     Name                             Type
     *     Title                            String
     *     Description                      String
     *     Link                             String
     *     PubDate                          long
     *     Author                           String
     *     Category                         String
     *     Source                           String
     *     MediaTitle                       String
     *     MediaContent                     String
     *     MediaContentMedium               String
     *     MediaContentW                    Integer
     *     MediaContentH                    Integer
     *     MediaThumbnail                   String
     *     MediaThumbnailW                  Integer
     *     MediaThumbnailH                  Integer
     *     MediaKeywords                    String
     *     MediaCopyright                   String
     *     MediaDescription                 String
     *     MediaRating                      String
     *     MediaCategory                    String
     *     MediaCredit                      String
     */
    public static final String RSSITEM_TABLE                    = "RssItem";
    /**
     * These names are both the schema in DATABASE_RSSITEM_CREATE and the ContentValues and
     * projection keys used by callers. Renaming one only reaches existing databases if
     * DATABASE_VERSION is raised so onUpgrade rebuilds the table.
     */
    public static final String RSSITEM_TITLE_COLUMN             = "Title";
    public static final String RSSITEM_DESCRIPTION_COLUMN       = "Description";
    public static final String RSSITEM_LINK_COLUMN              = "Link";
    public static final String RSSITEM_PUBDATE_COLUMN           = "PubDate";
    public static final String RSSITEM_AUTHOR_COLUMN            = "Author";
    public static final String RSSITEM_CATEGORY_COLUMN          = "Category";
    public static final String RSSITEM_SOURCE_COLUMN            = "Source";
    public static final String RSSITEM_MEDIATITLE_COLUMN        = "MediaTitle";
    public static final String RSSITEM_MEDIACONTENT_COLUMN      = "MediaContent";
    public static final String RSSITEM_MEDIACONTENTMEDIUM_COLUMN= "MediaContentMedium";
    public static final String RSSITEM_MEDIACONTENTW_COLUMN     = "MediaContentW";
    public static final String RSSITEM_MEDIACONTENTH_COLUMN     = "MediaContentH";
    public static final String RSSITEM_MEDIATHUMBNAIL_COLUMN    = "MediaThumbnail";
    public static final String RSSITEM_MEDIATHUMBNAILW_COLUMN   = "MediaThumbnailW";
    public static final String RSSITEM_MEDIATHUMBNAILH_COLUMN   = "MediaThumbnailH";
    public static final String RSSITEM_MEDIAKEYWORDS_COLUMN     = "MediaKeywords";
    public static final String RSSITEM_MEDIACOPYRIGHT_COLUMN    = "MediaCopyright";
    public static final String RSSITEM_MEDIADESCRIPTION_COLUMN  = "MediaDescription";
    public static final String RSSITEM_MEDIARATING_COLUMN       = "MediaRating";
    public static final String RSSITEM_MEDIACATEGORY_COLUMN     = "MediaCategory";
    public static final String RSSITEM_MEDIACREDIT_COLUMN       = "MediaCredit";

    /**
     * Tables and columns
     */
    private static final String DATABASE_RSSITEM_CREATE =
                                            "create table " + RSSITEM_TABLE+ " (" +
                                              ROW_ID +" integer primary key autoincrement, " +
                                              RSSITEM_TITLE_COLUMN +                " text  , " +
                                              RSSITEM_DESCRIPTION_COLUMN +          " text  , " +
                                              RSSITEM_LINK_COLUMN +                 " text  , " +
                                              RSSITEM_PUBDATE_COLUMN +              " integer  , " +
                                              RSSITEM_AUTHOR_COLUMN +               " text  , " +
                                              RSSITEM_CATEGORY_COLUMN +             " text  , " +
                                              RSSITEM_SOURCE_COLUMN +               " text  , " +
                                              RSSITEM_MEDIATITLE_COLUMN +           " text  , " +
                                              RSSITEM_MEDIACONTENT_COLUMN +         " text  , " +
                                              RSSITEM_MEDIACONTENTMEDIUM_COLUMN +   " text  , " +
                                              RSSITEM_MEDIACONTENTW_COLUMN +        " integer  , " +
                                              RSSITEM_MEDIACONTENTH_COLUMN +        " integer  , " +
                                              RSSITEM_MEDIATHUMBNAIL_COLUMN +       " text  , " +
                                              RSSITEM_MEDIATHUMBNAILW_COLUMN +      " integer  , " +
                                              RSSITEM_MEDIATHUMBNAILH_COLUMN +      " integer  , " +
                                              RSSITEM_MEDIAKEYWORDS_COLUMN +        " text  , " +
                                              RSSITEM_MEDIACOPYRIGHT_COLUMN +       " text  , " +
                                              RSSITEM_MEDIADESCRIPTION_COLUMN +     " text  , " +
                                              RSSITEM_MEDIARATING_COLUMN +          " text  , " +
                                              RSSITEM_MEDIACATEGORY_COLUMN +        " text  , " +
                                              RSSITEM_MEDIACREDIT_COLUMN +          " text  " +
                                            ");";


    /**
     * The authority here must equal the one registered in uriMatcher, otherwise row URIs built
     * from it by insert and by the client would match no code.
     */
    public static final Uri RSSITEM_URI = Uri.parse("content://cz.drasatia.unixnews.provider.RssContentProvider/rssitem");

    /**
     * Maps "rssitem" to ALLRSSITEM and "rssitem/#" to SINGLE_RSSITEM under the provider authority;
     * any other URI yields NO_MATCH.
     */
    private static final UriMatcher uriMatcher;

    private static final int SINGLE_RSSITEM = 2;
    private static final int ALLRSSITEM = 1;

    private MyDbHelper myOpenHelper;
    /**
     * The suspension state is static, so it is shared by every provider instance and by
     * setNotificationsSuspended. All three fields are touched only while holding the lock on
     * suspendedNotificationsSet.
     */
    private static boolean suspendNotifications;
    /**
     * Pending URIs in the order they will be sent; the set mirrors the list so membership checks
     * do not scan it.
     */
    private static LinkedList<Uri> suspendedNotifications;
    private static HashSet<Uri> suspendedNotificationsSet;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cz.drasatia.unixnews.provider.RssContentProvider", "rssitem", ALLRSSITEM);
        // "#" matches only a numeric segment, so a single-item URI such as rssitem/42 always
        // carries a row id made of digits.
        uriMatcher.addURI("cz.drasatia.unixnews.provider.RssContentProvider", "rssitem/#", SINGLE_RSSITEM);
        suspendNotifications = false;
        suspendedNotifications = new LinkedList<Uri>();
        suspendedNotificationsSet = new HashSet<Uri>();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file is opened or created on the first
        // getWritableDatabase or getReadableDatabase call.
        myOpenHelper = new MyDbHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        return true;
    }

    /**
     * Returns the table for both URI codes and null for any URI the matcher does not recognise.
     */
    private String getTableNameFromUri(Uri _uri) {

        String tableName = null;
        switch (uriMatcher.match(_uri)) {

            case ALLRSSITEM:
            case SINGLE_RSSITEM:
                tableName = RSSITEM_TABLE;
                break;
        }
        return tableName;
    }

    /**
     * Returns the base list URI for both codes so insert can append the new row id to it, whatever
     * the incoming URI was.
     */
    private Uri getContentUriFromUri(Uri _uri) {
        Uri uri = null;
        switch (uriMatcher.match(_uri)) {

            case ALLRSSITEM:
            case SINGLE_RSSITEM:
                uri = RSSITEM_URI;
                break;
        }
        return uri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder) {
        SQLiteDatabase db;

        try {
            // Prefers a writable handle and falls back to a read-only one when opening for writing
            // throws SQLiteException.
            db = myOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = myOpenHelper.getReadableDatabase();
        }

        String groupBy = null;
        String having = null;
        String id_row;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(_uri)) {

            case SINGLE_RSSITEM:

	            // The path segments of rssitem/42 are "rssitem" and "42", so index 1 is the row
	            // id.
	            id_row = _uri.getPathSegments().get(1);
	
	            // SQLiteQueryBuilder ANDs this with the caller's selection, so a single-item query
	            // returns at most that row, further filtered by _selection.
	            queryBuilder.appendWhere(ROW_ID + "=" + id_row);
	            break;
	
            default:
            	//nothing to be done
        }

        queryBuilder.setTables(getTableNameFromUri(_uri));

        Cursor cursor = queryBuilder.query(
                db,
                _projection,
                _selection,
                _selectionArgs,
                groupBy,
                having,
                _sortOrder);

        // Registers the query URI on the cursor so it is told when notifyChange later fires for
        // that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), _uri);

        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri _uri) {
        // Gives a directory MIME type for the list URI and an item type for a single row. Unknown
        // URIs throw instead of returning null.
        switch (uriMatcher.match(_uri)) {
            case ALLRSSITEM:
            	return "vnd.android.cursor.dir/vnd.cz.drasatia.unixnews.provider.rssitem";
            case SINGLE_RSSITEM:
            	return "vnd.android.cursor.item/vnd.cz.drasatia.unixnews.provider.rssitem";
            default:
            	throw new IllegalArgumentException("Unsupported URI: " + _uri);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri _uri, String _where, String[] _whereArgs) {

        SQLiteDatabase db = myOpenHelper.getWritableDatabase();
        String row_id;

        switch (uriMatcher.match(_uri)) {

            case SINGLE_RSSITEM:

                row_id = _uri.getPathSegments().get(1);

                // For example, a delete on rssitem/42 with where "Title=?" becomes "_id=42 AND
                // (Title=?)". The parentheses keep an OR inside the caller's clause from escaping
                // the id condition.
                _where = ROW_ID + "=" + row_id + (!TextUtils.isEmpty(_where) ? " AND (" + _where + ')' : "");
                break;

			default:
				//nothing to be done
        }

        // A where of "1" still removes all rows but makes SQLite report how many were removed. So
        // the list URI with no selection clears the table and returns its former row count.
        if (_where == null) {
            _where = "1";
        }

        int deletedCount = db.delete(getTableNameFromUri(_uri), _where, _whereArgs);

        // Observers are told about the URI as given: a single-row delete notifies rssitem/42 and a
        // full delete notifies rssitem.
        notifyChange(_uri);

        return deletedCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri _uri, ContentValues _initialValues) {
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();

        String nullColumnHack = null;

        // db.insert returns -1 instead of throwing when the row cannot be inserted. With no null
        // column hack, an empty ContentValues also yields -1.
        long rowID = db.insert(getTableNameFromUri(_uri), nullColumnHack, _initialValues);

        // If the insert succeeded
        if (rowID > -1) {

            // Builds the new row's URI from the base list URI; for example rowID 7 gives
            // rssitem/7, which is both returned and notified.
            Uri rowUri = ContentUris.withAppendedId(getContentUriFromUri(_uri), rowID);
            notifyChange(rowUri);
            // Notify any observers url
            notifyChange(rowUri);

            return rowUri;
        }

        // A failed insert returns null to the caller and sends no notification.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri _uri, ContentValues _values, String _where, String[] _whereArgs) {
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();

        String row_id;

        switch (uriMatcher.match(_uri)) {

            case SINGLE_RSSITEM:
                row_id = _uri.getPathSegments().get(1);
                // Uses the same id scoping as delete: an update on rssitem/42 touches only row 42,
                // further limited by any caller where clause.
                _where = ROW_ID + "=" + row_id + (!TextUtils.isEmpty(_where) ?  " AND (" + _where + ')' : "");
                break;

            default:
            	//nothing to be done
        }

        // For the list URI a null where updates every row; the count is what SQLite reports as
        // changed.
        int updatedCount = db.update(getTableNameFromUri(_uri), _values, _where, _whereArgs);

        notifyChange(_uri);

        return updatedCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int bulkInsert (Uri uri, ContentValues[] values) {

        // Synchronized on the provider instance, so two bulk inserts on it do not interleave their
        // transactions.
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();

        int return_value = 0;

        switch (uriMatcher.match(uri)) {
            case ALLRSSITEM:

                // One transaction around all inserts commits the batch once instead of once per
                // row. If an insert throws, endTransaction rolls back the whole batch.
                db.beginTransaction();

                try {
                    for (int i = 0; i < values.length; i++) {
                        db.insert(RSSITEM_TABLE, null, values[i]);
                    }

                    db.setTransactionSuccessful();
                    // The reported count is the number of values handed in. A row that db.insert
                    // rejects with -1 is not subtracted from it.
                    return_value = values.length;
                } finally {
                        db.endTransaction();

                }
                // A single notification for the list URI after commit covers the whole batch.
                notifyChange(uri);

                return return_value;
            default:
                // Only the list URI accepts batch insertion; a single-item URI throws.
                throw new UnsupportedOperationException("unsupported uri: " + uri);
        }
    }

    /**
     * While suspended, a URI that is already queued is moved to the end rather than added twice.
     * Each URI is therefore sent once on resume, in the order of its latest change; for example,
     * changes to A, B, A leave the queue as B, A.
     */
    private void notifyChange(Uri uri) {
        synchronized (suspendedNotificationsSet) {
            if (suspendNotifications) {
                if (suspendedNotificationsSet.contains(uri)) {
                    suspendedNotifications.remove(uri);
                }
                suspendedNotifications.add(uri);
                suspendedNotificationsSet.add(uri);
            } else {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Turning suspension on only sets the flag. Turning it off drains the queue in order,
     * notifying through the given context's resolver and clearing the set, under the same lock
     * notifyChange uses, so no URI can be queued mid-flush and left behind.
     */
    public static void setNotificationsSuspended(Context context, boolean suspend) {
        synchronized (suspendedNotificationsSet) {
            suspendNotifications = suspend;
            if (!suspend) {
                while (true) {
                    Uri uri = suspendedNotifications.poll();
                    if (uri == null) {
                        break;
                    }
                    context.getContentResolver().notifyChange(uri, null);
                    suspendedNotificationsSet.remove(uri);
                }
            }
        }
    }
}
