/*
 * Streams a multipart HTTP upload to disk and returns the absolute paths of the saved files.
 * upload walks the parts in order. Each form field is read as JSON that sets the target directory,
 * either directly or through an album ID resolved by findParentDirectory, plus an optional
 * relative subfolder, and the next file part is written there. Files outside internal storage are
 * written through MicrosdUtil, and the call returns null if external storage authorization must be
 * requested first. readBody is a separate helper that joins the lines of a request body.
 */
package app.channel;

import android.text.TextUtils;

import app.core.AppCore;
import app.file.util.FileNameUtil;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.FileExtensions;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.date.DateFormatter;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.dao.impl.VideoDaoImpl;
import com.melvovan.odbc.model.FileBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

public class UploadHelper {

    /**
     * Returns the folder holding the first image (type 3) or the latest video (type 2) of the
     * album. It returns null for any other type, an empty album, or a media file that no longer
     * exists on disk.
     */
    private static String findParentDirectory(int type, String albumId) {
        String parent = null;
        switch (type) {
            case 3:
                ImageDao imageDao = new ImageDao(AppCore.getContext(), false);
                FileBase firstItem = imageDao.getFirstInBucket(albumId);
                if (firstItem != null) {
                    File imageFile = new File(firstItem.mPath);
                    if (imageFile.exists()) {
                        parent = imageFile.getParent();
                    }
                }
                break;
            case 2:
                VideoDaoImpl videoDao = new VideoDaoImpl(AppCore.getContext(), false);
                FileBase firstVideo = videoDao.getLatestVideoInFolder(albumId);
                if (firstVideo != null) {
                    File videoFile = new File(firstVideo.mPath);
                    if (videoFile.exists()) {
                        parent = videoFile.getParent();
                    }
                }
                break;
        }
        return parent;
    }

    /**
     * Lines are joined without separators, and reading stops at the first empty line or at end of
     * input, so a body "a\nb\n\nc" gives "ab".
     */
    public static String readBody(HttpServletRequest req) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = req.getReader();
        String str = null;
        while (!TextUtils.isEmpty(str = br.readLine())) {
            sb.append(str);
        }
        return sb.toString();

    }

    public static String[] upload(HttpServletRequest req, String rootDir, int type) throws FileUploadException, IOException {
        List<String> fileList = new ArrayList<>();
        // A request that is not multipart skips the loop and yields an empty array, not null.
        boolean isMultipart = ServletFileUpload.isMultipartContent(req);

        if (isMultipart) {
            ServletFileUpload upload = new ServletFileUpload();
            // A negative size max turns off the total request size limit in commons-fileupload.
            upload.setSizeMax(-1);
            FileItemIterator fileItem = upload.getItemIterator(req);
            String directory = null;
            String relativePath = null;
            // Part order matters: a form field must come before the file it describes, because
            // directory and relativePath are read when the file part arrives.
            while (fileItem.hasNext()) {
                FileItemStream item = fileItem.next();
                if (item.isFormField()) {
                    InputStream stream = item.openStream();
                    InputStreamReader reader = new InputStreamReader(stream, "utf-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuilder sb = new StringBuilder();
                    String s = null;
                    while ((s = bufferedReader.readLine()) != null) {
                        sb.append(s);
                    }

                    final String jsonStr = sb.toString();
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // relativePath is cleared before parsing, so a field that fails to parse
                        // leaves no subfolder from an earlier field.
                        relativePath = null;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.has("Directory")) {
                                directory = jsonObject.getString("Directory");
                            } else if (jsonObject.has("AlbumID")) {
                                directory = findParentDirectory(type, jsonObject.getString("AlbumID"));
                            }
                            relativePath = jsonObject.optString("RelativePath");
                        } catch (Exception e) {
                            directory = null;
                        }
                    }
                    Logger.log("uploadByStream :" + item.getFieldName() + ", " + sb.toString());
                    continue;
                }

                // With no directory, the file goes to rootDir and relativePath is not applied.
                if (TextUtils.isEmpty(directory)) {
                    directory = rootDir;
                } else {
                    // For a path outside internal storage on external storage (Lollipop and later)
                    // with no granted URI, authorization is requested. The whole call then returns
                    // null and drops the list of files already saved in this request.
                    if (!FileExtensions.isInternalStorage(directory)) {
                        if (MicrosdUtil.isSdkAtLeastLollipop() && MicrosdUtil.isOnExternalStorage(directory) && !MicrosdUtil.hasExternalUri()) {
                            MicrosdUtil.requestAuthorization(directory);
                            return null;
                        }
                    }

                    //若存在相对路径，需要处理“子文件夹”
                    if (!TextUtils.isEmpty(relativePath)) {
                        // The subfolder is built from directory and the split relativePath. The
                        // file goes there only if the folder exists or could be created; otherwise
                        // it stays in directory.
                        String childPath = FileExtensions.joinPath(directory, FileExtensions.splitPath(relativePath));
                        File childFolder = new File(childPath);
                        if (!childFolder.exists()) {
                            // Folders on external storage are created through MicrosdUtil with the
                            // app context, and plain mkdirs is used only for other locations.
                            if (MicrosdUtil.isSdkAtLeastLollipop() && MicrosdUtil.isOnExternalStorage(directory)) {
                                MicrosdUtil.mkdirsRecursive(AppCore.getContext(), childFolder);
                            } else {
                                //!! mkdirs, not mkdir!
                                childFolder.mkdirs();
                            }
                        }
                        if (childFolder.exists()) {
                            directory = childPath;
                        }
                    }
                }

                String fileName = item.getName();
                // A part with no name gets a timestamp name formatted as yyyyMMdd_HHmmss. A client
                // name that contains the path separator is reduced with
                // FileExtensions.getFileName.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "AirMore_upload_file_" + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
                } else if (fileName.contains(File.separator)) {
                    fileName = FileExtensions.getFileName(fileName);
                }

                File dirFile = new File(directory);
                File target = new File(dirFile, fileName);
                // An existing file is never overwritten; getUniqueFile picks a different target.
                if (target.exists()) {
                    target = FileNameUtil.getUniqueFile(target);
                }
                try {
                    InputStream is = item.openStream();
                    OutputStream output = null;
                    /*存储位置判断：内置SD卡 or 末端SD卡*/
                    if (FileExtensions.isInternalStorage(target.getAbsolutePath())) {
                        output = new FileOutputStream(target);
                    } else {
                        output = MicrosdUtil.getOutputStream(AppCore.getContext(), target);
                    }
                    // Copies in 10 KB chunks (10 * 1024 = 10240 bytes) until read returns -1 at
                    // end of stream.
                    byte[] buff = new byte[10 * 1024];
                    int len = is.read(buff);
                    while (len > 0) {
                        output.write(buff, 0, len);
                        len = is.read(buff);
                    }
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    Logger.logException(e, "uploadByStream Exception");
                    if (target.exists()) {
                        target.delete();
                    }
                    break;
                }

                // A path is recorded only after a successful write. Because directory is then
                // reset, a file part with no form field before it goes to rootDir.
                fileList.add(target.getAbsolutePath());
                Logger.log("uploadByStream saveFile : " + target.getAbsolutePath());
                //每个文件保存后重置目录信息
                directory = null;
                relativePath = null;
            }
        }
        return fileList.toArray(new String[fileList.size()]);
    }
}
