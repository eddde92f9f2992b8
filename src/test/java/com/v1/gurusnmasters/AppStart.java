package com.v1.gurusnmasters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: launches the activity that the manifest's
 * launcher intent names, waits for the list, prints the subtitle and the rows, and writes a
 * screenshot. Run it as the README says; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Launches the launcher activity as Android would, through the package manager. */
    static Activity launchApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** Idles the main looper until the list shows the expected rows (any rows when it is null). */
    static ListView waitForRows(Activity activity, String expected) throws InterruptedException {
        ListView list = ((GuruListFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.guru_list)).getListView();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = list.getAdapter() == null ? "" : rows(list);
            if (expected == null ? !shown.isEmpty() : shown.equals(expected)) {
                break;
            }
            Thread.sleep(10);
        }
        return list;
    }

    /** The names of the rows the list shows, in order. */
    static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.append(row.getString(row.getColumnIndex("gname"))).append('\n');
        }
        return names.toString();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launchApp();
        ListView list = waitForRows(activity, null);
        System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
        System.out.print(rows(list));

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
