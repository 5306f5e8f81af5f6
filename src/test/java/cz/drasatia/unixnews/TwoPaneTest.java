/*
 * Under the large qualifier, the list activity shows a detail fragment tagged "detail" beside the
 * list instead of starting a detail activity. The tests check that choosing rows adds that pane
 * once and then only pages it, and that paging the pane moves the list's checked row. They also
 * check that a saved VolleyApp position picks the page shown after a download.
 */
package cz.drasatia.unixnews;

import static cz.drasatia.unixnews.FeedSupport.listOf;
import static cz.drasatia.unixnews.FeedSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import cz.drasatia.unixnews.fragment.RssNewsItemDetailFragment;
import cz.drasatia.unixnews.provider.RssContentProviderClient;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPaneTest {
	private final VolleyApp app = (VolleyApp) RuntimeEnvironment.getApplication();

	private static RssNewsItemDetailFragment detailOf(RssNewsItemListActivity activity) {
		return (RssNewsItemDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("detail");
	}

	@Test
	public void choosingRowsShowsAndPagesDetailBesideList() throws Exception {
		// Stored earlier; this time nothing is listening, so no download adds the detail pane.
		for (String title : new String[] { "Zero", "One", "Two" }) {
			// Rows are written straight through the provider client, each dated with the current
			// time.
			RssContentProviderClient.addRssItem(title, title + " text", "http://localhost/" + title,
					new Date(), app.getContentResolver());
		}
		RssNewsItemListActivity activity = Robolectric.setupActivity(RssNewsItemListActivity.class);
		ListView rows = listOf(activity);
		waitFor(() -> rows.getCount() == 3);
		// No pane exists before a row is chosen.
		assertNull(detailOf(activity));

		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		waitFor(() -> detailOf(activity) != null && "One".equals(activity.getSupportActionBar().getTitle()));
		RssNewsItemDetailFragment detail = detailOf(activity);
		// The fragment's view sits in the activity's own detail container, and no other activity
		// is started.
		assertEquals(R.id.rssnewsitem_detail_container, ((View) detail.getView().getParent()).getId());
		assertEquals(1, detail.getPager().getCurrentItem());
		assertNull(shadowOf(activity).getNextStartedActivity());

		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		waitFor(() -> "Two".equals(activity.getSupportActionBar().getTitle()));
		// A second choice reuses the same fragment and only moves its pager.
		assertSame(detail, detailOf(activity));
		assertEquals(2, detail.getPager().getCurrentItem());

		// Paging inside the pane must move the list's checked row back to 0.
		detail.getPager().setCurrentItem(0);
		waitFor(() -> rows.getCheckedItemPosition() == 0);
	}

	@Test
	public void storedDownloadShowsSavedPosition() throws Exception {
		// Set before the activity starts, so the pane opened after the download must show item 2.
		app.viewpagerPosition = 2;
		HttpServer server = FeedSupport.startFeed(app, FeedSupport.SAMPLE);
		try {
			RssNewsItemListActivity activity = Robolectric.setupActivity(RssNewsItemListActivity.class);
			waitFor(() -> detailOf(activity) != null && detailOf(activity).getPager().getAdapter() != null);
			assertEquals(2, detailOf(activity).getPager().getCurrentItem());
			assertEquals("Release notes of the editor", activity.getSupportActionBar().getTitle());
		} finally {
			server.stop(0);
		}
	}
}
