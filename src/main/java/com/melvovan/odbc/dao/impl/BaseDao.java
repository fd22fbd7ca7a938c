/*
 * Gives subclasses shared ContentResolver access for one model type. A subclass sets contentUri
 * and supplies fromCursor and toContentValues. Reads run through query2 and then cursorToList or
 * readFirst, which call back into fromCursor for each row. insert2 turns a model into
 * ContentValues and inserts it at contentUri.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
    protected Context context;
    /**
     * Used by queryList and insert2. It stays null until setContentUri runs, so subclasses set it
     * in their constructors.
     */
    protected Uri contentUri;

    public BaseDao(Context context) {
        this.context = context;
    }

    public void setContentUri(Uri uri) {
        contentUri = uri;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps only the first row and closes the cursor in every case. It returns null for a null or
     * empty cursor, or when fromCursor throws, because the exception is only printed.
     */
    public T readFirst(Cursor cursor) {
        T model = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                model = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return model;
    }

    public Cursor query2(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver cr = context.getContentResolver();
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public List<T> queryList(String[] projection, String selection, String[] selectionArgs, String sortBy) {
        Cursor cursor = query2(contentUri, projection, selection, selectionArgs, sortBy);
        // A null cursor yields null rather than an empty list, so a failed query can be told apart
        // from one with no rows.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        List<T> list = cursorToList(cursor);
        closeCursor(cursor);
        return list;
    }

    public List<T> queryAllSorted(String sortBy) {
        return queryList(null, null, null, sortBy);
    }

    public abstract T fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues(T t);

    /**
     * Drops rows for which fromCursor returns null, and leaves the cursor open for the caller to
     * close.
     */
    public List<T> cursorToList(Cursor cursor) {
        if (cursor == null) return null;

        List<T> list = new ArrayList<T>();
        if (cursor.moveToFirst()) {
            do {
                T t = fromCursor(cursor);
                if (t != null) list.add(t);
            } while (cursor.moveToNext());
        }
        return list;
    }

    public Uri insert2(T t) throws SQLException {
        if (t == null) return null;
        ContentValues cv = toContentValues(t);
        if (cv == null) return null;

        ContentResolver cr = context.getContentResolver();
        return cr.insert(contentUri, cv);
    }

}
