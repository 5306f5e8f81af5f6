/*
 * Shows every RSS item from the content provider as a swipeable page. A CursorLoader fetches the
 * rows, and onLoadFinished wraps the cursor in a FragmentStatePagerAdapter whose pages are
 * TestFragments, each holding HTML built from one row and shown in a WebView. The selected index
 * lives in a static field and is copied into the application object, so it survives fragment
 * recreation. Each page change updates the action bar title, rebuilds the options menu (share and
 * open-link act on the current page's link) and notifies the host activity. The date formats,
 * accent colour and screen size in static fields are read by the static adapter while it builds
 * page HTML.
 */
package cz.drasatia.unixnews.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.drasatia.unixnews.R;
import cz.drasatia.unixnews.VolleyApp;
import cz.drasatia.unixnews.provider.RssContentProvider;
import cz.drasatia.unixnews.util.Logg;
import cz.drasatia.unixnews.views.CPCustomViewPager;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A fragment showing the RSS items in a view pager, one page per item.
 */
public class RssNewsItemDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
	private static final String TAG = "RssNewsItemDetailFragment";
	/**
	 * Rebuilt on every finished load; while it is null, the menu code skips the share and
	 * open-link actions.
	 */
	private TestAdapter mAdapter;
	private CPCustomViewPager mPager;
	/**
	 * Static so the static adapter can read them; while they are null, getItem shows the raw
	 * PubDate text instead of a formatted date.
	 */
	static private DateFormat mDateFormat;
	static private DateFormat mTimeFormat;
	/**
	 * Usable screen size in density-independent pixels, set in onResume; getItem needs both set
	 * because they become the image size limits in the page CSS.
	 */
	static private Integer wscreen_width;
	static private Integer wscreen_height;
	/**
	 * Raw pixel size after the margins subtracted in onResume.
	 */
	static private Integer screen_width;
	static private Integer screen_height;
	static private Float density;
	/**
	 * Index of the shown page, shared by all instances; read from the application in onCreate,
	 * clamped in onLoadFinished and updated by initData.
	 */
	static private int position = 0;

	/**
	 * Colour text used in the page CSS for the header text and the subheader background.
	 */
	static private String accentColor;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDateFormat = android.text.format.DateFormat
				.getLongDateFormat(getActivity());
		mTimeFormat = android.text.format.DateFormat
				.getTimeFormat(getActivity());
		accentColor = getActivity().getResources().getString(R.color.gray);
		// A colour resource read as a string gives its hex text with alpha first, so "#ffaabbcc"
		// becomes "#aabbcc", a form CSS accepts when the colour is fully opaque.
		accentColor = accentColor.replace("#ff", "#");
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onPageChanged(int position) {
		}
	};

	/**
	 * Id of the single loader this fragment starts.
	 */
	private static final int LIST_DETAIL_ID = 200;

	/**
	 * The fragment's current callback object, which is notified of page
	 * changes.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * A callback interface that activities containing this fragment may
	 * implement. This mechanism allows activities to be notified of page
	 * changes.
	 */
	public interface Callbacks {
		/**
		 * Callback for when another page has been selected.
		 * 
		 * @param id
		 *            Position of the selected page.
		 */
		public void onPageChanged(int id);
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RssNewsItemDetailFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities that don't implement the callbacks get the dummy one.
		if (!(activity instanceof Callbacks)) {
			mCallbacks = sDummyCallbacks;
		} else {
			mCallbacks = (Callbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	public ViewPager getPager() {
		return mPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		// Get the current view pager position
		VolleyApp app = (VolleyApp) getActivity().getApplication();
		// Restores the page last saved by initData, so a recreated fragment reopens on the same
		// item.
		position = app.viewpagerPosition;
	}

	/**
	 * Builds a plain-text send intent with the app name as subject and the item link as body.
	 */
	private Intent createShareIntent(String shareUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - "
				+ getString(R.string.share));
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		return intent;
	}

	/**
	 * Does nothing when there is no menu or link; otherwise it turns on the share and open-link
	 * items and points the share provider at the link.
	 */
	private void enableShareIntent(final Menu menu, String shareUrl) {
		if (menu != null && shareUrl != null) {
			MenuItem actionProviderItem = menu
					.findItem(R.id.menu_item_share_action_provider_action_bar);
			ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(actionProviderItem);
			actionProviderItem.setEnabled(true);
			MenuItem gotoItem = menu.findItem(R.id.menu_goto);
			gotoItem.setEnabled(true);
			shareActionProvider.setShareHistoryFileName("share_history.xml");
			shareActionProvider.setShareIntent(createShareIntent(shareUrl));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_action_provider, menu);
		// Each getItem call builds a new TestFragment from the cursor row, so this check and the
		// argument each build a full page just to read its link.
		if (mAdapter != null && mAdapter.getItem(position) != null)
			enableShareIntent(menu, mAdapter.getItem(position).itemURL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_goto:
			// Opens the current page's link in whatever app handles ACTION_VIEW for it.
			if (mAdapter != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mAdapter.getItem(position).itemURL));
				startActivity(i);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set the width
		screen_width = getActivity().getResources().getDisplayMetrics().widthPixels;
		// Subtracts fixed pixel margins, 18 wide and 100 high, before converting.
		screen_width -= 18;

		// Set the height
		screen_height = getActivity().getResources().getDisplayMetrics().heightPixels;
		screen_height -= 100;

		// Get the density value
		density = getActivity().getResources().getDisplayMetrics().density;

		// Dividing by the Float density gives a float result that is then rounded; for example,
		// 1080 px at density 3.0 gives (1080-18)/3 = 354, and 1920 px gives (1920-100)/3 ≈ 606.7,
		// rounded to 607.
		wscreen_width = Math.round(screen_width / density);
		wscreen_height = Math.round(screen_height / density);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_rssnewsitem_detail, container, false);
		mPager = (CPCustomViewPager) rootView.findViewById(R.id.pager);
		// Reuses an existing loader with this id after recreation and delivers its cursor again
		// through onLoadFinished.
		getLoaderManager().initLoader(LIST_DETAIL_ID, getArguments(), this);
		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
		Logg.v(TAG, "onCreateLoader");
		// The projection must hold every column getItem reads, since getColumnIndexOrThrow throws
		// for a missing one.
		String[] columns = { "_id",
				"Title",
				"Description",
				"Link",
				"Author",
				"PubDate" };
		return new CursorLoader(getActivity(),
				RssContentProvider.RSSITEM_URI, columns, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Logg.v(TAG, "onLoadFinished");
		Logg.v(TAG, "cursor size:" + cursor.getCount());
		// Drops the old adapter and detaches it from the pager, so a fresh adapter is built over
		// the new cursor.
		if (mAdapter != null) {
			mAdapter = null;
			mPager.setAdapter(null);
		}
		// With an empty cursor the pager is left without any adapter.
		if (cursor.getCount() > 0) {
			
			if (mAdapter == null) {
				FragmentManager fm;
				// The list view exists only in the two-pane layout; there the pages must be
				// children of this fragment, so the child manager is used.
				if (getView().findViewById(R.id.rssnewsitem_list) == null) {
					// Single pane view
					Logg.v(TAG, "standard fragment manager");
					fm = getFragmentManager();
				} else {
					// Multi pane view
					Logg.v(TAG, "childfragmentmanager");
					fm = getChildFragmentManager();
				}
				mAdapter = new TestAdapter(fm, cursor);
				// Keeps three pages on each side of the current one alive.
				mPager.setOffscreenPageLimit(3);
				if (mPager.getAdapter() == null) {
					mPager.setAdapter(mAdapter);
				}

				// Get the last viewpager value
				VolleyApp app = (VolleyApp) getActivity().getApplication();
				// Clamps a saved index to the new row count; for example, a saved 12 with 5 rows
				// gives 4. The count is above zero here, so the result is never negative.
				position = Math.min(app.viewpagerPosition, cursor.getCount() - 1);
				mPager.setCurrentItem(position);
				// The listener is attached only after setCurrentItem, so the first page is set up
				// by this explicit call rather than by onPageSelected.
				initData(position);
				mPager.setOnPageChangeListener(this);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The pager keeps its current adapter here; only the field is cleared.
		mAdapter = null;
	}

	/**
	 * Builds each page from one cursor row, producing title fields and a complete HTML document.
	 */
	static final class TestAdapter extends FragmentStatePagerAdapter {

		/**
		 * Static, so every adapter shares one cursor; each two-argument construction replaces it.
		 */
		private static Cursor mCursor;

		public TestAdapter(FragmentManager fm) {
			super(fm);
		}

		public TestAdapter(FragmentManager fm, Cursor c) {
			super(fm);
			mCursor = c;
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public TestFragment getItem(int thisposition) {

			TestFragment f = new TestFragment();
			// Moves the shared cursor, so the reads below come from the row for this page.
			mCursor.moveToPosition(thisposition);

			// Link, title and author
			f.itemURL = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Link"));
			// Both the URL and the link fields come from the Link column.
			f.itemLink = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Link"));
			f.itemTitle = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Title"));
			f.itemUser = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Author"));

			f.position = thisposition;
			String itemText = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Title"));
			String itemDesc = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("Description"));
			String itemTime = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("PubDate"));
			Calendar c = Calendar.getInstance();
			long itemPubDate = System.currentTimeMillis();
			try {
				// PubDate holds epoch seconds, so "1400000000" becomes 1400000000000 ms; a null or
				// non-numeric value leaves the current time in place.
				itemPubDate = Long.parseLong(itemTime);
				itemPubDate *= DateUtils.SECOND_IN_MILLIS;
			} catch (NumberFormatException e) {
				Log.e("ERROR", e.getLocalizedMessage());
			}
			c.setTimeInMillis(itemPubDate);

			// The formats are null until onActivityCreated has run.
			if (mDateFormat != null && mTimeFormat != null) {
				itemTime = mDateFormat.format(c.getTime()) + ", "
						+ mTimeFormat.format(c.getTime());
			}

			// Image size limits come from the density-independent screen size; the accent colour
			// styles the header and subheader.
			f.itemContent = "<html><head>"
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
					+ "<style type=\"text/css\">#mainimage {align:center;"
					+ "max-width:" + wscreen_width.toString() + "px;"
					+ "max-height:" + wscreen_height.toString() + "px;"
					+ "}#wrapper {padding:5px;width:90%;}"
					+ "#header {font-family: Times, serif;"
					+ "font-size:28px;serif;color:" + accentColor
					+ ";padding:5px;}"
					+ "#subheader {display:block;font-size:smaller;padding:5px;"
					+ "width:100%;background-color:" + accentColor
					+ ";color:#ffffff;}"
					+ "#textonly {font-family: times, Times New Roman, times-roman, georgia, serif;"
					+ "font-size:larger;}"
					+ "#info {background-color:#aaaaaa;color:white;padding:3px;display:block;font-size:smaller;margin-bottom:3px;}"
					+ "</style></head><body id=\"wrapper\">";
			// Without a title the body stays empty; the title and date are HTML-escaped, but the
			// description is inserted as raw HTML so its markup renders.
			if (itemText != null) {
				f.itemContent += "<h2 id=\"header\">"
						+ TextUtils.htmlEncode(itemText) + "</h2>";
				f.itemContent += "<h3 id=\"subheader\">";
				f.itemContent += (itemTime != null ? TextUtils
						.htmlEncode(itemTime) : itemTime) + "</h3>";
				f.itemContent += "<p id=\"textonly\">" + itemDesc + "</p>";
			}
			f.itemContent += "</body></html>";
			return f;
		}

	}

	/**
	 * One pager page; getItem fills its package-visible fields before the pager adds it, and
	 * onCreateView renders itemContent.
	 */
	public static class TestFragment extends Fragment implements
			View.OnTouchListener, Handler.Callback {

		Integer position = 0;
		String itemLink = "";
		String itemTitle = "";
		String itemUser = "";
		String itemURL = "";
		String itemContent = "";

		/** Messaging codes */
		private static final int CLICK_ON_WEBVIEW = 1;
		/**
		 * Message code sent by the WebView client when a link is followed.
		 */
		private static final int CLICK_ON_URL = 2;

		/** Used to detect taps */
		private GestureDetector mDetector;

		/** Handler for the tap and link messages */
		final Handler handler = new Handler(this);

		public TestFragment() {
			// Asks the fragment manager to keep this instance, with its plain item fields, across
			// activity recreation.
			setRetainInstance(true);
		}

		/** Process a message if it is for one of these fragments */
		@Override
		public boolean handleMessage(Message msg) {
			// Only link messages are consumed; removing the pending tap message stops a tap that
			// followed a link from being handled too.
			boolean msgConsumed = false;

			switch (msg.what) {
			case CLICK_ON_URL:
				msgConsumed = true;
				handler.removeMessages(CLICK_ON_WEBVIEW);
				final String url = (String) msg.obj;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				break;
			}

			return msgConsumed;
		}

		/** Process a touch if it is for one of these fragments */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the WebView still handles the touch itself (scrolling, zoom, links)
			// after the detector sees it.
			final int id = v.getId();

			switch (id) {
			case R.id.webView1: {
				mDetector.onTouchEvent(event);
				break;
			}
			}
			return false;
		}

		/**
		 * Respond to touches on the HTML
		 */
		class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
			/**
			 * Send a delayed message for the single tap
			 */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Logg.i("MyGestureDetector", "onSingleTapConfirmed");
				// The delayed message is dropped again when a link
				// is opened.
				handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 200);
				// Returning true marks the confirmed single tap as handled by this listener.
				return true;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setHasOptionsMenu(true);

		}

		@SuppressLint("NewApi")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Logg.v("FragmentAdapter", "itemURL:" + itemURL);
			// Inflated without a parent, so no container layout params are applied to the root.
			View v = inflater.inflate(R.layout.showdetailpageritemweb, null);
			final View progressBar = v.findViewById(R.id.progressBar1);
			WebView wb = (WebView) v.findViewById(R.id.webView1);

			// Setup the gesture detector
			mDetector = new GestureDetector(getActivity(),
					new MyGestureDetector());
			wb.setOnTouchListener(this);

			// From Honeycomb on, pinch zoom stays on while the on-screen zoom buttons are hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				wb.getSettings().setBuiltInZoomControls(true);
				wb.getSettings().setDisplayZoomControls(false);
			} else
				wb.getSettings().setBuiltInZoomControls(true);
			wb.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Hides the spinner once the generated HTML has rendered.
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Pass the URL to the handler, which opens it in
					// another activity.
					Message msg = new Message();
					msg.what = CLICK_ON_URL;
					msg.obj = url;
					handler.sendMessage(msg);

					// Consume the load since the handler launches the
					// activity
					return true;
				}
			});
			// The base URL resolves relative links and images in the description; UTF-8 matches
			// the meta tag in the HTML.
			wb.loadDataWithBaseURL("https://news.google.cz", itemContent,
					"text/html", "utf-8", null);
			return v;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs each time the user settles on another page.
		initData(position);
	}

	/**
	 * The order matters: position must be stored before the menu is redrawn, because
	 * onCreateOptionsMenu reads it. The method needs a loaded adapter and an attached
	 * ActionBarActivity, saves the index in the application and then tells the host which page is
	 * showing.
	 */
	private void initData(int thisposition) {
		position = thisposition;
		Log.v(TAG, "onPageSelected position:" + thisposition);
		String title = mAdapter.getItem(thisposition).itemTitle;
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				title);

		/** Redraw the menu */
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}

		// Save the current position
		VolleyApp app = (VolleyApp) getActivity().getApplication();
		app.viewpagerPosition = thisposition;

		mCallbacks.onPageChanged(thisposition);
	}
}
