/*
 * Robolectric tests of the detail screen. Most tests start the app with AppStart.launchApp and
 * wait until the list shows GuruListActivityTest.ALL. They then tap a row by its position in that
 * string and build the detail activity from the intent the tap started. Each test then reads the
 * name, date, text, tradition, locality and pictures back from the detail views. One test calls
 * the private ageRange by reflection. Another inserts its own row through DatabaseHandler and
 * deletes it again in a finally block.
 */
package com.v1.gurusnmasters;

import static com.v1.gurusnmasters.AppStart.launchApp;
import static com.v1.gurusnmasters.AppStart.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.v1.gurusnmasters.database.DatabaseHandler;
import com.v1.gurusnmasters.database.Guru;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GuruDetailTest {

    /** Records what the Up button hands to navigateUpTo, which Robolectric does not carry out. */
    public static class UpRecorder extends GuruDetailActivity {
        /**
         * Holds the intent last passed to navigateUpTo; it stays null until Up is pressed.
         */
        Intent up;

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            up = upIntent;
            // Calling super keeps the activity's own handling and return value, so the recorder
            // only observes and changes nothing.
            return super.navigateUpTo(upIntent);
        }
    }

    /**
     * Row is a position in GuruListActivityTest.ALL; for example, 6 is the seventh name,
     * "Siddhartha Gautama".
     */
    static Activity openDetail(int row) throws Exception {
        return openDetail(row, GuruDetailActivity.class);
    }

    /** Taps a row of the list and starts the detail activity that the tap asks for. */
    static Activity openDetail(int row, Class<? extends GuruDetailActivity> as) throws Exception {
        Activity list = launchApp();
        // Waiting for the full sorted list, not just any rows, is what makes a position name a
        // fixed row; a half-loaded or differently sorted list would send the tap to another row.
        shadowOf(waitForRows(list, GuruListActivityTest.ALL)).performItemClick(row);
        // Robolectric records the started intent instead of launching it, so the activity is built
        // by hand from that same intent at the end, with its extras kept.
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Checks the phone path, where a tap starts a separate activity rather than filling a pane
        // beside the list.
        assertEquals(GuruDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(as, detail).setup().get();
    }

    /**
     * A null drawable makes this throw, so it returns null only for a BitmapDrawable that holds no
     * bitmap; the missing-file test reads getDrawable directly instead.
     */
    static Bitmap picture(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Drops spans and colour; tests that check underline or links read the TextView themselves.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARowShowsThatGuru() throws Exception {
        Activity detail = openDetail(6);
        TextView name = detail.findViewById(R.id.txtName);
        assertEquals("Siddhartha Gautama", text(detail, R.id.txtName));
        assertEquals(GuruDetailFragment.blueColour, name.getCurrentTextColor());
        // Only the first character is checked, so it shows that an UnderlineSpan covers the start
        // of the name, not how far it reaches.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 1, UnderlineSpan.class).length);
        assertEquals("563 BC - 483 BC", text(detail, R.id.txtDate));
        assertTrue(text(detail, R.id.txtBio).startsWith("Prince of the Shakya clan who left palace life to seek an end to suffering, after"));
        assertEquals("Tradition: Buddhism", text(detail, R.id.txtReligion));
        assertEquals("Locality: India", text(detail, R.id.txtLocality));
        // The expected width is 96 integer-divided by SampleSize, so the assertion follows any
        // change to that constant; with a SampleSize of 2 it would expect 48.
        assertEquals(96 / GuruDetailFragment.SampleSize, picture(detail, R.id.imgGuru).getWidth());
        assertNotNull(picture(detail, R.id.imgGurustar));
    }

    @Test
    public void anArticleShowsItsHtmlWithLinks() throws Exception {
        // Position 4 is the one article in ALL: a black name, a bio whose HTML keeps its links, no
        // photo bitmap and an empty tradition line.
        Activity detail = openDetail(4);
        TextView name = detail.findViewById(R.id.txtName);
        assertEquals("On Meditation", text(detail, R.id.txtName));
        assertEquals(GuruDetailFragment.blackColour, name.getCurrentTextColor());
        TextView bio = detail.findViewById(R.id.txtBio);
        assertTrue(bio.getText().toString().contains("Every tradition in this list teaches"));
        assertEquals("https://en.wikipedia.org/wiki/Meditation", bio.getUrls()[0].getURL());
        assertNull(picture(detail, R.id.imgGuru));
        assertEquals("", text(detail, R.id.txtReligion));
    }

    @Test
    public void tappingTheNameOrPhotoOpensTheWebPage() throws Exception {
        Activity detail = openDetail(3);
        detail.findViewById(R.id.txtName).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the photo click
        // sees only the photo's intent and not the name's.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Laozi", web.getDataString());
        detail.findViewById(R.id.imgGuru).performClick();
        assertEquals("https://en.wikipedia.org/wiki/Laozi", shadowOf(detail).getNextStartedActivity().getDataString());

        Activity article = openDetail(4);
        article.findViewById(R.id.txtName).performClick();
        // Each activity has its own shadow, so null here means the article's name click started
        // nothing.
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void upGoesBackToTheList() throws Exception {
        // Building the subclass lets the test see the Up intent; clickMenuItem returns true only
        // when the home item was handled.
        UpRecorder detail = (UpRecorder) openDetail(0, UpRecorder.class);
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(GuruListActivity.class.getName(), detail.up.getComponent().getClassName());
    }

    @Test
    public void dateLineCoversEachKindOfLife() throws Exception {
        // ageRange is private, so it is fetched by reflection with its three String parameters and
        // made accessible before it is invoked.
        Method ageRange = GuruDetailFragment.class.getDeclaredMethod("ageRange", String.class, String.class, String.class);
        ageRange.setAccessible(true);
        GuruDetailFragment fragment = new GuruDetailFragment();
        // These cases trace the date rules. An alive flag of "Y" gives "Born:". A died value of
        // "0" on a dead teacher gives "c. ~" and the birth year. A birth value that is not a
        // number falls back to 5000 BC. A negative birth year is shown as BC, with the death year
        // marked AD.
        assertEquals("Born: 1935 (alive)", ageRange.invoke(fragment, "1935", "0", "Y"));
        assertEquals("c. ~1200", ageRange.invoke(fragment, "1200", "0", "N"));
        assertEquals("c. ~5000 BC", ageRange.invoke(fragment, "unknown", "0", "N"));
        assertEquals("4 BC - 30 AD", ageRange.invoke(fragment, "-4", "30", "N"));
        assertEquals("1207 - 1273", ageRange.invoke(fragment, "1207", "1273", "N"));
    }

    @Test
    public void aMissingPictureLeavesThePhotoEmpty() throws Exception {
        // The launched list activity supplies the Context for the database handler and for the
        // detail intent.
        Activity list = launchApp();
        Guru guru = new Guru();
        guru.gname = "Nobody";
        guru.alive = "N";
        guru.born = "1900";
        guru.died = "1950";
        guru.goldstar = "N";
        guru.religion = "Hinduism";
        guru.picture = "missing.png";
        SQLiteDatabase db = DatabaseHandler.getInstance(list).getWritableDatabase();
        // insert returns the new row's id, and that id is passed as ARG_ITEM_ID so the detail
        // activity shows exactly this row.
        long id = db.insert(Guru.TABLE_NAME, null, guru.getContent());
        try {
            Activity detail = Robolectric.buildActivity(GuruDetailActivity.class,
                    new Intent(list, GuruDetailActivity.class).putExtra(GuruDetailFragment.ARG_ITEM_ID, id)).setup().get();
            assertEquals("1900 - 1950", text(detail, R.id.txtDate));
            assertEquals("Tradition: Hinduism", text(detail, R.id.txtReligion));
            assertNull(((ImageView) detail.findViewById(R.id.imgGuru)).getDrawable());
        } finally {
            // The row is deleted even when an assertion fails, so the table goes back to its nine
            // loaded rows.
            db.delete(Guru.TABLE_NAME, "_id=?", new String[] {String.valueOf(id)});
        }
    }
}
