/*
 * Tests the detail screen reached by choosing row 1 of the three-item sample feed. chooseRow
 * serves the feed, opens the list, clicks the row, builds the detail activity from the intent the
 * list started and waits for the pager's adapter. The tests check the pager's starting item and
 * action bar title, the HTML of a page, the share and open-link intents, going up, and how
 * VolleyApp.viewpagerPosition follows paging or is clamped. stopFeed stops the server after each
 * test, so the next test can bind the same port.
 */
package cz.drasatia.unixnews;

import static cz.drasatia.unixnews.FeedSupport.listOf;
import static cz.drasatia.unixnews.FeedSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.drasatia.unixnews.provider.RssContentProvider;

import java.lang.reflect.Method;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private final VolleyApp app = (VolleyApp) RuntimeEnvironment.getApplication();
	private HttpServer server;
	private RssNewsItemDetailActivity detail;
	private ViewPager pager;

	/** Chooses row 1 of the list as a user would and opens the detail screen it starts. */
	@Before
	public void chooseRow() throws Exception {
		server = FeedSupport.startFeed(app, FeedSupport.SAMPLE);
		RssNewsItemListActivity list = Robolectric.setupActivity(RssNewsItemListActivity.class);
		ListView rows = listOf(list);
		waitFor(() -> rows.getCount() == 3);
		// performItemClick needs a row view, which getView builds from the adapter; position and
		// id 1 pick the second row.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		// The detail activity is built from the intent the list activity started, so it opens the
		// way the list asked it to.
		detail = Robolectric.buildActivity(RssNewsItemDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		pager = (ViewPager) detail.findViewById(R.id.pager);
		// The pager has no adapter until the detail's items have been loaded, so the main looper
		// is turned until one appears.
		waitFor(() -> pager.getAdapter() != null);
	}

	@After
	public void stopFeed() {
		server.stop(0);
	}

	private WebView page(int position) {
		// instantiateItem returns the fragment for that position; its getView is non-null only
		// once that fragment's view has been created.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		return (WebView) page.getView().findViewById(R.id.webView1);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensOnChosenItemAndFollowsPaging() throws Exception {
		String title = "A very long headline about shells, pipes and the terminals of old";
		assertEquals(1, pager.getCurrentItem());
		assertEquals(title, detail.getSupportActionBar().getTitle());
		// Robolectric records what the WebView last loaded, so the generated HTML can be read
		// without rendering it.
		String html = shadowOf(page(1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(title));
		assertTrue(html.contains("<b>Shells</b> have a long history."));
		// Thu, 10 Dec 2026 17:15:00 +0100
		Date date = new Date(1796919300000L);
		// The expected stamp uses the same long-date and time formats that the activity's context
		// gives, joined by a comma, so the check holds in any locale.
		assertTrue(html.contains(DateFormat.getLongDateFormat(detail).format(date) + ", "
				+ DateFormat.getTimeFormat(detail).format(date)));

		// Paging to item 2 must change the action bar title and write the new position back to the
		// app object.
		pager.setCurrentItem(2);
		waitFor(() -> "Release notes of the editor".equals(detail.getSupportActionBar().getTitle()));
		assertEquals(2, app.viewpagerPosition);
	}

	@Test
	public void savedPositionBeyondTheItemsShowsTheLast() throws Exception {
		// A saved position of 5 lies past the three items, so the screen is expected to show the
		// last item, index 2, and store 2 back.
		app.viewpagerPosition = 5;
		// Started with no intent from the list, so the position can only come from the app object.
		RssNewsItemDetailActivity other = Robolectric.setupActivity(RssNewsItemDetailActivity.class);
		waitFor(() -> "Release notes of the editor".equals(other.getSupportActionBar().getTitle()));
		assertEquals(2, app.viewpagerPosition);
	}

	@Test
	public void emptiedStoreLeavesNoPagesToOpen() throws Exception {
		// Deleting every row through the provider must reach the open screen, which drops its
		// adapter; with no current item, the open-link menu starts nothing.
		app.getContentResolver().delete(RssContentProvider.RSSITEM_URI, null, null);
		waitFor(() -> pager.getAdapter() == null);
		shadowOf(detail).clickMenuItem(R.id.menu_goto);
		assertNull(nextStarted());
	}

	@Test
	public void sharesAndOpensCurrentLink() throws Exception {
		// The model outlives a test, so wait for this item's link rather than for any intent.
		waitFor(() -> shareIntent() != null
				&& "http://localhost/shells".equals(shareIntent().getStringExtra(Intent.EXTRA_TEXT)));
		Intent share = shareIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Unix News - Share", share.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(detail).clickMenuItem(R.id.menu_goto);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/shells"), view.getData());
	}

	/** The intent that the ShareActionProvider's model, under its history file, holds. */
	private Intent shareIntent() {
		try {
			// ActivityChooserModel is not public, so its static get and getIntent are reached by
			// reflection. Calling get with the same context and history file name returns the
			// model that the share provider fills.
			Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
					.getDeclaredMethod("get", Context.class, String.class);
			get.setAccessible(true);
			Object model = get.invoke(null, detail, "share_history.xml");
			Method getIntent = model.getClass().getDeclaredMethod("getIntent");
			getIntent.setAccessible(true);
			return (Intent) getIntent.invoke(model);
		} catch (ReflectiveOperationException e) {
			// A failed reflective call fails the test and keeps the cause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void linkInsidePageOpensInBrowser() throws Exception {
		WebView web = page(2);
		// Calls the page's WebViewClient directly, as WebView would for a tapped link; the link is
		// expected to go to a browser activity instead of loading in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/editor/notes");
		// peekNextStartedActivity leaves the intent queued, so nextStarted below still reads it.
		waitFor(() -> peekStarted() != null);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/editor/notes"), view.getData());
	}

	private Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Robolectric keeps no task to go up in, so the detail screen records where it goes up to. */
	public static class UpRecordingDetail extends RssNewsItemDetailActivity {
		/**
		 * The last intent passed to navigateUpTo; it stays null until up is chosen.
		 */
		Intent up;

		/**
		 * Returning true reports the navigation as done without starting anything.
		 */
		@Override
		public boolean navigateUpTo(Intent upIntent) {
			up = upIntent;
			return true;
		}
	}

	@Test
	public void upNavigatesToList() {
		UpRecordingDetail upDetail = Robolectric.setupActivity(UpRecordingDetail.class);
		// android.R.id.home is the action bar's up button.
		shadowOf(upDetail).clickMenuItem(android.R.id.home);
		assertEquals(RssNewsItemListActivity.class.getName(), upDetail.up.getComponent().getClassName());
	}
}
