/*
 * Queries GuruProvider through the application's ContentResolver after creating GuruListActivity,
 * whose start-up load fills the Guru table. The test checks the all-rows URI with and without a
 * selection and sort order. It also checks the single-row URI built from an id and the error for a
 * path the provider does not know.
 */
package com.v1.gurusnmasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.v1.gurusnmasters.database.Guru;
import com.v1.gurusnmasters.database.GuruProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuruProviderTest {

    /**
     * Walks the cursor from its current position, builds a Guru per row and closes the cursor, so
     * callers must not use the cursor afterwards.
     */
    static String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(new Guru(cursor).gname).append('\n');
        }
        cursor.close();
        return names.toString();
    }

    @Test
    public void queriesAllRowsOneRowAndRefusesOtherUris() {
        Robolectric.buildActivity(GuruListActivity.class).create();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(9, resolver.query(GuruProvider.URI_GURUS, null, null, null, null).getCount());
        // The parsed GURUS string reaches the same rows as URI_GURUS, and "born ASC" puts Teresa
        // of Avila before Anandamayi Ma.
        assertEquals("Teresa of Avila\nAnandamayi Ma\n", names(resolver.query(Uri.parse(GuruProvider.GURUS),
                null, "gender=?", new String[] {"F"}, "born ASC")));

        Cursor lao = resolver.query(GuruProvider.URI_GURUS, null, "gname=?", new String[] {"Lao Tzu"}, null);
        lao.moveToFirst();
        long id = new Guru(lao).id;
        lao.close();
        // The selection would match no row, yet Lao Tzu still comes back, so on the single-row URI
        // the id alone picks the row.
        assertEquals("Lao Tzu\n", names(resolver.query(Uri.parse(GuruProvider.GURU_BASE + id), null,
                "gname=?", new String[] {"Nobody"}, null)));

        // A path the provider does not match makes query throw UnsupportedOperationException
        // instead of returning an empty cursor.
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(
                Uri.parse("content://" + GuruProvider.AUTHORITY + "/religion"), null, null, null, null));
    }
}
