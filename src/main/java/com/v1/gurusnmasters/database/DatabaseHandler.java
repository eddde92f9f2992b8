/*
 * Opens the SQLite database "guruList" through one shared helper. The helper creates the Guru,
 * Religion and Locality tables from the statements Guru holds, and looks up single Guru rows by
 * id. getInstance builds the helper on its first call and returns that same object afterwards;
 * GuruProvider reads through it.
 */
package com.v1.gurusnmasters.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper
{
    private final Context context;

    private static DatabaseHandler singleton;

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "guruList";

    /**
     * The first caller's context builds the helper. Later calls ignore their context and get back
     * the same instance.
     */
    public static DatabaseHandler getInstance(Context context)
    {
        if (singleton == null) {
            singleton = new DatabaseHandler(context);
        }
        return singleton;
    }

    public DatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the application context is kept, so the helper does not hold on to whichever
        // component first created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(Guru.CREATE_TABLE);
        db.execSQL(Guru.CREATE_RELIGION_TABLE);
        db.execSQL(Guru.CREATE_LOCALITIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops all three tables before recreating them, so stored rows are
        // lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS "+Guru.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+Guru.RELIGION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+Guru.LOCALITIES_TABLE);
        onCreate(db);
    }

    public synchronized Guru getGuru(long id)
    {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(Guru.TABLE_NAME, Guru.FIELDS, Guru.COL_ID + " IS ?", new String[] { String.valueOf(id) }, null, null, null, null);

        // Returns null when no row has an _id equal to id. The cursor is closed on every path that
        // has one.
        if ((cursor != null) && (!cursor.isAfterLast()))
        {
            Guru guru = null;
            if (cursor.moveToFirst())
            {
                guru = new Guru(cursor);
            }
            cursor.close();
            return guru;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return null;
    }

}
