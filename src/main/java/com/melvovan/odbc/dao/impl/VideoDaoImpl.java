/*
 * Reads video entries and per-folder summaries from the Android media store into VideoModel and
 * FolderModel objects. The constructor picks internal or external video storage; queries then run
 * against that storage, and fromCursor builds each item's content uri under it. Video rows are
 * mapped by fromCursor, which also checks the file on disk for existence, writability and size.
 * Folder lists come either from a grouped query mapped through folderFromCursor or, from Android
 * Q, from counting rows per bucket in memory.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.melvovan.odbc.model.FolderCounter;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.VideoModel;

import app.file.util.NumberUtil;
import com.pelnemex.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDaoImpl extends BaseDao<VideoModel> {
    private static final Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    /**
     * Columns for video queries; the static block below appends width and height, so on JELLY_BEAN
     * and later it holds ten names instead of eight.
     */
    private static String[] projection = new String[]{
            MediaStore.Video.Media.DATA, // 视频路径一定要有
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATE_ADDED,
    };
    /**
     * Columns for the grouped folder query; total is the row count per group and is read back by
     * folderFromCursor.
     */
    private static final String[] folderProjection = new String[]{
            MediaStore.Video.Media.DATA, // 视频路径一定要有
            "COUNT(" + MediaStore.Video.Media.DATA + ") AS total ",
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    };

    static {
        // 宽高列从 JELLY_BEAN 起可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // fromCursor reads WIDTH and HEIGHT under the same version check, so the two
            // conditions must stay in step or getColumnIndexOrThrow will throw.
            int count = projection.length;
            String[] newProjection = new String[count + 2];
            System.arraycopy(projection, 0, newProjection, 0, count);
            newProjection[count] = MediaStore.Video.Media.WIDTH;
            newProjection[count + 1] = MediaStore.Video.Media.HEIGHT;
            projection = newProjection;
        }
    }

    public VideoDaoImpl(Context context, boolean isInternal) {
        super(context);

        selectStorage(isInternal);
    }

    /**
     * Turns one grouped row into a folder, or returns null when the row has no path so the caller
     * skips it. The folder path is the row's file path cut at the last slash, e.g.
     * /sdcard/DCIM/a.mp4 becomes /sdcard/DCIM; a path with no slash is kept whole.
     */
    private FolderModel folderFromCursor(Cursor cursor) {
        FolderModel folderModel = new FolderModel();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        //取目录路径
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash < 0) {
            lastSlash = path.length();
        }
        path = path.substring(0, lastSlash);

        folderModel.mFolderId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        folderModel.mShowName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        folderModel.mCount = cursor.getInt(cursor.getColumnIndex("total"));
        folderModel.mPath = path;
        File f = new File(folderModel.mPath);
        if (f.exists()) {
            folderModel.bExist = true;
            folderModel.bCanDelete = f.canWrite();
        } else {
            folderModel.bExist = false;
            folderModel.bCanDelete = false;
        }
        // Falls back to the last path segment when the media store gives no bucket name.
        if (StringUtils.isEmpty(folderModel.mShowName)) {
            folderModel.mShowName = StringUtils.getNameFromPath(folderModel.mPath);
        }
        return folderModel;
    }

    /**
     * Maps one video row; the cursor must carry the columns in projection, since most are looked
     * up with getColumnIndexOrThrow.
     */
    @Override
    public VideoModel fromCursor(Cursor cursor) {
        VideoModel videoModel = new VideoModel();

        videoModel.mID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        videoModel.mShowName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        videoModel.mPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        // The row id is parsed as an int to build the item's content uri under the current
        // storage; if parsing fails the error is printed, mContentUri stays unset and the other
        // fields are still filled.
        try {
            videoModel.mContentUri = ContentUris.withAppendedId(contentUri, Integer.valueOf(videoModel.mID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoModel.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        videoModel.mModifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
        videoModel.mAddedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        videoModel.mDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        // MIME_TYPE is optional here: when the column is absent mType keeps its default.
        int idx = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        if (idx > -1) {
            videoModel.mType = cursor.getString(idx);
        }
        // A null path becomes empty so the File check below can run.
        String path = videoModel.mPath;
        if (null == path) {
            path = "";
        }
        videoModel.mPath = path;
        File f = new File(videoModel.mPath);
        if (f.exists()) {
            videoModel.bExist = true;
            videoModel.bCanDelete = f.canWrite();
            // A size of zero or less from the media store is replaced by the file's length on
            // disk.
            if (videoModel.mSize <= 0) {
                videoModel.mSize = f.length();
            }
        } else {
            videoModel.bExist = false;
            videoModel.bCanDelete = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
            String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
            // Width and height are read as strings; a numeric value such as 1920 is parsed,
            // anything else gives 0.
            videoModel.mWidth = NumberUtil.isNumeric(width) ? Long.valueOf(width) : 0;
            videoModel.mHeight = NumberUtil.isNumeric(height) ? Long.valueOf(height) : 0;
        }

        return videoModel;
    }

    @Override
    public ContentValues toContentValues(VideoModel t) {
        return null;
    }

    /**
     * From Android Q folders are built by counting rows per bucket; earlier versions use one
     * grouped query.
     */
    public List<FolderModel> getFolderList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return queryFoldersByBucket();
        } else {
            return queryFoldersGrouped();
        }
    }

    /**
     * Returns null when the query throws or yields no cursor; otherwise the folders,
     * newest-modified first.
     */
    public List<FolderModel> queryFoldersGrouped() {
        Cursor cursor = null;
        try {
            // The selection closes the parenthesis the provider puts around it and adds GROUP BY
            // bucket id, so each row stands for one folder with its video count in total; SIZE>-1
            // keeps every row that has a size.
            cursor = query2(contentUri, folderProjection, MediaStore.Video.Media.SIZE + ">-1) GROUP BY (" + MediaStore.Video.Media.BUCKET_ID, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }
        List<FolderModel> dataList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FolderModel folderModel = folderFromCursor(cursor);
                if (folderModel != null) {
                    dataList.add(folderModel);
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return dataList;
    }

    /**
     * Reads every video with a positive size and counts them per bucket id. Folders built here
     * leave bExist and bCanDelete at their defaults.
     */
    public List<FolderModel> queryFoldersByBucket() {
        Cursor cur = query2(contentUri,
                null,
                MediaStore.Video.Media.SIZE + ">0",
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");

        if (cur == null) {
            return null;
        }

        SparseArray<FolderCounter> folderCounters = new SparseArray<>();

        while (cur.moveToNext()) {
            int bucketId = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
            String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            FolderCounter folderCounter = folderCounters.get(bucketId);
            // Folder details are read only from the first row seen for a bucket; later rows only
            // raise its count.
            if (folderCounter == null) {
                String relativePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH));
                if (relativePath == null) {
                    relativePath = "";
                }
                // The folder path joins the external storage root with RELATIVE_PATH, and the name
                // is its last segment, e.g. DCIM/Camera/ gives Camera.
                String p = new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
                String name = new File(relativePath).getName();
                folderCounter = new FolderCounter(String.valueOf(bucketId), p, 0, name);
                folderCounters.append(bucketId, folderCounter);
            }
            if (folderCounter != null) {
                folderCounter.increment();
            }
        }
        closeCursor(cur);

        List<FolderModel> results = new ArrayList<>();

        // SparseArray keeps keys sorted, so folders come out in ascending bucket id order, not by
        // date.
        for (int i = 0; i < folderCounters.size(); i++) {
            FolderCounter folderCounter = folderCounters.valueAt(i);
            FolderModel folderModel = new FolderModel();
            folderModel.mCount = folderCounter.getCount();
            folderModel.mFolderId = folderCounter.getFolderId();
            folderModel.mPath = folderCounter.getPath();
            folderModel.mShowName = folderCounter.getName();
            results.add(folderModel);
        }

        return results;
    }

    public List<VideoModel> getAllVideos() {
        return queryAllSorted(MediaStore.Video.Media.DATE_MODIFIED + " desc");
    }

    /**
     * Returns null for an empty id; otherwise the most recently modified video in that bucket.
     */
    public VideoModel getLatestVideoInFolder(String folderId) {
        if (StringUtils.isEmpty(folderId)) {
            return null;
        }
        return readFirst(
                query2(contentUri,
                        projection,
                        MediaStore.Video.Media.BUCKET_ID + " = ?",
                        new String[]{folderId},
                        MediaStore.Video.Media.DATE_MODIFIED + " desc")
        );
    }

    public List<VideoModel> getVideosInFolderPaged(String folderId, int offset, int limit) {
        if (StringUtils.isEmpty(folderId)) {
            return null;
        }
        String order;
        // A negative offset or a limit of zero or less returns the whole folder; otherwise limit
        // and offset are appended to the sort order, e.g. offset 20 and limit 10 give the 21st to
        // 30th newest videos.
        if (offset < 0 || limit <= 0) {
            order = MediaStore.Video.Media.DATE_MODIFIED + " desc";
        } else {
            order = MediaStore.Video.Media.DATE_MODIFIED + " desc" + " limit " + limit + " offset " + offset;
        }
        return queryList(null,
                MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{folderId},
                order);
    }

    /**
     * Reads the first row at the given uri with the full video projection.
     */
    public VideoModel getVideoByUri(Uri uri) {
        return readFirst(
                query2(uri,
                        projection,
                        null,
                        null,
                        null)
        );
    }

    /**
     * Switches the uri used by later queries and by fromCursor when it builds content uris.
     */
    public void selectStorage(boolean isInternal) {
        if (isInternal) {
            setContentUri(internalUri);
        } else {
            setContentUri(externalUri);
        }
    }
}
