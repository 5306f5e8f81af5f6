/*
 * Drives RssContentProvider through the ContentResolver. The tests run insert, query, update,
 * delete and bulk insert on the collection URI and on single-item URIs, and check the MIME type
 * given for each kind of URI. They also check that notifications held back while suspended are
 * sent once the provider resumes them.
 */
package cz.drasatia.unixnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssContentProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private static final Uri ITEMS = RssContentProvider.RSSITEM_URI;

	private static ContentValues titled(String title) {
		ContentValues v = new ContentValues();
		v.put(RssContentProvider.RSSITEM_TITLE_COLUMN, title);
		return v;
	}

	private String title(Uri uri) {
		try (Cursor c = cr.query(uri, new String[] { "Title" }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private int count() {
		try (Cursor c = cr.query(ITEMS, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void insertQueryUpdateDeleteThroughResolver() {
		Uri first = cr.insert(ITEMS, titled("first"));
		Uri second = cr.insert(ITEMS, titled("second"));
		// Insert returns the collection URI with the new row's id appended.
		assertEquals(ContentUris.withAppendedId(ITEMS, ContentUris.parseId(first)), first);
		assertEquals(2, count());
		assertEquals("second", title(second));

		assertEquals(1, cr.update(second, titled("changed"), null, null));
		assertEquals("changed", title(second));
		assertEquals("first", title(first));
		// Updating the collection URI with no selection changes every row, here 2.
		assertEquals(2, cr.update(ITEMS, titled("all"), null, null));
		assertEquals("all", title(first));

		assertEquals(1, cr.delete(first, null, null));
		// title returns null when the query finds no row.
		assertEquals(null, title(first));
		assertEquals(1, count());
		assertEquals(1, cr.delete(ITEMS, null, null));
		assertEquals(0, count());
	}

	@Test
	public void bulkInsertAndTypesKeepToTheirUris() {
		assertEquals(2, cr.bulkInsert(ITEMS, new ContentValues[] { titled("a"), titled("b") }));
		assertEquals(2, count());
		// Any id gives a single-item URI; the row need not exist for getType or for the bulkInsert
		// check.
		Uri one = ContentUris.withAppendedId(ITEMS, 1);
		// Bulk insert is accepted only on the collection URI.
		assertThrows(UnsupportedOperationException.class,
				() -> cr.bulkInsert(one, new ContentValues[] { titled("c") }));

		assertEquals("vnd.android.cursor.dir/vnd.cz.drasatia.unixnews.provider.rssitem", cr.getType(ITEMS));
		assertEquals("vnd.android.cursor.item/vnd.cz.drasatia.unixnews.provider.rssitem", cr.getType(one));
		// A provider created directly still answers getType, and an unknown path raises
		// IllegalArgumentException.
		RssContentProvider provider = new RssContentProvider();
		assertThrows(IllegalArgumentException.class,
				() -> provider.getType(Uri.parse("content://cz.drasatia.unixnews.provider.RssContentProvider/other")));
	}

	@Test
	public void suspendedNotificationsAreSentOnceWhenResumed() {
		List<Uri> sent = new ArrayList<>();
		// notifyForDescendants is true, so changes to single-item URIs reach this observer too; a
		// null handler makes onChange run on the notifying thread.
		cr.registerContentObserver(ITEMS, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				sent.add(uri);
			}
		});
		RssContentProvider.setNotificationsSuspended(RuntimeEnvironment.getApplication(), true);
		Uri row = cr.insert(ITEMS, titled("x"));
		cr.update(row, titled("y"), null, null);
		cr.delete(ITEMS, null, null);
		cr.bulkInsert(ITEMS, new ContentValues[] { titled("z") });
		// While notifications are suspended, none of the four changes sends anything.
		assertEquals(0, sent.size());

		RssContentProvider.setNotificationsSuspended(RuntimeEnvironment.getApplication(), false);
		// On resume each held URI is sent once, the row's first and then the collection's,
		// although three changes named the collection.
		assertEquals(List.of(row, ITEMS), sent);
	}
}
