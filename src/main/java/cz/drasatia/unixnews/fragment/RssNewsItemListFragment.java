package cz.drasatia.unixnews.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.drasatia.unixnews.R;
import cz.drasatia.unixnews.provider.RssContentProvider;
import cz.drasatia.unixnews.util.Logg;

/**
 * A list fragment representing a list of Items. List items can be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link RssNewsItemDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class RssNewsItemListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "RssNewsItemListFragment";

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private static final int LIST_ID = 666;

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(int position);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int id) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RssNewsItemListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load the Cursor
        Logg.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Started before the view exists. A result that arrives early is held by ListFragment
        // through setListAdapter until the list is shown.
        getLoaderManager().initLoader(LIST_ID, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Done here rather than in onCreate because getListView needs the view.
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Unlike the detail fragment, there is no dummy fallback while attached, so a
            // non-implementing activity fails at once.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
            long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An invalid position is not saved, and the containsKey check on restore then skips it.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // An invalid position unchecks the row that was activated before.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        Logg.v(TAG, "onCreateLoader");
        String[] columns = { "_id",
                "Title",
                "PubDate" };
        return new CursorLoader(getActivity(),
                RssContentProvider.RSSITEM_URI, columns,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logg.v(TAG, "onLoadFinished");
        Logg.v(TAG, "cursor size: " + cursor.getCount());
        if (getListAdapter() == null) {
            Logg.v(TAG, "creating new adapter");

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    getActivity(), R.layout.selected_list, cursor,
                    new String[] { "Title",
                            "PubDate" }, new int[] {
                            android.R.id.text1, android.R.id.text2 }, 0);
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View aView, Cursor aCursor,
                        int aColumnIndex) {
                    // The indexes follow the projection order _id, Title, PubDate. Reordering the
                    // columns in onCreateLoader breaks this binding.
                    if (aColumnIndex == 1) {

                        // Title
                        String title = aCursor.getString(aColumnIndex);
                        int maxLength = getResources().getInteger(
                                R.integer.max_title_length);
                        if (title.length() > maxLength) {
                            // Keeps maxLength - 1 characters and adds "...". With a maximum of 40
                            // the text becomes 39 characters plus the dots, 42 in all.
                            title = title.substring(0, maxLength - 1) + "...";
                        }
                        TextView textView = (TextView) aView;
                        textView.setText(title);
                        return true;
                    }
                    // Publication date
                    else if (aColumnIndex == 2) {
                        String createDate = aCursor.getString(aColumnIndex);
                        if (createDate == null) {
                            // Returning false leaves the row to the adapter's default binding.
                            return false;
                        }
                        long timestamp = Long.valueOf(createDate);
                        TextView textView = (TextView) aView;
                        textView.setText(DateUtils.getRelativeTimeSpanString(
                                timestamp * DateUtils.SECOND_IN_MILLIS));
                        return true;
                    }
                    return false;
                }
            });

            setListAdapter(adapter);
        } else {
            Logg.v(TAG, "swapping cursor");
            // Swap the new cursor in. (The framework will take care of closing
            // the old cursor once we return.)
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logg.v(TAG, "onLoaderReset");
        // A null cursor drops the adapter's reference without closing it; the loader owns that
        // cursor.
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
        }

    }
}
