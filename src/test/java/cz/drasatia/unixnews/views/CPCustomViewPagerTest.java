/*
 * Checks that setPagingEnabled(false) makes CPCustomViewPager ignore touches, both in onTouchEvent
 * and when it decides whether to intercept, and that enabling paging again lets a touch be
 * handled.
 */
package cz.drasatia.unixnews.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CPCustomViewPagerTest {

	@Test
	public void pagingCanBeSwitchedOffAndOn() {
		CPCustomViewPager pager = new CPCustomViewPager(RuntimeEnvironment.getApplication(), null);
		// A two-page adapter gives the pager something to page, so the touch is handled once
		// paging is enabled.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		// A single down event at (10, 10) is reused for every call below.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		pager.setPagingEnabled(false);
		assertFalse(pager.onTouchEvent(down));
		assertFalse(pager.onInterceptTouchEvent(down));
		pager.setPagingEnabled(true);
		assertTrue(pager.onTouchEvent(down));
	}
}
