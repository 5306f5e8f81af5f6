package cz.drasatia.unixnews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import cz.drasatia.unixnews.fragment.RssNewsItemDetailFragment;

/**
 * RSSNewsItem detail screen.
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link ViewPager} for paging throug item pages.
 * !!Activity is used only on smaller screens. In two-pane mode
 * is fragment showed directly in {@link RssNewsItemListActivity}.
 * The activity makes heavy use of fragment transactions to facilitate
 * navigation through the viewpager pages.
 */
public class RssNewsItemDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rssnewsitem_detail);

		// Show the 'Up' button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on a fresh start: after a configuration change the fragment manager restores the
		// existing detail fragment, and adding another would stack a second one in the container.
		if (savedInstanceState == null) {
			// The bundle is left empty; the page to show is read from VolleyApp.viewpagerPosition,
			// set by the list screen before this activity starts.
			Bundle arguments = new Bundle();

			RssNewsItemDetailFragment fragment = new RssNewsItemDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rssnewsitem_detail_container, fragment).commit();
		}
	}	

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Tracking is paired with onStop so each visible session is reported once.
		EasyTracker.getInstance().activityStart(this);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure. For
			// more details, see the Navigation pattern on Android Design:
			//
			// http://developer.android.com/design/patterns/navigation.html#up-vs-back
			//
			NavUtils.navigateUpTo(this, new Intent(this,
					RssNewsItemListActivity.class));
			// Consuming the Up event here keeps the default handler from also acting on it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
