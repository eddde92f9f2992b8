/*
 * Shows the guru list and keeps the Guru, Religion and Locality tables in step with the bundled
 * CSV asset. onCreate reads two preference flags and either reloads everything or first compares
 * the asset's version number with the stored one, reloading only when the asset is newer. The
 * reload sets a loading flag before deleting any rows and, once the asset is open, clears it in a
 * finally block, so an interrupted load is redone on the next launch. Item selection opens a
 * detail fragment in two-pane layouts or a detail activity otherwise.
 */
package com.v1.gurusnmasters;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.v1.gurusnmasters.database.DatabaseHandler;
import com.v1.gurusnmasters.database.Guru;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class GuruListActivity extends FragmentActivity implements
		GuruListFragment.Callbacks {
	public DatabaseHandler gurudb;
	public SQLiteDatabase db;
	/**
	 * Set only when the layout holds the detail container; onItemSelected branches on it.
	 */
	private boolean mTwoPane;
	private boolean loadedflag;
	private boolean loadingflag;
	/**
	 * Distinct religion values gathered during one load, in first-seen order, then written to the
	 * Religion table.
	 */
	ArrayList<String> religions;
	ArrayList<String> localities;
	/**
	 * Asset whose first line starts with the data version and whose later lines each hold one guru
	 * with at least twelve comma-separated fields; StringTokenizer drops empty tokens, so no field
	 * may be empty.
	 */
	public static final String GuruFile = "gurulist.csv";
	/**
	 * Value skipped when collecting religions and localities.
	 */
	public static final String strArticles = "Articles";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guru_list);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		loadedflag  = prefs.getBoolean("loadedflag", false);
		loadingflag = prefs.getBoolean("loadingflag", false);
		// Reload when a previous load never finished or none has completed yet; the single bar
		// evaluates both flags.
		if (loadingflag | (!loadedflag)) {
			loadGurudb();
		} else {
			chkGurudbver();
		}
		if (findViewById(R.id.guru_detail_container) != null) {
			// The detail container view is present only in two-pane
			// layouts. If this view is present, then the activity
			// should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((GuruListFragment) getSupportFragmentManager().findFragmentById(
					R.id.guru_list)).setActivateOnItemClick(true);
		}
		getActionBar().setSubtitle("(full list sorted by name)");
		
	}

	/**
	 * Callback method from {@link GuruListFragment.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(long id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// replacing the detail fragment using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putLong(GuruDetailFragment.ARG_ITEM_ID, id);
			GuruDetailFragment fragment = new GuruDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.guru_detail_container, fragment).commit();
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, GuruDetailActivity.class);
			detailIntent.putExtra(GuruDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}
	}

	/**
	 * Reads only the asset's first line and compares its version with the stored curGurudbVer,
	 * which defaults to 0; for example, file version 3 against stored 2 triggers a full reload,
	 * while an equal or lower version leaves the tables alone. If the asset cannot be opened,
	 * nothing changes.
	 */
	private void chkGurudbver() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		int curGurudbVer = prefs.getInt("curGurudbVer", 0);
		InputStream is = null;
		try {
			is = getAssets().open(GuruFile);
		} catch (Exception e) {
			Log.d("chkGurudbver open", e.toString());
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		int guruDbVer = 0;
		try {
			int x;
			String line;
			// The first field of the first line holds the data version.
			String[] fields = new String[16];
			line = reader.readLine();
			StringTokenizer st = new StringTokenizer(line, ",");
			x = 0;
			while (st.hasMoreTokens()) {
				fields[x] = st.nextToken();
				x++;
			}
			// A non-numeric first field lands in the catch, so no reload happens.
			guruDbVer = Integer.parseInt(fields[0]);
			if (guruDbVer > curGurudbVer) {
				loadGurudb();
				// The finally block still closes the stream after this early return.
				return;
			}
		} catch (Exception e) {
			Log.d("chkGurudbver", e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.d("chkGurudbver close", e.toString());
			}
		}
	}

	/**
	 * Rebuilds all three tables from the asset, recording the file's version so chkGurudbver can
	 * compare against it later.
	 */
	private void loadGurudb() {
		InputStream is = null;
		BufferedReader reader;
		Integer guruDbVer;
		gurudb = new DatabaseHandler(this);
		db = gurudb.getWritableDatabase();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		final SharedPreferences.Editor pEdit = prefs.edit();
		pEdit.putBoolean("loadedflag", false);
		pEdit.putBoolean("loadingflag", true);
		// Committed synchronously before any row is deleted, so a crash mid-load leaves
		// loadingflag true.
		pEdit.commit();
		// These deletes run outside the transaction, so they stay done even if the inserts below
		// are rolled back.
		db.execSQL("DELETE FROM Guru");
		religions = new ArrayList<String>();
		localities = new ArrayList<String>();
		db.execSQL("DELETE FROM Religion");
		db.execSQL("DELETE FROM Locality");
		try {
			is = getAssets().open(GuruFile);
			reader = new BufferedReader(new InputStreamReader(is));
			guruDbVer = 0;
			int recordCount = 0;
			int x;
			String line;
			String[] fields = new String[16];

			// The first field of the first line holds the data version.
			try {
				// If this line fails, guruDbVer stays 0 and reading continues from the next line.
				line = reader.readLine();
				StringTokenizer st = new StringTokenizer(line, ",");
				x = 0;
				while (st.hasMoreTokens()) {
					String w = st.nextToken();
					fields[x++] = w;
				}
				guruDbVer = Integer.parseInt(fields[0]);
				// Counts the version line, so the logged total is data rows plus one when it
				// parsed.
				recordCount++;
			} catch (Exception e) {
				Log.d("loadGurudb line 1", e.toString());
			}

			try {
				// All inserts share one transaction; an exception escaping the loop skips
				// setTransactionSuccessful, and endTransaction then rolls every insert back.
				db.beginTransaction();
				fields = new String[16];
				while ((line = reader.readLine()) != null) {
					ContentValues startvals = new ContentValues();
					StringTokenizer st = new StringTokenizer(line, ",");
					x = 0;
					while (st.hasMoreTokens()) {
						String w = st.nextToken();
						fields[x++] = w;
					}
					startvals.put(Guru.COL_GREF, fields[0]);
					startvals.put(Guru.COL_GNAME, fields[1]);
					startvals.put(Guru.COL_GENDER, fields[2]);
					startvals.put(Guru.COL_ALIVE, fields[3]);
					startvals.put(Guru.COL_BORN, fields[4]);
					startvals.put(Guru.COL_DIED, fields[5]);
					startvals.put(Guru.COL_GOLDSTAR, fields[6]);
					// Semicolons in the bio become commas, since a real comma would have split the
					// field.
					startvals.put(Guru.COL_BIO, fields[7].replaceAll(";", ","));
					startvals.put(Guru.COL_RELIGION, fields[8]);
					startvals.put(Guru.COL_LOCALITY, fields[9]);
					startvals.put(Guru.COL_PICTURE, fields[10]);
					startvals.put(Guru.COL_URL, fields[11]);

					addToReligions(fields[8]);
					addToLocalities(fields[9]);

					try {
						// A failed row is logged and skipped; the remaining rows still commit.
						db.insertOrThrow(Guru.TABLE_NAME, null, startvals);
					} catch (Exception e) {
						Log.d("Guru insert ",
								fields[0] + " " + recordCount + " " + e.toString());
					}
					recordCount++;
				}
				// The distinct lists are inserted only after every guru row has been read.
				Iterator<String> RelIterator = religions.iterator();
				while (RelIterator.hasNext()) {
					String r = RelIterator.next();
					ContentValues relvals = new ContentValues();
					relvals.put("religion", r);
					try {
						db.insertOrThrow(Guru.RELIGION_TABLE, null, relvals);
					} catch (Exception e) {
						Log.d("Religion table insert ", e.toString());
					}

				}
				Iterator<String> LocIterator = localities.iterator();
				while (LocIterator.hasNext()) {
					String l = LocIterator.next();
					ContentValues locvals = new ContentValues();
					locvals.put("locality", l);
					try {
						db.insertOrThrow(Guru.LOCALITIES_TABLE, null, locvals);
					} catch (Exception e) {
						Log.d("Localities table insert ", e.toString());
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("loadGurudb", recordCount + " " + e.toString());
			} finally {
				db.endTransaction();
				// Runs even after a rollback, so the stored version and flags mark the load
				// finished either way.
				pEdit.putBoolean("loadedflag", true);
				pEdit.putBoolean("loadingflag", false);
				pEdit.putInt("curGurudbVer", guruDbVer);
				pEdit.commit();
				Log.d("loadGurudb loaded ", recordCount + " records");
				try {
					is.close();
				} catch (IOException e) {
					Log.d("loadGurudb close", e.toString());
				}
			}
		} catch (Exception e) {
			Log.d("loadGurudb file open", e.toString());
		}
		// Closes the database opened at the start; gurudb still refers to the handler.
		db.close();
	}

	/**
	 * Adds r unless it equals "Articles" or is already present, using a case-sensitive linear
	 * scan; with ["Hindu"], adding "Hindu" leaves the list unchanged and adding "Sufi" appends it.
	 */
	private void addToReligions(String r) {
		if (r.contentEquals(strArticles)) {
			return;
		}
		int cnt = religions.size();
		Boolean found = false;
		for (int i = 0; ((i < cnt) && (!found)); i++) {
			if (r.contentEquals(religions.get(i))) {
				found = true;
			}
		}
		if (!found) {
			religions.add(r);
		}
	}

	/**
	 * Same rule as addToReligions, applied to the localities list.
	 */
	private void addToLocalities(String l) {
		if (l.contentEquals(strArticles)) {
			return;
		}
		int cnt = localities.size();
		Boolean found = false;
		for (int i = 0; ((i < cnt) && (!found)); i++) {
			if (l.contentEquals(localities.get(i))) {
				found = true;
			}
		}
		if (!found) {
			localities.add(l);
		}
	}
}
