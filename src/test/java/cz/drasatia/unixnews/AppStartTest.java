/*
 * Checks under Robolectric that the application object is VolleyApp, so the request queue gets set
 * up. It then checks that starting the list activity puts the list fragment in its
 * rssnewsitem_list slot.
 */
package cz.drasatia.unixnews;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.drasatia.unixnews.fragment.RssNewsItemListFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsWithListFragment() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VolleyApp);
		RssNewsItemListActivity activity = Robolectric.setupActivity(RssNewsItemListActivity.class);
		assertNotNull((RssNewsItemListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.rssnewsitem_list));
	}
}
