/*
 * Tests the static helpers of RssContentProviderClient against the provider through the app's
 * ContentResolver. The helpers covered are the add overloads with all fields, four fields or a
 * title only, and reading back one row or all rows. Updating, removing one row or all rows, and
 * turning an RSSItem's pubDate into epoch milliseconds are covered as well.
 */
package cz.drasatia.unixnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import cz.drasatia.unixnews.data.RSSItem;

@RunWith(RobolectricTestRunner.class)
public class RssContentProviderClientTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private Cursor row(Uri uri) {
		// Reads one item by the id at the end of its URI and fails the test if no row comes back.
		Cursor c = RssContentProviderClient.getRssItem(ContentUris.parseId(uri), cr);
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	@Test
	public void whatIsWrittenComesBack() {
		Date date = new Date(1796817600000L);
		// In the full overload the int arguments land in integer columns; for example the second
		// one, 2, is read back from MediaContentH.
		Uri full = RssContentProviderClient.addRssItem("T", "D", "L", date, "Au", "Ca", "So", "MT", "MC",
				"MCM", 1, 2, "MTh", 3, 4, "MK", "MCo", "MD", "MR", "MCa", "MCr", cr);
		Uri titleOnly = RssContentProviderClient.addRssItem("Only title", cr);
		Uri four = RssContentProviderClient.addRssItem("T4", "D4", "L4", date, cr);
		try (Cursor c = row(full)) {
			assertEquals("T", get(c, "Title"));
			assertEquals(date.getTime(), c.getLong(c.getColumnIndexOrThrow("PubDate")));
			assertEquals("Au", get(c, "Author"));
			assertEquals(2, c.getInt(c.getColumnIndexOrThrow("MediaContentH")));
			assertEquals("MCr", get(c, "MediaCredit"));
		}
		try (Cursor c = row(titleOnly)) {
			assertEquals("Only title", get(c, "Title"));
			// With only a title given, PubDate stays NULL, so getString returns null.
			assertNull(get(c, "PubDate"));
		}
		try (Cursor c = row(four)) {
			assertEquals("L4", get(c, "Link"));
			assertEquals(date.getTime(), c.getLong(c.getColumnIndexOrThrow("PubDate")));
		}
		try (Cursor c = RssContentProviderClient.getAllRssItem(cr)) {
			assertEquals(3, c.getCount());
		}

		// Update writes every argument, nulls included, so Description becomes null; it returns 1,
		// the number of rows changed.
		assertEquals(1, RssContentProviderClient.updateRssItem(ContentUris.parseId(four), "New", null, "L5",
				date, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, cr));
		try (Cursor c = row(four)) {
			assertEquals("New", get(c, "Title"));
			assertNull(get(c, "Description"));
		}

		// Removing the same id a second time changes nothing and returns 0; removeAllRssItem then
		// counts the two rows that are left.
		assertEquals(1, RssContentProviderClient.removeRssItem(ContentUris.parseId(full), cr));
		assertEquals(0, RssContentProviderClient.removeRssItem(ContentUris.parseId(full), cr));
		assertEquals(2, RssContentProviderClient.removeAllRssItem(cr));
	}

	@Test
	public void feedItemDateIsParsedOrNow() {
		RSSItem item = new RSSItem();
		item.title = "Item";
		// An RFC 1123 date is stored as epoch milliseconds.
		item.pubDate = "Wed, 09 Dec 2026 12:00:00 GMT";
		try (Cursor c = row(RssContentProviderClient.addRssItem(item, cr))) {
			assertEquals("Item", get(c, "Title"));
			assertEquals(1796817600000L, c.getLong(c.getColumnIndexOrThrow("PubDate")));
		}
		// A date that does not parse is stored as the time of insertion, so the stored value is at
		// least the time read just before.
		item.pubDate = "yesterday";
		long before = System.currentTimeMillis();
		try (Cursor c = row(RssContentProviderClient.addRssItem(item, cr))) {
			assertTrue(c.getLong(c.getColumnIndexOrThrow("PubDate")) >= before);
		}
	}
}
