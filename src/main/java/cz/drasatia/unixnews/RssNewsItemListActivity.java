package cz.drasatia.unixnews;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;

import cz.drasatia.unixnews.data.RSSFeed;
import cz.drasatia.unixnews.fragment.RssNewsItemDetailFragment;
import cz.drasatia.unixnews.fragment.RssNewsItemListFragment;
import cz.drasatia.unixnews.provider.RssContentProvider;
import cz.drasatia.unixnews.provider.RssContentProviderClient;
import cz.drasatia.unixnews.util.GsonRequest;
import cz.drasatia.unixnews.util.Logg;

/**
 * RssNewsItem list screen;<br>
 * Shows list of RssNewsItems in {@link RssNewsItemListFragment}.
 * Fragment always shows in master detail flow; Based on screen size we can have
 * single or two-pane mode.
 * {@link RssNewsItemDetailActivity} is showed only on single-pane design!<br>
 * In two-pane mode is showed {@link RssNewsItemDetailFragment} in same screen
 * when rss item in {@link RssNewsItemListFragment} is selected
 */
public class RssNewsItemListActivity extends ActionBarActivity
		implements RssNewsItemListFragment.Callbacks,RssNewsItemDetailFragment.Callbacks {

	private static final String TAG="RssNewsItemListActivity";

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running a
	 * {@link RssNewsItemListFragment} with a {@link RssNewsItemDetailFragment} in same window.
	 */
	private boolean mTwoPane;
	
	/**
	 * state - position selected in {@link ViewPager}
	 */
	private static final String STATE_SELECTED_VIEWPAGER_ITEM = "state_viewpager_position"; 
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must be requested before setContentView, otherwise the window rejects the feature.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
		setContentView(R.layout.activity_rssnewsitem_list);
		// The spinner starts hidden; refreshFeed turns it on only once a request is queued.
		setSupportProgressBarIndeterminateVisibility(false);
		// The container's presence in the inflated layout is the only test for two-pane mode, so
		// mTwoPane stays false on small-screen layouts.
		if (findViewById(R.id.rssnewsitem_detail_container) != null) {
			// The detail container view will be present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((RssNewsItemListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.rssnewsitem_list))
					.setActivateOnItemClick(true);
		}
		
		// Every creation, including after rotation, starts a new download and a full rewrite of
		// stored items.
		refreshFeed();
	}
	
	/**
	 * Call url for new condition
	 */
	private void refreshFeed()
	{
    	
        final String callURL=getResources().getString(R.string.feed_url);
        Logg.v(TAG,"url:"+callURL);
       RequestQueue queue = MyVolley.getRequestQueue();
       // Parsing into RSSFeed happens inside GsonRequest; the listeners receive the finished
       // object on the main thread.
       GsonRequest<RSSFeed> feedRequest=new GsonRequest<RSSFeed>(Method.GET, callURL, RSSFeed.class, createMyReqSuccessListener(), createMyReqErrorListener());
       queue.add(feedRequest);
        setSupportProgressBarIndeterminateVisibility(true);
	}
	/**
	 * Creates a new response listener 
	 * @return 
	 */
	private Response.Listener<RSSFeed> createMyReqSuccessListener() {
	    return new Response.Listener<RSSFeed>() {
	        @Override
	        public void onResponse(RSSFeed response) {
	        	// Storing touches the content provider, so it is moved off the main thread; the
	        	// spinner stays visible until the task's onPostExecute.
	        	new storeDataTask().execute(response);
	        }
	    };
	}
	/**
	 * Creates a new error response listener
	 * @return
	 */
	private Response.ErrorListener createMyReqErrorListener() {
	    return new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            // The spinner must be hidden here too, because no store task runs on failure.
	            setSupportProgressBarIndeterminateVisibility(false);
	            Toast.makeText(getApplicationContext(), "Download error. Check your connection.", Toast.LENGTH_LONG).show();
	        }
	    };
	}
	
    /* (non-Javadoc)
    * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
       case R.id.menuitem_refresh:
    	   refreshFeed();
    	   return true;
       default:
           return super.onOptionsItemSelected(item);
       }

   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu, menu);
       return true;
   }

   /**
    * onItemSelected
    * This method change screen to detail
    */
	@Override
	public void onItemSelected(int id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
		    gotoTwoPaneDetail(id);
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this,
					RssNewsItemDetailActivity.class);
			
			//set actual info->viewpager position
			VolleyApp globalApp=(VolleyApp) getApplication();
			// The position goes through the application object rather than the intent extras, so
			// the detail screen reads the shared value.
			globalApp.viewpagerPosition=id;
			startActivity(detailIntent);
		}
		
	}
	   /* (non-Javadoc)
	    * @see cz.drasatia.unixnews.fragment.RssNewsItemDetailFragment.Callbacks#onPageChanged(int)
	    */
	@Override
	   public void onPageChanged(int id) {
	       // Just synchronize list item selection
		Logg.v(TAG, "onPageChanged");
		FragmentManager fm=getSupportFragmentManager();
		if (fm!=null){
			RssNewsItemListFragment f = (RssNewsItemListFragment) fm.findFragmentById(R.id.rssnewsitem_list);
	       if (f!=null){
	    	   ListView l= f.getListView();
	    	   if (l!=null){
	    		   // setSelection scrolls the row into view; setItemChecked keeps the activated
	    		   // highlight in step with the pager.
	    		   l.setSelection(id);
	    		   l.setItemChecked(id, true);
	    		   
	    	   }
	       }
			
		}
	   }
	/**
	 * set Detail fragment into container
	 * @param id
	 */
	private void gotoTwoPaneDetail(int id){
		// In two-pane mode, show the detail view in this activity by
		// adding the detail fragment or paging the existing one.
		Bundle arguments = new Bundle();
		
		VolleyApp globalApp=(VolleyApp) getApplication();
		// Stored before the fragment exists so a newly added detail fragment can open at this
		// page.
		globalApp.viewpagerPosition=id;
		// The "detail" tag decides between adding a fragment and paging the one already shown.
		RssNewsItemDetailFragment fragment =(RssNewsItemDetailFragment) getSupportFragmentManager().findFragmentByTag("detail");
		if (fragment==null){
			fragment=new RssNewsItemDetailFragment();
			fragment.setArguments(arguments);
			 // The commit throws IllegalStateException after the activity state is saved, which
			 // can happen when the store task finishes late; the error is only logged and no
			 // detail is shown.
			 try{
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.rssnewsitem_detail_container, fragment,"detail").commit();
				}catch (IllegalStateException e){
					Logg.e(TAG, e.toString());
				}
		}else{
			//set new page;
			fragment.getPager().setCurrentItem(id,true);
		}
        
	}
	
    /**
     * store actual RssFeed into content provider
     *
     */
    private class storeDataTask extends AsyncTask<RSSFeed, Void, Void>
    {

        @Override
        protected void onPreExecute() {
        }
        

        @Override
        protected Void doInBackground(RSSFeed... params) {
        	//store Feed into provider;
        	RSSFeed result=params[0];
        	// An empty or missing item list leaves the stored items untouched instead of clearing
        	// them.
        	if (result.value.items!=null && result.value.items.size()>0){
        		Log.v(TAG, "store feed size:"+result.value.items.size());
        		//try to suspend notification;
        		RssContentProvider.setNotificationsSuspended(getApplicationContext(), true);
        		//first delete all rows
    			RssContentProviderClient.removeAllRssItem(getContentResolver());
        		//than insert new
            	ContentValues[] cv=new ContentValues[result.value.items.size()];
                // Column names must match those used by the content provider; PubDate holds the
                // raw utime string as received.
                for (int x=0;x<result.value.items.size();x++){
                	ContentValues v= new ContentValues();
                	v.put("Title", result.value.items.get(x).title);
                	v.put("Description", result.value.items.get(x).description);
                	// An item without a y:published element is stored with no date.
                	v.put("PubDate", result.value.items.get(x).publishedTime != null
                			? result.value.items.get(x).publishedTime.utime : null);
                	v.put("Link", result.value.items.get(x).link);
                	cv[x]=v;
                }
    			getContentResolver().bulkInsert(RssContentProvider.RSSITEM_URI , cv);
    	        // Not reached if the delete or insert throws, leaving notifications suspended.
    	        RssContentProvider.setNotificationsSuspended(getApplicationContext(), false);
        	}
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            //hide progress bar
            setSupportProgressBarIndeterminateVisibility(false);
            //if two panel mode show the stored position
            if (mTwoPane){
            	// Reshows the last chosen page so the detail pane reflects the freshly stored
            	// items.
            	VolleyApp globalApp=(VolleyApp) getApplication();
            	//select element from 'app' state
            	gotoTwoPaneDetail(globalApp.viewpagerPosition);
            }
        }
    }

}
