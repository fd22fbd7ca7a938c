/*
 * Reads audio rows from MediaStore on internal or external storage and maps each row to an
 * AudioModel. The storage is chosen in the constructor and can be switched later with
 * selectStorage, which sets the contentUri that every query here reads. Counting, paged listing by
 * modified or added date, and lookup by path or by content uri go through the inherited query2,
 * queryList and readFirst helpers. fromCursor also checks the file on disk, filling in existence,
 * deletability and a missing size.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvovan.odbc.model.AudioModel;
import com.pelnemex.common.StringUtils;

import java.io.File;
import java.util.List;

public class AudioDao extends BaseDao<AudioModel> {
    private static final Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

    public AudioDao(Context context, boolean isInternal) {
        super(context);
        // Every later query reads the contentUri set here, so calling selectStorage again changes
        // what all of them return.
        selectStorage(isInternal);
    }

    public int getAudioCount() {
        // Only _ID is requested, which is enough to count rows; a null cursor counts as 0.
        Cursor cursor = query2(contentUri, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
        if (cursor == null) return 0;
        int count = cursor.getCount();
        closeCursor(cursor);
        return count;
    }

    public List<AudioModel> listAudios(int from, int count) {
        // Newest-modified first; listAudios(20, 10) appends " limit 10 offset 20" to
        // "date_modified desc".
        return queryList(null, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc" + limit(from, count));
    }

    public List<AudioModel> listRecentAudios(int from, int count) {
        // Same paging, ordered by when the file was added.
        return queryList(null, null, null, MediaStore.Audio.Media.DATE_ADDED + " desc" + limit(from, count));
    }

    public AudioModel queryAudioByPath(String path) {
        // The path is bound as an argument and must match exactly.
        return readFirst(query2(contentUri, null, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null));
    }

    public AudioModel queryAudioByUri(Uri uri) {
        return readFirst(query2(uri, null, null, null, null));
    }

    private static String limit(int from, int count) {
        // A negative from or a count of 0 or less drops paging, so listAudios(0, 0) returns all
        // rows.
        return (from >= 0 && count > 0) ? " limit " + count + " offset " + from : "";
    }

    @Override
    public AudioModel fromCursor(Cursor cursor) {
        AudioModel model = new AudioModel();
        model.mID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        model.mShowName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        model.mPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // A null DATA becomes an empty string so the name fallback and new File below get a
        // string.
        if (model.mPath == null) model.mPath = "";
        if (StringUtils.isEmpty(model.mShowName)) model.mShowName = StringUtils.getNameFromPath(model.mPath);
        try {
            // If mID does not parse as a number the trace is printed and mContentUri stays unset.
            model.mContentUri = ContentUris.withAppendedId(contentUri, Long.valueOf(model.mID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        model.mDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        model.mAddedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
        model.mModifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        model.mAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        model.mAlbumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        model.mArtistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
        model.mArtistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        // MIME_TYPE is optional: getColumnIndex gives -1 when it is missing, whereas the
        // getColumnIndexOrThrow calls above throw IllegalArgumentException.
        int index = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
        if (index > -1) model.mType = cursor.getString(index);

        File file = new File(model.mPath);
        // A file missing on disk is marked neither present nor deletable; an existing one
        // reporting size 0 or less gets its on-disk length.
        if (file.exists()) {
            model.bExist = true;
            model.bCanDelete = file.canWrite();
            if (model.mSize <= 0) model.mSize = file.length();
        } else {
            model.bExist = false;
            model.bCanDelete = false;
        }
        return model;
    }

    @Override
    public ContentValues toContentValues(AudioModel model) {
        return null;
    }

    public void selectStorage(boolean isInternal) {
        setContentUri(isInternal ? internalUri : externalUri);
    }
}
