/*
 * Exposes the Guru table for reading through content URIs under the authority
 * com.v1.gurusnmasters.provider. query accepts either the whole-list URI or that URI followed by
 * an id, and reads through the shared DatabaseHandler. The other operations shown throw
 * UnsupportedOperationException.
 */
package com.v1.gurusnmasters.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class GuruProvider extends ContentProvider
{
    public static final String SCHEME = "content://";

    public static final String AUTHORITY = "com.v1.gurusnmasters.provider";

    public static final String GURUS = SCHEME + AUTHORITY + "/guru";

    public static final String GURU_BASE = GURUS + "/";

    public static final Uri URI_GURUS = Uri.parse(GURUS);

    /**
     * Nothing is opened here. The database is reached through DatabaseHandler.getInstance on the
     * first query.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder)
    {
        Cursor cursor;

        // The list URI must match exactly. On this path the caller's selection, arguments and sort
        // order go to the query unchanged.
        if (URI_GURUS.equals(uri)){
            SQLiteDatabase database =
                    DatabaseHandler.getInstance(getContext()).getReadableDatabase();

            cursor = database.query(Guru.TABLE_NAME, Guru.FIELDS, selection, selectionArgs,
                    null, null, sortOrder, null);
            cursor.setNotificationUri(getContext().getContentResolver(), URI_GURUS);
        } else if (uri.toString().startsWith(GURU_BASE)){
            long id = Long.parseLong(uri.getLastPathSegment());
            SQLiteDatabase database = DatabaseHandler.getInstance(getContext()).getReadableDatabase();

            cursor = database.query(Guru.TABLE_NAME, Guru.FIELDS, Guru.COL_ID + " IS ?",
                    new String[] { String.valueOf(id) }, null, null, null, null);
            // The single-row cursor also watches the list URI, so a change notified on URI_GURUS
            // reaches both kinds of cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), URI_GURUS);
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
