/*
 * Tests the list screen against the feed server that FeedSupport runs on the feed_url port. The
 * tests cover row order and text, shortening of long titles, relative dates and refresh replacing
 * the rows. They also cover items without a date and the toast shown when a download fails or its
 * body does not parse. Every test stops its server, most of them in finally, so later tests can
 * bind the port again.
 */
package cz.drasatia.unixnews;

import static cz.drasatia.unixnews.FeedSupport.listOf;
import static cz.drasatia.unixnews.FeedSupport.rowText;
import static cz.drasatia.unixnews.FeedSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final VolleyApp app = (VolleyApp) RuntimeEnvironment.getApplication();

	@Test
	public void startShowsFeedRowsInOrder() throws Exception {
		HttpServer server = FeedSupport.startFeed(app, FeedSupport.SAMPLE);
		try {
			ListView list = listOf(Robolectric.setupActivity(RssNewsItemListActivity.class));
			waitFor(() -> list.getCount() == 3);
			assertEquals("Kernel 7.1 released", rowText(list, 0, android.R.id.text1));
			// A title longer than max_title_length is expected cut to max - 1 characters plus
			// three dots; with a max of 20, the row would show 19 characters followed by "...".
			int max = app.getResources().getInteger(R.integer.max_title_length);
			assertEquals("A very long headline about shells, pipes and the terminals of old"
					.substring(0, max - 1) + "...", rowText(list, 1, android.R.id.text1));
			assertEquals("Release notes of the editor", rowText(list, 2, android.R.id.text1));
			// Wed, 09 Dec 2026 12:00:00 GMT
			assertEquals(DateUtils.getRelativeTimeSpanString(1796817600000L).toString(),
					rowText(list, 2, android.R.id.text2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void refreshReplacesStoredRows() throws Exception {
		// Writes three items into a temporary file; the feed server reads that file again at each
		// request, so rewriting it changes what the next download gets.
		File rss = FeedSupport.rss(tmp.newFile(), "First", "Second", "Third");
		HttpServer server = FeedSupport.startFeed(app, rss);
		try {
			RssNewsItemListActivity activity = Robolectric.setupActivity(RssNewsItemListActivity.class);
			ListView list = listOf(activity);
			waitFor(() -> list.getCount() == 3);
			// Rewritten to two items: refresh must replace the stored rows, not add to them, so
			// the count drops from 3 to 2.
			FeedSupport.rss(rss, "Newer", "Newest");
			shadowOf(activity).clickMenuItem(R.id.menuitem_refresh);
			waitFor(() -> list.getCount() == 2);
			assertEquals("Newer", rowText(list, 0, android.R.id.text1));
			assertEquals("Newest", rowText(list, 1, android.R.id.text1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void itemWithoutDateIsListedWithoutOne() throws Exception {
		File rss = tmp.newFile();
		// An item with no pubDate gets no published object from the feed server, and its row's
		// date line is expected to be empty.
		Files.writeString(rss.toPath(), "<rss version=\"2.0\"><channel><title>t</title>"
				+ "<item><title>Undated</title><link>http://localhost/u</link></item></channel></rss>");
		HttpServer server = FeedSupport.startFeed(app, rss);
		try {
			ListView list = listOf(Robolectric.setupActivity(RssNewsItemListActivity.class));
			waitFor(() -> list.getCount() == 1);
			assertEquals("Undated", rowText(list, 0, android.R.id.text1));
			assertEquals("", rowText(list, 0, android.R.id.text2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedDownloadShowsToastAndKeepsRows() throws Exception {
		HttpServer server = FeedSupport.startFeed(app, FeedSupport.SAMPLE);
		RssNewsItemListActivity activity = Robolectric.setupActivity(RssNewsItemListActivity.class);
		ListView list = listOf(activity);
		waitFor(() -> list.getCount() == 3);
		// With the server stopped the refresh fails, and the rows stored earlier must stay.
		server.stop(0);
		shadowOf(activity).clickMenuItem(R.id.menuitem_refresh);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download error. Check your connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());
		assertEquals("Kernel 7.1 released", rowText(list, 0, android.R.id.text1));
	}

	@Test
	public void bodyThatDoesNotParseShowsToast() throws Exception {
		// Binds the feed_url port directly and serves a body that is not JSON, so the request's
		// parse step fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", FeedSupport.feedPort(app)), 0);
		server.createContext("/", exchange -> {
			// The declared length of 3 matches the three bytes written.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("<x>".getBytes());
			exchange.close();
		});
		server.start();
		try {
			Robolectric.setupActivity(RssNewsItemListActivity.class);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Download error. Check your connection.", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
		}
	}
}
