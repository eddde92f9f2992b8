/*
 * Shows the settings defined in the myprefs XML resource. Tapping the aboutPref entry opens a
 * GuruDialog that shows the about text, the version string and the device's Android release.
 */
package com.v1.gurusnmasters;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.widget.TextView;

public class GuruPrefs extends PreferenceActivity {
    String temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.myprefs);
        Preference about = findPreference("aboutPref");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAboutDialog();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    private void showAboutDialog() {
        final Dialog d = new GuruDialog(GuruPrefs.this);
        // temp is used twice: first for the dialog body, with a blank line between the about text
        // and the version, and then for the title.
        temp = getString(R.string.about) + "\n\n" + getString(R.string.Version) + "\n" + "Android " + Build.VERSION.RELEASE + "\n";
        TextView aboutbox = d.findViewById(R.id.TextView01);
        aboutbox.setText(temp);
        aboutbox.setGravity(Gravity.CENTER);
        TextView titlebox = d.findViewById(R.id.Title01);
        temp = getString(R.string.app_name);
        titlebox.setText(temp);
        titlebox.setGravity(Gravity.CENTER);
        d.show();

    }
}
