package com.v1.gurusnmasters;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

/**
 * An activity representing a single Guru detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link GuruDetailFragment}.
 */
public class GuruDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guru_detail);

        // set up actionbar
        ActionBar actionBar = getActionBar();
        // Needs a theme with an action bar, because getActionBar() returns null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// A launching intent without the extra gives -1, which is passed on to the fragment
			// unchanged.
			arguments.putLong(GuruDetailFragment.ARG_ITEM_ID,
					getIntent().getLongExtra(GuruDetailFragment.ARG_ITEM_ID, -1));
			GuruDetailFragment fragment = new GuruDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.guru_detail_container, fragment).commit();
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) 
        {
        case android.R.id.home:
        	// This ID represents the Home or Up button. In the case of this
        	// activity, the Up button is shown. Use NavUtils to allow users
        	// to navigate up one level in the application structure.
        	Intent i = new Intent(this, GuruListActivity.class);
        	
        	// Up always targets GuruListActivity, named explicitly here, and navigateUpTo also
        	// finishes this activity.
        	NavUtils.navigateUpTo(this, i);
            return true;
        default:
            // Any other menu item gets the default handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
