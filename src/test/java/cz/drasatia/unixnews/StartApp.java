package cz.drasatia.unixnews;

import static cz.drasatia.unixnews.FeedSupport.listOf;
import static cz.drasatia.unixnews.FeedSupport.rowText;
import static cz.drasatia.unixnews.FeedSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The README's start: serves the RSS file named by -Drss (the sample by default) through the feed
 * service stand-in, starts the launcher under Robolectric, prints the rows as the list shows them,
 * then chooses the first row and prints the detail screen's title. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		VolleyApp app = (VolleyApp) RuntimeEnvironment.getApplication();
		// -Drss=path picks another file; a relative path resolves against the working directory.
		File rss = new File(System.getProperty("rss", FeedSupport.SAMPLE.getPath()));
		HttpServer server = FeedSupport.startFeed(app, rss);
		try {
			RssNewsItemListActivity list = Robolectric.setupActivity(RssNewsItemListActivity.class);
			ListView rows = listOf(list);
			// Any number of rows is accepted. A file with no items ends in a timeout.
			waitFor(() -> rows.getCount() > 0);
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println(rowText(rows, i, android.R.id.text1) + " | "
						+ rowText(rows, i, android.R.id.text2));
			}
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			RssNewsItemDetailActivity detail = Robolectric.buildActivity(RssNewsItemDetailActivity.class,
					shadowOf(list).getNextStartedActivity()).setup().get();
			// The bar shows app_name until the chosen item loads, so a different title means it
			// has loaded.
			waitFor(() -> detail.getSupportActionBar().getTitle() != null
					&& !detail.getSupportActionBar().getTitle().equals(app.getString(R.string.app_name)));
			System.out.println("detail: " + detail.getSupportActionBar().getTitle());
		} finally {
			server.stop(0);
		}
	}
}
