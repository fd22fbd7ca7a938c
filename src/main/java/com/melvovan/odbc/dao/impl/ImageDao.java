/*
 * Reads image rows from MediaStore into ImageModel objects and groups them into FolderModel
 * entries, one per bucket. The constructor calls selectStorage, which sets the internal or
 * external images URI; the queries here read it back as contentUri. queryFolders picks between two
 * strategies by SDK level. On Android 10 and above it counts rows per bucket in memory. Below that
 * it relies on a GROUP BY spliced into the selection. A static block widens the shared projection
 * with width and height on API 16 and above.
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

import com.pelnemex.common.StringUtils;
import app.file.util.NumberUtil;

import com.melvovan.odbc.model.FolderCounter;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDao extends BaseDao<ImageModel> {
    // 常量定义
    private static final Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    /**
     * Used only by the grouped folder queries; the "total" alias is read back by folderFromCursor
     * as the image count.
     */
    private static final String folderProjection[] = new String[]{
            MediaStore.Images.Media.DATA,
            "COUNT(_data) AS total ",
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    // Projection 实例
    private static String projection[] = new String[]{
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    // API 16 起追加宽高列
    static {
        // On API 16 and above the 12 base columns become 14, with "width" and "height" last;
        // fromCursor reads those two by name under the same check.
        if (Build.VERSION.SDK_INT >= 16) {
            int len = projection.length;
            String[] projectionNew = new String[len + 2];
            System.arraycopy(projection, 0, projectionNew, 0, len);
            projectionNew[len] = "width";
            projectionNew[len + 1] = "height";
            projection = projectionNew;
        }
    }

    /**
     * 构造函数。
     */
    public ImageDao(Context context, boolean isInternal) {
        super(context);
        // Sets the URI before any query, since every method here reads contentUri.
        selectStorage(isInternal);
    }

    /**
     * 将 Cursor 数据映射到对象的实例。
     */
    @Override
    public ImageModel fromCursor(Cursor cursor) {
        long modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
        long addedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

        ImageModel info = new ImageModel();
        info.mID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        info.mShowName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        info.mPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        try {
            // If the id is not a parseable integer, the exception is printed and mContentUri stays
            // unset rather than failing the whole row.
            info.mContentUri = ContentUris.withAppendedId(contentUri, Integer.valueOf(info.mID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

        int index = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        if (index > -1) {
            info.mType = cursor.getString(index);
        }
        info.mModifiedDate = modifiedDate;
        info.mAddedDate = addedDate;

        // A null path becomes "" because new File(null) throws; an empty path then yields a file
        // that does not exist.
        if (info.mPath == null) info.mPath = "";
        File file = new File(info.mPath);
        if (file.exists()) {
            info.bExist = true;
            info.bCanDelete = file.canWrite();
            // A missing or non-positive size from the provider falls back to the on-disk file
            // length.
            if (info.mSize <= 0) info.mSize = file.length();
        } else {
            info.bExist = false;
            info.bCanDelete = false;
        }

        if (StringUtils.isEmpty(info.mShowName)) {
            info.mShowName = StringUtils.getNameFromPath(info.mPath);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            String w = cursor.getString(cursor.getColumnIndexOrThrow("width"));
            String h = cursor.getString(cursor.getColumnIndexOrThrow("height"));
            // Width and height are read as strings and become 0 when not numeric, for example when
            // the column is null.
            info.mWidth = NumberUtil.isNumeric(w) ? Long.valueOf(w) : 0;
            info.mHeight = NumberUtil.isNumeric(h) ? Long.valueOf(h) : 0;
        }
        return info;
    }

    @Override
    public ContentValues toContentValues(ImageModel record) {
        return null;
    }

    /**
     * 将 Cursor 映射到文件夹实例。
     */
    private FolderModel folderFromCursor(Cursor cursor) {
        FolderModel aFolder = new FolderModel();

        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        if (StringUtils.isEmpty(path)) return null;

        // Strips the file name to get the folder: "/sdcard/DCIM/Camera/a.jpg" becomes
        // "/sdcard/DCIM/Camera". With no slash, pos is the full length and the path stays whole.
        int pos = path.lastIndexOf("/");
        if (pos < 0) pos = path.length();
        path = path.substring(0, pos);

        aFolder.mFolderId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        aFolder.mShowName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        // Comes from the COUNT alias in folderProjection, so this method expects a cursor from a
        // grouped query.
        aFolder.mCount = cursor.getInt(cursor.getColumnIndex("total"));
        aFolder.mPath = path;

        File file = new File(aFolder.mPath);
        if (file.exists()) {
            aFolder.bExist = true;
            aFolder.bCanDelete = file.canWrite();
        } else {
            aFolder.bExist = false;
            aFolder.bCanDelete = false;
        }

        if (StringUtils.isEmpty(aFolder.mShowName)) {
            aFolder.mShowName = StringUtils.getNameFromPath(aFolder.mPath);
        }
        return aFolder;
    }

    /**
     * 查询所有图片文件夹。
     */
    public List<FolderModel> queryFolders() {
        // Build.VERSION_CODES.Q is Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return queryFoldersModern();
        } else {
            return queryFoldersLegacy();
        }
    }

    /**
     * Query folders for Android 9 and below, grouped by bucket in the selection.
     */
    public List<FolderModel> queryFoldersLegacy() {
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        // The unbalanced parentheses close the WHERE condition early, so the text after it acts as
        // "GROUP BY (bucket_id)". Each row of the result is then one bucket, carrying a total
        // count.
        String sql = MediaStore.Images.Media.SIZE + ">-1) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;

        Cursor cursor = query2(contentUri, folderProjection, sql, null, orderBy);
        if (cursor == null) return null;

        List<FolderModel> list = new ArrayList<FolderModel>();
        if (cursor.moveToFirst()) {
            do {
                FolderModel folder = folderFromCursor(cursor);
                if (folder != null) {
                    list.add(folder);
                }
            } while (cursor.moveToNext());
        }

        // Rows whose DATA is empty are dropped by folderFromCursor returning null, so the list can
        // be shorter than the cursor.
        closeCursor(cursor);
        return list;
    }

    /**
     * Query folders for Android 10 and above by counting the image list per bucket.
     */
    public List<FolderModel> queryFoldersModern() {
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        // Unlike the legacy query's "> -1", this one skips zero-size rows, so empty files are not
        // counted.
        String sql = MediaStore.Images.Media.SIZE + ">0";

        Cursor cursor = query2(contentUri, null, sql, null, orderBy);
        if (cursor == null) return null;

        SparseArray<FolderCounter> counters = new SparseArray<FolderCounter>();
        while (cursor.moveToNext()) {
            // Rows arrive sorted by modification date, so the first row seen for a bucket creates
            // its counter. Later rows only increment it.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            FolderCounter counter = counters.get(id);
            if (counter == null) {
                // The folder path is rebuilt from RELATIVE_PATH because DATA is not used here. For
                // "DCIM/Camera/" the path is the external storage root plus "/DCIM/Camera".
                String relativePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH));
                if (relativePath == null) relativePath = "";
                String path = (new File(Environment.getExternalStorageDirectory(), relativePath)).getAbsolutePath();
                // The display name comes from the last segment of the relative path ("Camera" for
                // "DCIM/Camera/"), replacing the BUCKET_DISPLAY_NAME read above.
                name = (new File(relativePath)).getName();
                counter = new FolderCounter(String.valueOf(id), path, 0, name);
                counters.append(id, counter);
            }
            if (counter != null) {
                counter.increment();
            }
        }
        closeCursor(cursor);

        List<FolderModel> list = new ArrayList<FolderModel>();
        // SparseArray yields entries in ascending bucket-id order, not by date. Only count, id,
        // path and name are copied into each FolderModel.
        for (int i = 0; i < counters.size(); i++) {
            FolderCounter counter = counters.valueAt(i);
            FolderModel folder = new FolderModel();
            folder.mCount = counter.getCount();
            folder.mFolderId = counter.getFolderId();
            folder.mPath = counter.getPath();
            folder.mShowName = counter.getName();
            list.add(folder);
        }
        return list;
    }

    /**
     * 查询一个文件夹中的第一幅图像。
     */
    public ImageModel getFirstInBucket(String bucket) {
        if (StringUtils.isEmpty(bucket)) return null;
        // Sorting by modification date descending makes the "first" image the most recently
        // modified one in the bucket.
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        String sql = MediaStore.Images.Media.BUCKET_ID + " = ?";
        Cursor cursor = query2(contentUri, projection, sql, new String[]{bucket}, order);
        return readFirst(cursor);
    }

    /**
     * 查询指定的文件夹。
     */
    public FolderModel getFolderByBucketId(String folderId) {
        if (StringUtils.isEmpty(folderId)) return null;
        // Uses the same parenthesis splice as queryFoldersLegacy, with the bucket id bound as an
        // argument, so at most one grouped row is expected.
        String sql = MediaStore.Images.Media.BUCKET_ID + "=?) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = query2(contentUri, folderProjection, sql, new String[]{folderId}, order);
        if (cursor == null) return null;

        FolderModel folder = null;
        // The result is null when the bucket has no rows or when folderFromCursor rejects a row
        // with an empty path.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            folder = folderFromCursor(cursor);
        }

        closeCursor(cursor);
        return folder;
    }

    /**
     * 查询指定 Uri 的图片。
     */
    public ImageModel getByUri(Uri uri) {
        // The supplied URI replaces contentUri, so it can point at either storage volume.
        Cursor cursor = query2(uri, projection, null, null, null);
        return readFirst(cursor);
    }


    /**
     * 查询指定文件夹中所有的图片列表。
     */
    public List<ImageModel> listByBucket(String bucket) {
        if (StringUtils.isEmpty(bucket)) return null;
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        String sql = MediaStore.Images.Media.BUCKET_ID + " = ?";
        return queryList(null, sql, new String[]{bucket}, order);
    }

    /**
     * 使用分页的方法查询指定文件夹中的图片列表。
     *
     * @param offset 起始位移，从 0 开始。
     * @param limit  每页显示的数量。
     */
    public List<ImageModel> listByBucketPage(String bucketName, int offset, int limit) {
        if (StringUtils.isEmpty(bucketName)) return null;
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        // Paging is added only for a non-negative offset and positive limit by appending to the
        // sort clause. Offset 20 with limit 10 gives "date_modified desc limit 10 offset 20".
        // Otherwise the whole bucket is returned.
        if (offset >= 0 && limit > 0) {
            orderBy += " limit " + limit + " offset " + offset;
        }

        String sql = MediaStore.Images.Media.BUCKET_ID + " = ?";
        return queryList(null, sql, new String[]{bucketName}, orderBy);
    }

    /**
     * 选择存储位置。
     *
     * @param isInternal true: 使用内部存储；false：使用外部存储。
     */
    public void selectStorage(boolean isInternal) {
        // Can be called again after construction; later queries use the new URI.
        if (isInternal) {
            setContentUri(internalUri);
        } else {
            setContentUri(externalUri);
        }
    }
}
