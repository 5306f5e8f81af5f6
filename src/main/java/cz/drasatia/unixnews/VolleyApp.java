package cz.drasatia.unixnews;

import android.app.Application;

/**
 * Application object: sets up the request queue and keeps the view pager position shared by the
 * list and detail screens.
 */
public class VolleyApp extends Application {

	/**
	 * Position of the item shown in the detail view pager.
	 */
	public int viewpagerPosition;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process, so every later getRequestQueue call returns this queue.
		MyVolley.init(this);
	}
}
