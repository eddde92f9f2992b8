/*
 * Robolectric tests of the list screen and the start-up load behind it. They check the rows'
 * names, the action bar subtitle, the Religion and Locality tables, and the preferences the load
 * leaves behind: loadedflag, loadingflag and curGurudbVer. Menu tests go through choose, which
 * clicks an options item and then an item of the AlertDialog it opens; assertRows then waits for
 * the list to be queried again. Reload tests edit those preferences and create fresh activities.
 * OtherData feeds a one-row asset file, and one test runs under the sw600dp two-pane layout.
 */
package com.v1.gurusnmasters;

import static com.v1.gurusnmasters.AppStart.launchApp;
import static com.v1.gurusnmasters.AppStart.rows;
import static com.v1.gurusnmasters.AppStart.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.v1.gurusnmasters.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GuruListActivityTest {

    /**
     * Names of all nine rows in name order, each ending in a newline, which is the exact form
     * AppStart.rows produces; other test classes tap rows by their position in this string.
     */
    static final String ALL = "Anandamayi Ma\nJalal al-Din Rumi\nJesus of Nazareth\nLao Tzu\nOn Meditation\n"
            + "Ramana Maharshi\nSiddhartha Gautama\nTenzin Gyatso\nTeresa of Avila\n";

    /** Picks an item of the options menu, then item which of the dialog it opens, and returns the dialog's items. */
    static String choose(Activity activity, int menuItem, int which) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The menu click must have opened a dialog, because getLatestAlertDialog returns whichever
        // alert dialog was shown last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        // Arrays.toString gives the choices as "[a, b, ...]", so the tests can check both the
        // items and their order in one comparison.
        return Arrays.toString(shadowOf(dialog).getItems());
    }

    /** Waits for the list to show the expected rows, and fails when it shows others. */
    static void assertRows(Activity activity, String expected) throws InterruptedException {
        // waitForRows stops after its tries without failing, so this comparison is what reports
        // rows that never matched.
        assertEquals(expected, rows(waitForRows(activity, expected)));
    }

    static String subtitle(Activity activity) {
        // The subtitle names the current filter and sort, such as "(India sorted by name)"; a
        // missing subtitle throws here.
        return activity.getActionBar().getSubtitle().toString();
    }

    static String column(SQLiteDatabase db, String table) {
        // Reads the column named like its table, sorts it in the inner query and joins the values
        // with ", ". For the Religion table this gives one string such as "Buddhism, Christianity,
        // ...".
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(" + table + ", ', ') FROM (SELECT "
                + table + " FROM " + table + " ORDER BY " + table + ")", null);
    }

    @Test
    public void firstStartLoadsTheBundledFileAndShowsItSortedByName() throws Exception {
        Activity activity = launchApp();
        ListView list = waitForRows(activity, ALL);
        // Comparing again after the wait reports a mismatch if the wait gave up before the rows
        // matched.
        assertEquals(ALL, rows(list));
        assertEquals("(full list sorted by name)", subtitle(activity));

        SQLiteDatabase db = new DatabaseHandler(activity).getReadableDatabase();
        // Two of the nine rows share a religion, yet only five values come back, which shows these
        // tables hold each value once.
        assertEquals("Buddhism, Christianity, Hinduism, Islam, Taoism", column(db, "Religion"));
        assertEquals("China, India, Middle East, Spain, Turkey", column(db, "Locality"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("loadedflag", false));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the test instead of passing.
        assertFalse(prefs.getBoolean("loadingflag", true));
        assertEquals(1, prefs.getInt("curGurudbVer", 0));

        GuruListFragment.guruListAdapter adapter = (GuruListFragment.guruListAdapter) list.getAdapter();
        int[] colours = new int[9];
        Object[] icons = new Object[9];
        for (int i = 0; i < 9; i++) {
            // A null convertView makes the adapter build a fresh row for each position, and the
            // arrays are indexed by position in ALL.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.txtgName);
            colours[i] = name.getCurrentTextColor();
            assertEquals(17f, GuruPrefsTest.sp(name), 0.01);
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imgGoldstar)).getDrawable();
            icons[i] = icon == null ? null : icon.getBitmap();
        }
        // Position 4 is the article, with a blue name and the pencil icon. Position 7 has a tomato
        // name and the gold star. Position 0 has a dark grey name and no icon. Position 6 also has
        // the gold star.
        assertEquals(GuruListFragment.blueColour, colours[4]);
        assertEquals(adapter.pencilIcon, icons[4]);
        assertEquals(GuruListFragment.tomatoColour, colours[7]);
        assertEquals(adapter.goldstarIcon, icons[7]);
        assertEquals(GuruListFragment.darkgreyColour, colours[0]);
        assertNull(icons[0]);
        assertEquals(adapter.goldstarIcon, icons[6]);
    }

    /** Reads its data file from assets that the test gives it. */
    public static class OtherData extends GuruListActivity {
        /**
         * Static because Robolectric creates the activity itself, so the test sets this field
         * before building it.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Every asset read by this activity, the data file included, comes from the test's
            // AssetManager.
            return assets;
        }
    }

    @Test
    public void aMalformedRowStillEndsTheLoad() throws Exception {
        File apk = File.createTempFile("data", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + GuruListActivity.GuruFile));
            // The entry goes under assets/ so addAssetPath serves it as the data file. The first
            // line, "2", is what later shows up as curGurudbVer, and the second line is one row of
            // seventeen comma-separated fields.
            zip.write("2\n1,a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p\n".getBytes());
        }
        OtherData.assets = new AssetManager();
        OtherData.assets.addAssetPath(apk.getPath());
        // Only create() runs, with no idling, and the flags are checked right after, so the load
        // must finish and set them during creation even though the row cannot be used.
        Activity activity = Robolectric.buildActivity(OtherData.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("loadedflag", false));
        assertFalse(prefs.getBoolean("loadingflag", true));
        assertEquals(2, prefs.getInt("curGurudbVer", 0));
    }

    @Test
    public void laterStartsReloadOnlyForANewerFileOrAnUnfinishedLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(GuruListActivity.class).create().get();
        SQLiteDatabase db = new DatabaseHandler(activity).getReadableDatabase();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String firstIds = "SELECT MIN(_id) FROM Guru";
        // The smallest _id marks which load produced the rows: it must stay after a plain restart
        // and change after each reload.
        long loaded = DatabaseUtils.longForQuery(db, firstIds, null);

        // Same recorded version and a clear loadingflag, so creating the activity again leaves the
        // rows untouched.
        Robolectric.buildActivity(GuruListActivity.class).create();
        assertEquals(loaded, DatabaseUtils.longForQuery(db, firstIds, null));

        // Recording version 0, below the file's 1, forces a reload, after which version 1 is
        // recorded again.
        prefs.edit().putInt("curGurudbVer", 0).commit();
        Robolectric.buildActivity(GuruListActivity.class).create();
        long reloaded = DatabaseUtils.longForQuery(db, firstIds, null);
        assertNotEquals(loaded, reloaded);
        assertEquals(1, prefs.getInt("curGurudbVer", 0));

        // A loadingflag left true stands for a load that never finished. The next start reloads
        // and clears the flag, and the count of nine shows the rows were replaced rather than
        // added.
        prefs.edit().putBoolean("loadingflag", true).commit();
        Robolectric.buildActivity(GuruListActivity.class).create();
        assertNotEquals(reloaded, DatabaseUtils.longForQuery(db, firstIds, null));
        assertFalse(prefs.getBoolean("loadingflag", true));
        assertEquals(9, DatabaseUtils.queryNumEntries(db, "Guru"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletATapShowsTheDetailBesideTheList() throws Exception {
        FragmentActivity activity = (FragmentActivity) launchApp();
        ListView list = waitForRows(activity, ALL);
        assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
        shadowOf(list).performItemClick(2);
        // Idling runs the pending fragment transaction, so the detail views exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.guru_detail_container)
                instanceof GuruDetailFragment);
        assertEquals("Jesus of Nazareth", GuruDetailTest.text(activity, R.id.txtName));

        // A second tap replaces the detail fragment, so the name now shows the newly checked row.
        shadowOf(list).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lao Tzu", GuruDetailTest.text(activity, R.id.txtName));
    }

    @Test
    public void localityMenuShowsOnlyThatLocality() throws Exception {
        Activity activity = launchApp();
        waitForRows(activity, ALL);
        // The dialog lists the sorted Locality values, and item 1 is India.
        assertEquals("[China, India, Middle East, Spain, Turkey]", choose(activity, R.id.mnuLocality, 1));
        assertRows(activity, "Anandamayi Ma\nRamana Maharshi\nSiddhartha Gautama\nTenzin Gyatso\n");
        assertEquals("(India sorted by name)", subtitle(activity));
    }

    @Test
    public void religionMenuShowsOnlyThatReligion() throws Exception {
        Activity activity = launchApp();
        waitForRows(activity, ALL);
        assertEquals("[Buddhism, Christianity, Hinduism, Islam, Taoism]", choose(activity, R.id.mnuReligion, 1));
        assertRows(activity, "Jesus of Nazareth\nTeresa of Avila\n");
        assertEquals("(Christianity sorted by name)", subtitle(activity));
    }

    @Test
    public void filterMenuShowsEachKind() throws Exception {
        Activity activity = launchApp();
        waitForRows(activity, ALL);
        // Row i pairs the expected names and subtitle for dialog item i, in the order Articles,
        // Male, Female, Alive, Goldstar. The Male case following Articles shows that each choice
        // replaces the previous filter instead of narrowing it.
        String[][] kinds = {
                {"On Meditation\n", "(articles sorted by name)"},
                {"Jalal al-Din Rumi\nJesus of Nazareth\nLao Tzu\nRamana Maharshi\nSiddhartha Gautama\nTenzin Gyatso\n",
                        "(male teachers sorted by name)"},
                {"Anandamayi Ma\nTeresa of Avila\n", "(female teachers sorted by name)"},
                {"Tenzin Gyatso\n", "(living teachers sorted by name)"},
                {"Jesus of Nazareth\nSiddhartha Gautama\nTenzin Gyatso\n", "(Gold Star teachers sorted by name)"}};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals("[Articles, Male, Female, Alive, Goldstar]", choose(activity, R.id.mnuFilter, i));
            assertRows(activity, kinds[i][0]);
            assertEquals(kinds[i][1], subtitle(activity));
        }
    }

    @Test
    public void sortByBirthDatePutsBcFirstAndKeepsTheFilter() throws Exception {
        Activity activity = launchApp();
        waitForRows(activity, ALL);
        // Birth-date order places the BC lives, stored as negative years, ahead of the others.
        assertEquals("[Name, Birth date]", choose(activity, R.id.mnuSort, 1));
        String byDate = "Lao Tzu\nSiddhartha Gautama\nJesus of Nazareth\nOn Meditation\nJalal al-Din Rumi\n"
                + "Teresa of Avila\nRamana Maharshi\nAnandamayi Ma\nTenzin Gyatso\n";
        assertRows(activity, byDate);
        assertEquals("(full list sorted by date)", subtitle(activity));

        // Filtering after sorting keeps the date order, and sorting afterwards keeps the filter,
        // so the list keeps both settings.
        choose(activity, R.id.mnuFilter, 2);
        assertRows(activity, "Teresa of Avila\nAnandamayi Ma\n");
        choose(activity, R.id.mnuSort, 0);
        assertRows(activity, "Anandamayi Ma\nTeresa of Avila\n");
        assertEquals("(female teachers sorted by name)", subtitle(activity));
    }

    @Test
    public void allMenuShowsEveryRowAgain() throws Exception {
        Activity activity = launchApp();
        waitForRows(activity, ALL);
        // Religion item 4 is Taoism, which leaves only Lao Tzu. mnuAll opens no dialog, so it is
        // clicked directly and clears the filter while keeping the sort by name.
        choose(activity, R.id.mnuReligion, 4);
        waitForRows(activity, "Lao Tzu\n");
        shadowOf(activity).clickMenuItem(R.id.mnuAll);
        assertRows(activity, ALL);
        assertEquals("(full list sorted by name)", subtitle(activity));
    }
}
