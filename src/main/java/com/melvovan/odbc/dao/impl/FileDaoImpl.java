/*
 * Queries MediaStore's files table by file category. Each FileCategory turns its extensions into a
 * LIKE selection on the path; BigFile uses a size threshold. listCategories runs one count query
 * per category and wraps the count in a FileCategoryModel. listFilesByCategory returns the
 * matching rows newest-modified first, each mapped by fromCursor into a FileModel that also
 * records what the disk says about the file. The storage volume is fixed when the object is built.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;
import com.pelnemex.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按文件类别（文档、压缩包、安装包、大文件等）查询媒体库中的文件
 */
public class FileDaoImpl extends BaseDao<FileModel> {
    private static final Uri externalUri = MediaStore.Files.getContentUri("external");
    private static final Uri internalUri = MediaStore.Files.getContentUri("internal");
    /**
     * 10 × 1024 × 1024 = 10485760 bytes; BigFile matches files strictly larger than this.
     */
    private static final long BIG_FILE_SIZE = 10 * 1024 * 1024;

    public enum FileCategory {
        Doc(".doc", ".docx"),
        Ppt(".ppt", ".pptx"),
        Xls(".xls", ".xlsx"),
        Txt(".txt"),
        Epub(".epub"),
        Pdf(".pdf"),
        Zip(".zip", ".rar", ".7z", ".gz"),
        Apk(".apk"),
        BigFile();

        private final String[] extensions;

        FileCategory(String... extensions) {
            this.extensions = extensions;
        }

        /**
         * Doc gives "(_data LIKE '%.doc' OR _data LIKE '%.docx')"; the match is on the end of the
         * path, so '%.doc' alone would not catch ".docx".
         */
        String selection() {
            if (extensions.length == 0) {
                // BigFile, having no extensions, gives "_size > 10485760".
                return MediaStore.Files.FileColumns.SIZE + " > " + BIG_FILE_SIZE;
            }
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < extensions.length; i++) {
                if (i > 0) sb.append(" OR ");
                sb.append(MediaStore.Files.FileColumns.DATA).append(" LIKE '%").append(extensions[i]).append("'");
            }
            return sb.append(")").toString();
        }
    }

    public FileDaoImpl(Context context, boolean isInternal) {
        super(context);
        setContentUri(isInternal ? internalUri : externalUri);
    }

    public List<FileCategoryModel> listCategories(FileCategory[] categories) {
        List<FileCategoryModel> list = new ArrayList<>();
        // A null array gives an empty list, not null.
        if (categories == null) return list;
        for (FileCategory category : categories) {
            FileCategoryModel model = new FileCategoryModel();
            model.mFileCategory = category;
            // BigFile gives id "bigfile" (default locale) and name "BIGFILE" (US locale).
            model.mCategoryId = category.name().toLowerCase(Locale.getDefault());
            model.mShowName = category.name().toUpperCase(Locale.US);
            Cursor cursor = query2(contentUri, new String[]{MediaStore.Files.FileColumns._ID}, category.selection(), null, null);
            // A failed query leaves mCount unset but still adds the model, so the list keeps one
            // entry per category passed in.
            if (cursor != null) {
                model.mCount = cursor.getCount();
                closeCursor(cursor);
            }
            list.add(model);
        }
        return list;
    }

    public List<FileModel> listFilesByCategory(FileCategory category) {
        // Unlike listCategories, a null argument here gives null.
        if (category == null) return null;
        return queryList(null, category.selection(), null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
    }

    public FileModel queryFileByUri(Uri uri) {
        return readFirst(query2(uri, null, null, null, null));
    }

    @Override
    public FileModel fromCursor(Cursor cursor) {
        FileModel model = new FileModel();
        model.mID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        model.mPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
        if (model.mPath == null) model.mPath = "";
        int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        // DISPLAY_NAME is optional; without it, or when it is empty, the name comes from the path.
        if (index > -1) model.mShowName = cursor.getString(index);
        if (StringUtils.isEmpty(model.mShowName)) model.mShowName = StringUtils.getNameFromPath(model.mPath);
        model.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
        model.mAddedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
        model.mModifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if (index > -1) model.mType = cursor.getString(index);
        try {
            // The id string is appended to the storage uri as a path segment.
            model.mContentUri = Uri.withAppendedPath(contentUri, model.mID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Takes the text after the last dot without the dot, so "a.tar.gz" gives "gz"; a name with
        // no dot leaves mExt unset.
        int dot = model.mShowName == null ? -1 : model.mShowName.lastIndexOf(".");
        if (dot > -1) model.mExt = model.mShowName.substring(dot + 1);

        File file = new File(model.mPath);
        model.bExist = file.exists();
        // A file can only count as deletable if it exists; an existing one reporting size 0 or
        // less gets its on-disk length.
        model.bCanDelete = model.bExist && file.canWrite();
        model.bDirectory = file.isDirectory();
        if (model.bExist && model.mSize <= 0) model.mSize = file.length();
        return model;
    }

    @Override
    public ContentValues toContentValues(FileModel model) {
        return null;
    }
}
