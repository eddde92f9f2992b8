/*
 * Shows a list of teachers that a CursorLoader reads from GuruProvider. The query comes from three
 * shared fields: select, selectArgs and sortOrder. Options-menu dialogs rewrite those fields,
 * restart the loader, and set the action bar subtitle to abFilter followed by abSort. The adapter
 * turns each cursor row into a row view whose name colour and icon depend on the religion, alive
 * and goldstar columns. Locality and religion choices are read straight from their own tables
 * through DatabaseHandler. A click passes the row id to the host activity through Callbacks.
 */
package com.v1.gurusnmasters;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.v1.gurusnmasters.database.DatabaseHandler;
import com.v1.gurusnmasters.database.Guru;
import com.v1.gurusnmasters.database.GuruProvider;

import java.util.ArrayList;

/**
 * A list fragment representing a list of Gurus. List items can be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link com.v1.gurusnmasters.GuruListFragment.Callbacks}
 * interface.
 */
public class GuruListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Packed ARGB colours for row names: bindView uses tomato for living teachers, blue for
     * articles and dark grey for everyone else.
     */
    static int tomatoColour = 0xffff6347;
    static int blueColour = Color.BLUE;
    static int greenColour = 0xff008000;
    static int darkgreyColour = 0xff404040;
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * The two halves of the action bar subtitle: abFilter opens a parenthesis and abSort closes
     * it, so "(male teachers " + "sorted by date)" reads "(male teachers sorted by date)".
     */
    String abFilter;
    String abSort;
    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(long id) {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Replaced on every loadFilterArrays call; they hold the last handle used to read the lookup
     * tables.
     */
    public DatabaseHandler gurudb;
    public SQLiteDatabase db;
    /**
     * INVALID_POSITION means no row is checked; onSaveInstanceState saves only other values.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Read by onCreateLoader each time the loader is created or restarted, so every handler
     * assigns them before calling restartLoader.
     */
    String select;
    String[] selectArgs = {};
    String sortOrder;
    /**
     * Loader id shared by initLoader, restartLoader and the switch in onCreateLoader.
     */
    private static final int URL_LOADER = 0;
    /**
     * Stay empty until loadFilterArrays fills them; the dialog branches reload both if they are
     * still empty when a menu opens.
     */
    String[] localities = {};
    String[] religions = {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // defaults
        select = null;
        selectArgs = null;
        sortOrder = "gname ASC";
        abFilter = "(full list ";
        abSort = "sorted by name)";
        // Done here so the locality and religion dialogs usually have their items ready before the
        // menu is used.
        loadFilterArrays();

        // The adapter starts with no cursor; onLoadFinished supplies one once the background query
        // ends.
        setListAdapter(new guruListAdapter(getActivity(), null, 0));
        // initLoader reuses a loader that already has this id, for example after a configuration
        // change, and otherwise calls onCreateLoader.
        getLoaderManager().initLoader(URL_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only URL_LOADER is known; any other id gives null, so no loader is made for it.
        switch (id) {
            case URL_LOADER:
                // Returns a new CursorLoader
                return new CursorLoader(
                        getActivity(),   // Parent activity context
                        GuruProvider.URI_GURUS,        // Content URI to query
                        Guru.FIELDS,     // Projection to return
                        select,            // Selection clause
                        selectArgs,            // Selection arguments
                        sortOrder             // Sort order
                );
            default:
                // An invalid id was passed in
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The asynchronous load is complete and the data
        // is now available for use. Only now can we associate
        // the queried Cursor with the adapter.
        ((guruListAdapter) getListAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clear the Cursor we were using with another query
        ((guruListAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.list_activity, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Held final so the dialog listeners below can update the subtitle after this method has
        // returned.
        final ActionBar ab = getActivity().getActionBar();
        switch (item.getItemId()) {

            case R.id.mnuLocality:
                // An empty array here means the Locality table had no rows when last read, so both
                // tables are queried again before the dialog is built.
                if (localities.length == 0) {
                    loadFilterArrays();
                }
                AlertDialog.Builder localityMenu = new AlertDialog.Builder(getActivity());
                localityMenu.setTitle("Choose locality");
                localityMenu.setItems(localities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position of the selected item
                        select = "locality=?";
                        // The index refers to the same array that was passed to setItems, so the
                        // chosen label is also the query argument.
                        selectArgs = new String[]{localities[which]};
                        // restartLoader drops the current loader and calls onCreateLoader again,
                        // which picks up the new select and selectArgs; sortOrder is left alone,
                        // so the current sort is kept.
                        getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                        abFilter = "(" + localities[which] + " ";
                        ab.setSubtitle(abFilter + abSort);
                    }
                });
                localityMenu.show();
                return (true);

            case R.id.mnuReligion:
                if (religions.length == 0) {
                    loadFilterArrays();
                }
                AlertDialog.Builder religionMenu = new AlertDialog.Builder(getActivity());
                religionMenu.setTitle("Choose religion");
                religionMenu.setItems(religions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select = "religion=?";
                        // Same flow as the locality branch, but it matches the religion column.
                        selectArgs = new String[]{religions[which]};
                        getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                        abFilter = "(" + religions[which] + " ";
                        ab.setSubtitle(abFilter + abSort);
                    }
                });
                religionMenu.show();
                return (true);

            case R.id.mnuFilter:
                AlertDialog.Builder filterMenu = new AlertDialog.Builder(getActivity());
                filterMenu.setTitle("Filter by");
                filterMenu.setItems(new String[]{"Articles", "Male", "Female", "Alive", "Goldstar"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Articles are stored as rows whose religion equals
                            // GuruListActivity.strArticles, so this filter queries the religion
                            // column. bindView checks the same value to show the pencil icon.
                            case 0:
                                select = "religion=?";
                                selectArgs = new String[]{GuruListActivity.strArticles};
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abFilter = "(articles ";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                            case 1:
                                select = "gender=?";
                                selectArgs = new String[]{"M"};
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abFilter = "(male teachers ";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                            case 2:
                                select = "gender=?";
                                selectArgs = new String[]{"F"};
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abFilter = "(female teachers ";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                            case 3:
                                select = "alive=?";
                                selectArgs = new String[]{"Y"};
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abFilter = "(living teachers ";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                            case 4:
                                select = "goldstar=?";
                                selectArgs = new String[]{"Y"};
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abFilter = "(Gold Star teachers ";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                        }
                    }
                }).show();
                return (true);

            case R.id.mnuSort:
                AlertDialog.Builder sortMenu = new AlertDialog.Builder(getActivity());
                sortMenu.setTitle("Sort by");
                sortMenu.setItems(new String[]{"Name", "Birth date"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Only sortOrder changes, so the current filter and abFilter carry
                                // over into the new query and subtitle.
                                sortOrder = "gname ASC";
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abSort = "sorted by name)";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                            case 1:
                                sortOrder = "born ASC";
                                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                                abSort = "sorted by date)";
                                ab.setSubtitle(abFilter + abSort);
                                break;
                        }
                    }
                }).show();
                return (true);

            case R.id.mnuPrefs:
                // This case breaks instead of returning, so the method returns false after
                // starting the preferences screen.
                startActivity(new Intent(getActivity(), GuruPrefs.class));
                break;

            case R.id.mnuAll:
                // Puts back the same defaults as onCreate, so the full list is shown again sorted
                // by name.
                select = null;
                selectArgs = null;
                sortOrder = "gname ASC";
                getLoaderManager().restartLoader(URL_LOADER, null, GuruListFragment.this);
                ab.setSubtitle("");
                abFilter = "(full list ";
                abSort = "sorted by name)";
                ab.setSubtitle(abFilter + abSort);
                return (true);

        }
        // Unhandled items return false, which leaves them to other menu handlers.
        return (false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guru_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Checks the row again in the restored list, using the saved position.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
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
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(getListAdapter().getItemId(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Invalid positions are not saved, so onViewCreated finds no key and skips the restore.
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
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the row that was checked before; any other value checks the new
     * row, and in single-choice mode the ListView unchecks the old one. For example, going from 3
     * to 5 checks row 5 and unchecks row 3.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Runs two sorted queries, Religion then Locality, and collects one named column from each
     * into an array. An empty table gives a zero-length array. The database handle is closed at
     * the end.
     */
    private void loadFilterArrays() {
        ArrayList<String> temp1 = new ArrayList<>();
        gurudb = new DatabaseHandler(getActivity());
        db = gurudb.getReadableDatabase();
        Cursor religionCur = db.rawQuery("SELECT * FROM Religion ORDER BY religion ASC", null);
        while (religionCur.moveToNext()) {
            // The column is looked up by name, so the column order that SELECT * returns does not
            // matter.
            temp1.add(religionCur.getString(religionCur.getColumnIndex("religion")));
        }
        religionCur.close();
        religions = temp1.toArray(new String[temp1.size()]);
        temp1 = new ArrayList<>();
        Cursor localityCur = db.rawQuery("SELECT * FROM Locality ORDER BY locality ASC", null);
        while (localityCur.moveToNext()) {
            temp1.add(localityCur.getString(localityCur.getColumnIndex("locality")));
        }
        localityCur.close();
        localities = temp1.toArray(new String[temp1.size()]);
        db.close();
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(long id);
    }

    /**
     * newView inflates a row and stores its ViewHolder as the view's tag; bindView fills that view
     * for each cursor row, including views the list recycles.
     */
    class guruListAdapter extends CursorAdapter {
        final LayoutInflater mInflater;
        Bitmap goldstarIcon;
        Bitmap pencilIcon;

        public guruListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = LayoutInflater.from(context);
            // The icons are decoded once per adapter, so binding a row does not decode a bitmap
            // each time.
            goldstarIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.goldstar);
            pencilIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pencil);
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            // The tag was set in newView, so every view passed here already has a holder.
            final ViewHolder holder = (ViewHolder) v.getTag();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The preference is stored as a string with a default of "15", and the name is drawn
            // two sizes larger, so the default gives 17. A value that is not a number makes
            // parseInt throw NumberFormatException.
            String fontSizeText = pref.getString("fontSize", "15");            // Retrieve the pref value.
            int fontSize = Integer.parseInt(fontSizeText);                    // Convert to an integer.
            holder.txtgName.setTextSize(fontSize + 2);                // Actually set the size
            holder.txtgName = v.findViewById(R.id.txtgName);
            holder.imgGoldstar = v.findViewById(R.id.imgGoldstar);
            holder.txtgName.setText(cursor.getString(cursor.getColumnIndex(Guru.COL_GNAME)));
            // Rows are recycled, so the icon is cleared first; without this a reused row would
            // keep the icon of the row it showed before.
            holder.imgGoldstar.setImageBitmap(null);
            final String religion = cursor.getString(cursor.getColumnIndex(Guru.COL_RELIGION));
            final String alive = cursor.getString(cursor.getColumnIndex(Guru.COL_ALIVE));
            // Articles are tested first, so they are always blue even if alive is "Y". The
            // goldstar test runs last and replaces the pencil, so an article with goldstar "Y"
            // shows the star.
            if (religion.contentEquals(GuruListActivity.strArticles)) {
                holder.txtgName.setTextColor(blueColour);
                holder.imgGoldstar.setImageBitmap(pencilIcon);
            } else if (alive.contentEquals("Y")) holder.txtgName.setTextColor(tomatoColour);
            else holder.txtgName.setTextColor(darkgreyColour);
            if (cursor.getString(cursor.getColumnIndex(Guru.COL_GOLDSTAR)).contentEquals("Y")) {
                holder.imgGoldstar.setImageBitmap(goldstarIcon);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Passing the parent without attaching gives the row the right layout params and lets
            // the ListView add it itself.
            View v = mInflater.inflate(R.layout.guru_listitem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.txtgName = v.findViewById(R.id.txtgName);
            holder.imgGoldstar = v.findViewById(R.id.imgGoldstar);
            v.setTag(holder);
            return v;
        }

    }

    /**
     * Holds the two child views of a row so they are looked up once per row view.
     */
    static class ViewHolder {
        TextView txtgName;
        ImageView imgGoldstar;
    }

}
