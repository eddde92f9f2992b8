/*
 * Robolectric tests of the settings screen. tapPreference opens GuruPrefs from the list's menu and
 * taps one preference row, and each test then checks what that tap produces. The font-size choice
 * is stored, so a list and a detail launched afterwards show the new sizes, measured in sp through
 * sp. The about entry opens a GuruDialog.
 */
package com.v1.gurusnmasters;

import static com.v1.gurusnmasters.AppStart.launchApp;
import static com.v1.gurusnmasters.AppStart.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuruPrefsTest {

    /** Opens Settings from the list's menu and taps the preference at position. */
    static GuruPrefs tapPreference(Activity list, int position) {
        shadowOf(list).clickMenuItem(R.id.mnuPrefs);
        Intent settings = shadowOf(list).getNextStartedActivity();
        // The menu click only records the settings intent, so the preference activity is built
        // from it by hand.
        GuruPrefs prefs = Robolectric.buildActivity(GuruPrefs.class, settings).setup().get();
        // The first idle lets the preference list fill before the tap, and the second lets the
        // dialog opened by the tap show.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) prefs.findViewById(android.R.id.list)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return prefs;
    }

    static float sp(TextView view) {
        // Turns the pixel size back into sp by dividing by scaledDensity; for example, 34 px at a
        // scaledDensity of 2.0 is 17 sp.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void fontSizeSetsTheListAndDetailText() throws Exception {
        tapPreference(launchApp(), 0);
        // Item 3 of the size dialog sets the list rows to 24 sp, the detail name to 23 sp and the
        // bio to 22 sp, as checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);

        Activity list = launchApp();
        ListView rows = waitForRows(list, GuruListActivityTest.ALL);
        assertEquals(24f, sp(rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtgName)), 0.01);
        shadowOf(rows).performItemClick(0);
        Activity detail = Robolectric.buildActivity(GuruDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(23f, sp(detail.findViewById(R.id.txtName)), 0.01);
        assertEquals(22f, sp(detail.findViewById(R.id.txtBio)), 0.01);
    }

    @Test
    public void aboutShowsTheAppNameVersionAndAndroidRelease() throws Exception {
        tapPreference(launchApp(), 1);
        Dialog about = ShadowDialog.getLatestDialog();
        // Compares the exact class, so a subclass of GuruDialog would fail the test.
        assertEquals(GuruDialog.class, about.getClass());
        assertEquals("Gurus and Masters", ((TextView) about.findViewById(R.id.Title01)).getText().toString());
        // The release line comes from Build.VERSION.RELEASE of the SDK the test runs under, so the
        // expected text follows it.
        assertEquals("A list of spiritual teachers and articles, with a short life, tradition and locality for each."
                        + "\n\nVersion 1.0\nAndroid " + Build.VERSION.RELEASE + "\n",
                ((TextView) about.findViewById(R.id.TextView01)).getText().toString());
    }
}
