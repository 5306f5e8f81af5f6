package cz.drasatia.unixnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cz.drasatia.unixnews.fragment.RssNewsItemListFragment;
import feedservice.FeedServer;

/**
 * Runs the app against the feed service stand-in: Volley, the store task and the loaders work on
 * their own threads, so the main looper is turned until the awaited state shows.
 */
class FeedSupport {
	/**
	 * A relative path, resolved against the directory the tests run in.
	 */
	static final File SAMPLE = new File("stubs/feedservice/sample.rss");

	/** The port on this machine that feed_url points at. */
	static int feedPort(VolleyApp app) {
		// Only the port is used, and servers bind localhost. A feed_url without an explicit port
		// gives -1.
		return URI.create(app.getString(R.string.feed_url)).getPort();
	}

	static HttpServer startFeed(VolleyApp app, File rss) throws IOException {
		return FeedServer.start(feedPort(app), rss);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds. Each round advances the looper clock by 20 ms and sleeps 10 ms so
		// worker threads can run: about 10 s of looper time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// Checked once more, so a condition that became true in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	static ListView listOf(RssNewsItemListActivity activity) {
		return ((RssNewsItemListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.rssnewsitem_list)).getListView();
	}

	/** The text that row shows in the view with that id. */
	static String rowText(ListView list, int row, int id) {
		// getView builds a fresh row, so the text shows the adapter's current data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText()
				.toString();
	}

	/** Writes an RSS file whose items have these titles. */
	static File rss(File file, String... titles) throws IOException {
		StringBuilder items = new StringBuilder();
		for (String title : titles) {
			// Titles are written without escaping, so they must not contain markup. hashCode keeps
			// links distinct per title. Every item gets the same pubDate.
			items.append("<item><title>").append(title).append("</title><link>http://localhost/")
					.append(title.hashCode()).append("</link><description>").append(title)
					.append("</description><pubDate>Sat, 12 Dec 2026 06:00:00 GMT</pubDate></item>");
		}
		Files.writeString(file.toPath(), "<rss version=\"2.0\"><channel><title>t</title>" + items
				+ "</channel></rss>");
		return file;
	}
}
