/*
 * A ViewPager whose swipe paging can be switched off at runtime, handling touches as usual only
 * while enabled.
 */
package cz.drasatia.unixnews.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Hepler class to disable swiping in ViewPager
 *
 */
public class CPCustomViewPager extends ViewPager {

    /**
     * Starts true, so swiping works like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagerEnabled = true;

    public CPCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagerEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the pager never claims a gesture, so touches go on
        // to its child views.
        return this.pagerEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagerEnabled = enabled;
    }

}
