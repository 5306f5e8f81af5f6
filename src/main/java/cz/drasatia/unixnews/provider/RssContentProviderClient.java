/*
 * Wraps ContentResolver calls against the RSS item provider as static helpers. Each writer fills a
 * ContentValues keyed by RssContentProvider column names and then inserts or updates it. Each
 * reader asks for every column of one row or of the whole table. Single-row operations use the
 * list URI with the row id appended, so the provider restricts them to that _id. An RSSItem is
 * added by first parsing its text publication date; nothing here keeps state, and the
 * ContentResolver is passed into every call.
 */
package cz.drasatia.unixnews.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.drasatia.unixnews.data.RSSItem;
import cz.drasatia.unixnews.util.Logg;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RSS content provider interface
 */
public class RssContentProviderClient {

    /**
     * Inserts one row with every column set; any null argument other than PubDate is stored as SQL
     * NULL. PubDate must be non-null because its getTime() is called, and it is kept as epoch
     * milliseconds in the integer PubDate column. Returns the new row's URI, or null when the
     * provider's insert fails.
     */
    public static Uri addRssItem(String Title, String Description, String Link, Date PubDate, String Author, String Category, String Source, String MediaTitle, String MediaContent, String MediaContentMedium, Integer MediaContentW, Integer MediaContentH, String MediaThumbnail, Integer MediaThumbnailW, Integer MediaThumbnailH, String MediaKeywords, String MediaCopyright, String MediaDescription, String MediaRating, String MediaCategory, String MediaCredit, ContentResolver cr) {

        ContentValues row = new ContentValues();

        row.put(RssContentProvider.RSSITEM_TITLE_COLUMN, Title);
        row.put(RssContentProvider.RSSITEM_DESCRIPTION_COLUMN, Description);
        row.put(RssContentProvider.RSSITEM_LINK_COLUMN, Link);
        row.put(RssContentProvider.RSSITEM_PUBDATE_COLUMN, PubDate.getTime());
        row.put(RssContentProvider.RSSITEM_AUTHOR_COLUMN, Author);
        row.put(RssContentProvider.RSSITEM_CATEGORY_COLUMN, Category);
        row.put(RssContentProvider.RSSITEM_SOURCE_COLUMN, Source);
        row.put(RssContentProvider.RSSITEM_MEDIATITLE_COLUMN, MediaTitle);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENT_COLUMN, MediaContent);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTMEDIUM_COLUMN, MediaContentMedium);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTW_COLUMN, MediaContentW);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTH_COLUMN, MediaContentH);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAIL_COLUMN, MediaThumbnail);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAILW_COLUMN, MediaThumbnailW);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAILH_COLUMN, MediaThumbnailH);
        row.put(RssContentProvider.RSSITEM_MEDIAKEYWORDS_COLUMN, MediaKeywords);
        row.put(RssContentProvider.RSSITEM_MEDIACOPYRIGHT_COLUMN, MediaCopyright);
        row.put(RssContentProvider.RSSITEM_MEDIADESCRIPTION_COLUMN, MediaDescription);
        row.put(RssContentProvider.RSSITEM_MEDIARATING_COLUMN, MediaRating);
        row.put(RssContentProvider.RSSITEM_MEDIACATEGORY_COLUMN, MediaCategory);
        row.put(RssContentProvider.RSSITEM_MEDIACREDIT_COLUMN, MediaCredit);

        return cr.insert(RssContentProvider.RSSITEM_URI, row);
    }

    /**
     * Inserts a row with only Title set; every other column, PubDate included, starts as NULL.
     */
    public static Uri addRssItem(String Title, ContentResolver cr) {

        ContentValues row = new ContentValues();

        row.put(RssContentProvider.RSSITEM_TITLE_COLUMN, Title);

        return cr.insert(RssContentProvider.RSSITEM_URI, row);
    }

    /**
     * Inserts the four basic fields and leaves every media column NULL. PubDate must be non-null
     * and is stored as epoch milliseconds.
     */
    public static Uri addRssItem(String Title, String Description, String Link, Date PubDate, ContentResolver cr) {

        ContentValues row = new ContentValues();

        row.put(RssContentProvider.RSSITEM_TITLE_COLUMN, Title);
        row.put(RssContentProvider.RSSITEM_DESCRIPTION_COLUMN, Description);
        row.put(RssContentProvider.RSSITEM_LINK_COLUMN, Link);
        row.put(RssContentProvider.RSSITEM_PUBDATE_COLUMN, PubDate.getTime());

        return cr.insert(RssContentProvider.RSSITEM_URI, row);
    }

    public static Uri addRssItem(RSSItem item, ContentResolver cr) {
        // Parses dates written as day name, comma, day, month name, year, time and zone name.
        // Locale.ENGLISH makes day and month names parse in English whatever the device locale,
        // and a new formatter per call avoids sharing a SimpleDateFormat between threads.
        DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
                Locale.ENGLISH);

        // Defaults to the moment of the call. A date that fails to parse is only logged, and the
        // item is stored with the current time instead of being skipped.
        Date itemPubDate = new Date();
        try {
            itemPubDate = formatter.parse(item.pubDate);
        } catch (ParseException e) {
            Logg.e("RSSContentProviderClient", e.toString());
        }

        // Only title, description, link and the parsed date are stored; every other column stays
        // NULL.
        return RssContentProviderClient.addRssItem(item.title, item.description, item.link,
                itemPubDate, cr);
    }

    /**
     * Deletes through rssitem/<rowIndex>, so the provider adds an _id condition. The result is 1
     * when the row existed and 0 otherwise.
     */
    public static int removeRssItem(long rowIndex, ContentResolver cr) {

        Uri rowAddress = ContentUris.withAppendedId(RssContentProvider.RSSITEM_URI, rowIndex);

        return cr.delete(rowAddress, null, null);

    }

    /**
     * Passes no where clause to the list URI. The provider turns that into "1", deleting every row
     * and returning how many there were.
     */
    public static int removeAllRssItem(ContentResolver cr) {

        return cr.delete(RssContentProvider.RSSITEM_URI, null, null);

    }

    /**
     * Returns a cursor over every row with all columns including _id, in no defined order since no
     * sort is given. The caller owns the cursor and has to close it; the provider registers the
     * list URI on it for change notifications.
     */
    public static Cursor getAllRssItem(ContentResolver cr) {


        String[] result_columns = new String[]{ RssContentProvider.ROW_ID,
                                                RssContentProvider.RSSITEM_TITLE_COLUMN,
                                                RssContentProvider.RSSITEM_DESCRIPTION_COLUMN,
                                                RssContentProvider.RSSITEM_LINK_COLUMN,
                                                RssContentProvider.RSSITEM_PUBDATE_COLUMN,
                                                RssContentProvider.RSSITEM_AUTHOR_COLUMN,
                                                RssContentProvider.RSSITEM_CATEGORY_COLUMN,
                                                RssContentProvider.RSSITEM_SOURCE_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATITLE_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENT_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTMEDIUM_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTW_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTH_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAIL_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAILW_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAILH_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIAKEYWORDS_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACOPYRIGHT_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIADESCRIPTION_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIARATING_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACATEGORY_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACREDIT_COLUMN
        };

        String where = null;
        String[] whereArgs = null;
        String order = null;

        Cursor resultCursor = cr.query(RssContentProvider.RSSITEM_URI,
                                     result_columns,
                                     where,
                                     whereArgs,
                                     order);

        return resultCursor;

    }

    /**
     * Uses the same projection as getAllRssItem but queries through rssitem/<rowId>. The cursor
     * holds at most one row and is empty when that id does not exist.
     */
    public static Cursor getRssItem(long rowId, ContentResolver cr) {

        String[] result_columns = new String[]{ RssContentProvider.ROW_ID,
                                                RssContentProvider.RSSITEM_TITLE_COLUMN,
                                                RssContentProvider.RSSITEM_DESCRIPTION_COLUMN,
                                                RssContentProvider.RSSITEM_LINK_COLUMN,
                                                RssContentProvider.RSSITEM_PUBDATE_COLUMN,
                                                RssContentProvider.RSSITEM_AUTHOR_COLUMN,
                                                RssContentProvider.RSSITEM_CATEGORY_COLUMN,
                                                RssContentProvider.RSSITEM_SOURCE_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATITLE_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENT_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTMEDIUM_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTW_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACONTENTH_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAIL_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAILW_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIATHUMBNAILH_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIAKEYWORDS_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACOPYRIGHT_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIADESCRIPTION_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIARATING_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACATEGORY_COLUMN,
                                                RssContentProvider.RSSITEM_MEDIACREDIT_COLUMN
        };

        Uri rowAddress = ContentUris.withAppendedId(RssContentProvider.RSSITEM_URI, rowId);

        String where = null;
        String[] whereArgs = null;
        String order = null;

        Cursor resultCursor = cr.query(rowAddress,
                                     result_columns,
                                     where,
                                     whereArgs,
                                     order);

        return resultCursor;

    }

    /**
     * Overwrites every column of the row with the given values, so a null argument clears that
     * column; PubDate must be non-null. Returns the number of rows changed: 1, or 0 when no row
     * has rowId.
     */
    public static int updateRssItem(long rowId, String Title, String Description, String Link, Date PubDate, String Author, String Category, String Source, String MediaTitle, String MediaContent,
                        String MediaContentMedium, Integer MediaContentW, Integer MediaContentH, String MediaThumbnail, Integer MediaThumbnailW, Integer MediaThumbnailH, String MediaKeywords, String MediaCopyright,
                        String MediaDescription, String MediaRating, String MediaCategory, String MediaCredit, ContentResolver cr) {

        ContentValues row = new ContentValues();

        row.put(RssContentProvider.RSSITEM_TITLE_COLUMN, Title);
        row.put(RssContentProvider.RSSITEM_DESCRIPTION_COLUMN, Description);
        row.put(RssContentProvider.RSSITEM_LINK_COLUMN, Link);
        row.put(RssContentProvider.RSSITEM_PUBDATE_COLUMN, PubDate.getTime());
        row.put(RssContentProvider.RSSITEM_AUTHOR_COLUMN, Author);
        row.put(RssContentProvider.RSSITEM_CATEGORY_COLUMN, Category);
        row.put(RssContentProvider.RSSITEM_SOURCE_COLUMN, Source);
        row.put(RssContentProvider.RSSITEM_MEDIATITLE_COLUMN, MediaTitle);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENT_COLUMN, MediaContent);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTMEDIUM_COLUMN, MediaContentMedium);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTW_COLUMN, MediaContentW);
        row.put(RssContentProvider.RSSITEM_MEDIACONTENTH_COLUMN, MediaContentH);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAIL_COLUMN, MediaThumbnail);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAILW_COLUMN, MediaThumbnailW);
        row.put(RssContentProvider.RSSITEM_MEDIATHUMBNAILH_COLUMN, MediaThumbnailH);
        row.put(RssContentProvider.RSSITEM_MEDIAKEYWORDS_COLUMN, MediaKeywords);
        row.put(RssContentProvider.RSSITEM_MEDIACOPYRIGHT_COLUMN, MediaCopyright);
        row.put(RssContentProvider.RSSITEM_MEDIADESCRIPTION_COLUMN, MediaDescription);
        row.put(RssContentProvider.RSSITEM_MEDIARATING_COLUMN, MediaRating);
        row.put(RssContentProvider.RSSITEM_MEDIACATEGORY_COLUMN, MediaCategory);
        row.put(RssContentProvider.RSSITEM_MEDIACREDIT_COLUMN, MediaCredit);

        // The id travels in the URI rather than the where clause. The provider builds
        // "_id=<rowId>" from it and afterwards notifies this row URI.
        Uri rowURI = ContentUris.withAppendedId(RssContentProvider.RSSITEM_URI, rowId);
        String where = null;
        String[] whereArgs = null;

        int updatedRowCount = cr.update(rowURI, row, where, whereArgs);
        return updatedRowCount;
    }
}
