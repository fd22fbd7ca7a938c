/*
 * Serves HTTP requests from a remote client that manages a phone's media, files and apps. Most
 * handlers read a JSON body via UploadHelper.readBody, call a MediaJsonBuilder, DeviceUtils or
 * MicrosdUtil helper, and write the JSON or plain-text result through FileResponder. Uploads go
 * through listMediaFiles: it saves the files, suspends the request with a Jetty continuation while
 * the media scanner indexes them, and writes the collected results when the request is dispatched
 * again with a "results" attribute. Upload, scan and delete share int type codes: -1 for generic
 * files, 1 for audio, 2 for video and 3 for images. A failed write on removable storage without a
 * granted URI starts an authorization request and gets an unauthorized reply. Downloads,
 * thumbnails, app icons, APK backups and SMB streams are all routed from serveFile by path info
 * and query parameters.
 */
package app.channel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnemex.common.PackageUtils;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.encode.EncodeUtil;
import com.pelnemex.common.storage.FileExtensions;
import com.pelnemex.common.storage.MediaUtil;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.storage.MimeTypeUtil;
import com.pelnemex.common.date.DateFormatter;
import com.melvovan.odbc.dao.impl.AudioDao;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.dao.impl.VideoDaoImpl;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileModel;
import com.melvovan.odbc.model.ImageModel;
import com.melvovan.odbc.model.VideoModel;

import app.connect.CallbackHub;
import app.contact.json.MediaJsonBuilder;
import app.core.AppCore;
import app.device.info.DeviceUtils;
import app.util.FileZip;
import app.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaHandler {

    /**
     * 获取手机铃声信息
     *
     * @param req
     * @param resp
     */
    public static void getRingtoneList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Reads a JSON body with integer Start and Limit for paging and writes the recent-audio
        // list. A missing or non-integer key raises JSONException, which is only logged, so the
        // client then gets no body.
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            int start = json.getInt("Start");
            int limit = json.getInt("Limit");

            FileResponder.writeText(resp, MediaJsonBuilder.getRecentAudios(start, limit));
        } catch (JSONException e) {
            Logger.error(e, "RingtoneGetList ex");
        }
    }

    /**
     * 上传铃声文件
     *
     * @param req
     * @param resp
     */
    public static void listRingtoneFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Saves uploaded files into the ringtone directory. Once the media scanner has indexed
        // them, the reply holds their audio records (type 1).
        listMediaFiles(req, resp, StorageUtil.ringDir, 1);
    }

    /**
     * 设置手机铃声
     *
     * @param req
     * @param resp
     */
    public static void setRingtone(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;
        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            // ID is passed to DeviceUtils.setRingtone with the fixed first argument 1, and its
            // return value is sent back as text through string concatenation.
            int id = json.getInt("ID");

            String respData = DeviceUtils.setRingtone(1, id) + "";
            FileResponder.writeText(resp, respData);
        } catch (JSONException e) {
            Logger.error(e, "RingtoneSet ex");
        }
    }

    /**
     * 删除手机上的铃声文件
     *
     * @param req
     * @param resp
     */
    public static void deleteRingtoneFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Uses the audio type code 1, so the media-store cleanup after deletion is done as for
        // audio.
        deleteMediaFiles(req, resp, 1);
    }

    /**
     * 删除手机上的视频文件
     *
     * @param req
     * @param resp
     */
    public static void deleteVideoFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The video type code 2 tells deleteMediaFiles which media-store entries to remove once
        // the files are gone.
        deleteMediaFiles(req, resp, 2);
    }

    /**
     * 列出手机上的所有视频专辑
     *
     * @param req
     * @param resp
     */
    public static void getVideoAlbums(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Catches every Exception, not only JSONException, so any failure while building the album
        // list leaves the response without a body.
        try {
            String respData = MediaJsonBuilder.getVideoAlbums();
            Logger.debug(respData);
            FileResponder.writeText(resp, respData);
        } catch (Exception e) {
            Logger.error(e, "VideoGetAlbum ex");
        }
    }

    /**
     * 列出当前专辑列表所有视频
     *
     * @param req
     * @param resp
     */
    public static void getVideoList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            String albumId = json.getString("AlbumID");
            int start = json.getInt("Start");
            int limit = json.getInt("Limit");

            // AlbumID selects the album and Start/Limit page within it. All three keys are
            // required; otherwise nothing is written.
            FileResponder.writeText(resp, MediaJsonBuilder.getVideoList(albumId, start, limit));
        } catch (JSONException e) {
            Logger.error(e, "VideoGetList ex");
        }
    }

    /**
     * 上传视频文件
     *
     * @param req
     * @param resp
     */
    public static void listVideoFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Upload target is the video directory, and scanned entries come back as video JSON (type
        // 2).
        listMediaFiles(req, resp, StorageUtil.videoDir, 2);
    }

    /**
     * 删除手机上的音频文件
     *
     * @param req
     * @param resp
     */
    public static void deleteAudioFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Shares type code 1 with ringtone deletion, so music and ringtones are removed from the
        // media store the same way.
        deleteMediaFiles(req, resp, 1);
    }

    /**
     * 列出手机上的所有音频专辑
     *
     * @param req
     * @param resp
     */
    public static void getMusicAlbums(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String respData = MediaJsonBuilder.getAudioAlbums();
            Logger.debug(respData);
            FileResponder.writeText(resp, respData);
        } catch (JSONException e) {
            Logger.error(e, "MusicGetAlbum ex");
        }
    }

    /**
     * 列出当前专辑列表所有音频
     *
     * @param req
     * @param resp
     */
    public static void getMusicList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            String albumId = json.getString("AlbumID");
            int start = json.getInt("Start");
            int limit = json.getInt("Limit");

            // Same request shape as getVideoList, AlbumID plus Start/Limit paging, answered with
            // audio entries.
            FileResponder.writeText(resp, MediaJsonBuilder.getAudioList(albumId, start, limit));
        } catch (JSONException e) {
            Logger.error(e, "MusicGetList ex");
        }
    }

    /**
     * 上传音频文件
     *
     * @param req
     * @param resp
     */
    public static void listMusicFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Upload target is the music directory with audio type 1. This is the same type as
        // ringtone uploads but a different folder.
        listMediaFiles(req, resp, StorageUtil.musicDir, 1);
    }

    /**
     * 获取手机信息
     *
     * @param req
     * @param resp
     */
    public static void getSystemInfo(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // There is no try block here, so any exception from building the phone info propagates to
        // the caller.
        String info = MediaJsonBuilder.getPhoneInfo();
        Logger.info(info);
        FileResponder.writeText(resp, info);
    }

    /**
     * Guards refreshScreen against overlapping captures. It is a plain static flag, set before the
     * capture and cleared in finally.
     */
    private static boolean refreshing = false;

    /**
     * 截屏
     *
     * @param req
     * @param resp
     */
    public static void refreshScreen(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // If a capture is already in progress, this request returns at once with nothing written.
        if (refreshing) {
            return;
        }

        refreshing = true;

        try {
            // The current Activity comes from the CallbackHub provider. Without a provider or an
            // Activity there is nothing to capture, and finally still clears the flag.
            CallbackHub.ActivityProvider activityMgr = CallbackHub.getInstance().getActivityProvider();
            if (activityMgr == null) {
                Logger.debug("activityMgr is null");
                return;
            }
            Activity activity = activityMgr.getActivity();
            if (activity == null) {
                Logger.debug("last activity is null");
                return;
            }

            // The screen is captured with scale factor 0.5f, Base64-encoded, and then wrapped as a
            // data URI that the client can use directly as an image source.
            Bitmap bitmap = MediaJsonBuilder.captureScreen(activity, 0.5f);
            String base64Img = BitmapUtil.bitmapToBase64(bitmap);

            if (base64Img != null) {
                String respData = BitmapUtil.toDataUri(base64Img);
                FileResponder.writeText(resp, respData);
            } else {
                Logger.debug("base64Img is null");
            }
        } catch (Exception e) {
            Logger.error(e, "PhoneRefreshScreen ex");
        } finally {
            // Reset in finally so that an exception or early return never leaves later captures
            // blocked.
            refreshing = false;
        }
    }

    /**
     * 设置壁纸
     *
     * @param req
     * @param resp
     */
    public static void setWallpaper(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;
        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            // Path is required or the JSONException ends the request without a body. The reply is
            // the literal text true or false.
            String filepath = json.getString("Path");

            boolean isSuccess = false;
            if (filepath != null) {
                isSuccess = MediaJsonBuilder.setWallpaper(AppCore.getContext(), filepath);
            }
            String respData = isSuccess + "";
            FileResponder.writeText(resp, respData);
        } catch (JSONException e) {
            Logger.error(e, "PhoneSetWallpaper ex");
        }
    }

    /**
     * 删除手机上的相片
     *
     * @param req
     * @param resp
     */
    public static void deletePhotoFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Image type code 3 governs the media-store cleanup after deletion.
        deleteMediaFiles(req, resp, 3);
    }

    /**
     * 列出手机上的所有相片专辑
     *
     * @param req
     * @param resp
     */
    public static void getPhotoAlbums(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String respData = MediaJsonBuilder.getImageFolders();
            Logger.debug(respData);
            FileResponder.writeText(resp, respData);
        } catch (JSONException e) {
            Logger.error(e, "PhotoGetAlbum ex");
        }
    }

    /**
     * 列出当前专辑列表所有相片
     *
     * @param req
     * @param resp
     */
    public static void getPhotoList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            String albumId = json.getString("AlbumID");
            int start = json.getInt("Start");
            int limit = json.getInt("Limit");
            FileResponder.writeText(resp, MediaJsonBuilder.getImageList(albumId, start, limit));
        } catch (JSONException e) {
            Logger.error(e, "PhotoGetList ex");
        }
    }

    /**
     * 上传图片文件
     *
     * @param req
     * @param resp
     */
    public static void listPhotoFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Uploaded photos go into the DCIM directory and are reported as image JSON (type 3) after
        // scanning.
        listMediaFiles(req, resp, StorageUtil.dcimDir, 3);
    }

    /**
     * 删除手机上的文件
     *
     * @param req
     * @param resp
     */
    public static void deleteFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Delegates to path-based deletion, which uses type -1 rather than a media kind for the
        // media-store cleanup.
        deleteFilesByPath(req, resp);
    }

    /**
     * 列出手机上的所有文档专辑
     *
     * @param req
     * @param resp
     */
    public static void getDocAlbums(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String respData = MediaJsonBuilder.getDocCategories();
            Logger.debug(respData);
            FileResponder.writeText(resp, respData);
        } catch (Exception e) {
            Logger.error(e, "DocGetAlbum ex");
        }
    }

    /**
     * 列出当前专辑列表所有文档
     *
     * @param req
     * @param resp
     */
    public static void getDocList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            Logger.debug(reqData);
            json = new JSONObject(reqData);
            // Documents use AlbumID as a category key and have no Start/Limit paging, so the whole
            // category is returned.
            String catId = json.getString("AlbumID");
            FileResponder.writeText(resp, MediaJsonBuilder.getDocFiles(catId));
        } catch (JSONException e) {
            Logger.error(e, "DocGetList ex");
        }
    }

    /**
     * 上传文档文件
     *
     * @param req
     * @param resp
     */
    public static void listDocFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Documents are uploaded with the generic type -1, so scanning reports them as file JSON
        // with FileType 1.
        listMediaFiles(req, resp, StorageUtil.docDir, -1);
    }

    /**
     * 列出手机上的所有存储设备，或某个目录下的文件
     *
     * @param req
     * @param resp
     */
    public static void getFileList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            json = new JSONObject(reqData);
            // The two keys are checked independently. FileSystem writes the storage roots and
            // Directory writes that directory's listing, so a body carrying both gets both texts
            // back to back in one response.
            if (json.has("FileSystem")) {
                json.getString("FileSystem");
                String data = MediaJsonBuilder.listStorageRoots();
                Logger.debug("FileGetList FileSystem:" + data);
                FileResponder.writeText(resp, data);
            }

            if (json.has("Directory")) {
                String key = json.getString("Directory");
                String data = MediaJsonBuilder.listFiles(key);
                FileResponder.writeText(resp, data);
            }
        } catch (Exception e) {
            Logger.error(e, "FileGetList ex");
        }
    }

    /**
     * 上传文件
     *
     * @param req
     * @param resp
     */
    public static void listFiles(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Generic upload into the shared files directory, reported as file JSON with FileType 1.
        listMediaFiles(req, resp, StorageUtil.fileDir, -1);
    }

    /**
     * 创建目录
     *
     * @param req
     * @param resp
     */
    public static void createDirectory(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONArray array;
        JSONObject json;

        try {
            String reqData = UploadHelper.readBody(req);
            // The body is a JSON array and only its first object is used. That object needs both
            // Directory and DirName, or the request ends with no reply.
            array = new JSONArray(reqData);
            if (array.length() > 0) {
                json = array.getJSONObject(0);
                if (!json.has("Directory") || !json.has("DirName"))
                    return;

                String filesDir = json.getString("Directory");
                String dirname = json.getString("DirName");
                // The new path is the parent plus '/' plus the name, e.g. Directory
                // /sdcard/Download and DirName x give /sdcard/Download/x. mkdirs also creates any
                // missing parents.
                File file = new File(filesDir + "/" + dirname);
                // An existing directory skips creation entirely; only a failed mkdirs enters the
                // fallback below.
                if (!file.exists() && !file.mkdirs()) {
                    boolean result = false;
                    // On Lollipop and later, a path on removable storage can be created through
                    // the granted external URI. Without that grant, an authorization request is
                    // started instead and result stays false.
                    if (MicrosdUtil.isSdkAtLeastLollipop()) {
                        if (MicrosdUtil.isOnExternalStorage(file.getAbsolutePath())) {
                            //fail
                            if (MicrosdUtil.hasExternalUri()) {
                                result = MicrosdUtil.mkdirsRecursive(AppCore.getContext(), file.getAbsoluteFile());
                            } else {
                                MicrosdUtil.requestAuthorization(file.getAbsolutePath());
                            }
                        }
                    }

                    // Any failure, including a non-removable path or an older platform, is
                    // answered as unauthorized.
                    if (!result) {
                        FileResponder.sendUnauthorized(resp, null);
                        return;
                    }
                }
                Logger.debug("FileCreateDirectory " + file.getAbsolutePath() + " mkdirs:" + file.exists());
                // Answers with a one-element array describing the directory with FileType 2 and
                // Size 0, in the same entry shape as file listings.
                if (file.exists()) {
                    JSONArray dirArr = new JSONArray();
                    json = new JSONObject();
                    json.put("FileType", 2);
                    json.put("ModifyTime", file.lastModified());
                    json.put("Path", file.getAbsolutePath());
                    json.put("ShowName", file.getName());
                    json.put("Size", 0);
                    dirArr.put(json);
                    FileResponder.writeText(resp, dirArr.toString());
                }
            }
        } catch (JSONException e) {
            Logger.error(e, "FileCreateDirectory ex");
        }
    }

    /**
     * 删除手机上的文件
     *
     * @param req
     * @param resp
     */
    public static void deleteFilesByPath(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONArray array;
        JSONObject json;
        JSONArray respArr;

        try {
            // The body is a JSON array of objects each carrying Path. Entries without Path, or
            // with an empty one, are skipped silently.
            String reqData = UploadHelper.readBody(req);
            Logger.debug("FileDelete reqData: " + reqData);
            array = new JSONArray(reqData);
            if (array.length() > 0) {
                respArr = new JSONArray();
                List<String> pathList = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    json = array.getJSONObject(i);
                    if (json != null && json.has("Path")) {
                        String path = json.getString("Path");
                        if (!TextUtils.isEmpty(path)) {
                            // Successful deletions are echoed back unchanged, and their paths are
                            // kept for one batch media-store removal afterwards.
                            boolean result = DeviceUtils.deletePathAndNotify(AppCore.getContext(), path);
                            if (result) {
                                respArr.put(json);
                                pathList.add(path);
                            }else if(MicrosdUtil.isSdkAtLeastLollipop()&&MicrosdUtil.isOnExternalStorage(path)&&!MicrosdUtil.hasExternalUri()){
                                MicrosdUtil.requestAuthorization(path);
                                FileResponder.sendUnauthorized(resp, null);
                                return;
                            }
                        }
                    }
                }
                // Media-store entries are removed only for paths that were actually deleted. Type
                // -1 is used since the paths can be of any kind.
                if(pathList.size()>0) {
                    String[] paths = new String[pathList.size()];
                    pathList.toArray(paths);
                    MediaUtil.deleteByType(AppCore.getContext(), paths, -1);
                }
                Logger.debug("FileDelete respData: " + respArr.toString());
                FileResponder.writeText(resp, respArr.toString());
            }
        } catch (JSONException e) {
            Logger.error(e, "FileDelete ex");
        }
    }

    /**
     * 导出多个文件压缩包
     *
     * @param req
     * @param resp
     */
    public static void exportZipFile(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Paths is a query parameter holding a JSON array of path strings, and Name is the
        // optional archive name. A missing Paths is answered with 404.
        String filesJson = req.getParameter("Paths");
        String zipName = req.getParameter("Name");
        try {
            if (TextUtils.isEmpty(filesJson)) {
                resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                return;
            }
            JSONArray array = new JSONArray(filesJson);
            String[] file = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                file[i] = array.getString(i);
            }
            if (TextUtils.isEmpty(zipName)) {
                // The default name is a fixed prefix, then the current time formatted as
                // yyyyMMdd_HHmmss, then a .zip extension.
                zipName = "airmore_download_" + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".zip";
            }

            // An empty array leaves the status and body untouched.
            if (file.length > 0) {
                resp.setStatus(HttpURLConnection.HTTP_OK);
                // filename* with UTF-8'' and the URL-encoded name lets non-ASCII archive names
                // survive the header. The archive is built on the fly, so it is sent chunked
                // without a length.
                resp.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + EncodeUtil.urlEncode(zipName));
                resp.setHeader("Content-Transfer-Encoding", "binary");
                resp.setHeader("Connection", "Keep-Alive");
                resp.setContentType("application/octet-stream");
                resp.setHeader("Transfer-Encoding", "chunked");
                // FileZip writes the archive straight into the response stream. All headers must
                // be set before this call, since writing body data commits the response.
                FileZip.zipFiles(file, resp.getOutputStream());
            }
        } catch (Exception e) {
            Logger.error(e, "ExportZipFile ex");
        }
    }

    /**
     * 导出单个文件
     *
     * @param req
     * @param resp
     */
    public static void serveFile(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Export=1 forces a download and Shortcut=1 asks for a thumbnail; otherwise the file is
        // streamed with range support.
        String download = req.getParameter("Export");
        String thumbnail = req.getParameter("Shortcut");
        String path = req.getPathInfo();

        // A bare '/' path means the request is about an app named in the query (icon or backup),
        // not a file.
        if ("/".equals(path)) {
            serveAppResource(req, resp);
            return;
        }
        // 是否smb协议
        if (path.startsWith("/smb=")) {
            path = "smb://" + path.substring(5);
            // 是否*传参*
            if (path.contains("&")) {
                path = path.substring(0, path.indexOf("&"));
            }
            try {
                // Errors while serving the SMB file are swallowed, so the client sees whatever was
                // written before the failure.
                SmbFileServer.serveSmbFile(req, resp, path);
            } catch (Exception e) {
            }
            return;
        }
        // Any other path info is taken as an absolute local file path. A missing file ends the
        // request with no body.
        File file = new File(path);
        // 检测文件
        if (!file.exists()) {
            return;
        }

        if ("1".equals(download)) {
            FileResponder.sendFile(resp, file, null);
        } else if ("1".equals(thumbnail)) {
            serveMediaThumbnail(req, resp);
        } else {
            FileResponder.serveFileWithRange(req, resp, file);
        }
    }

    /**
     * 备份APP应用
     *
     * @param pkgName
     * @param resp
     */
    public static void downloadAppByPackage(String pkgName, HttpServletResponse resp) throws ServletException, IOException {
        // The APK is read from the package's sourceDir and sent as an attachment named after the
        // app label, e.g. label Notes gives Notes.apk. An unknown package only logs
        // NameNotFoundException.
        PackageManager pm = AppCore.getContext().getPackageManager();
        String filePath;
        String appName;
        try {
            PackageInfo pkginfo = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo appinfo = pkginfo.applicationInfo;
            filePath = appinfo.sourceDir;
            CharSequence label = appinfo.loadLabel(pm);
            appName = label.toString();
            File file = new File(filePath);
            if (file.exists()) {
                FileResponder.sendFile(resp, file, appName + ".apk");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e, "DownloadAppByPackName ex");
        }
    }

    /**
     * 服务于APP资源：APP备份，ICON获取
     *
     * @param req
     * @param resp
     */
    private static void serveAppResource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Key chooses between AppGetIcon and AppBackup. Without Package, or with any other Key,
        // nothing is written.
        String type = req.getParameter("Key");
        String pkgName = req.getParameter("Package");
        String width = req.getParameter("Width");
        String height = req.getParameter("Height");
        req.getPathInfo();
        if (TextUtils.isEmpty(pkgName))
            return;

        if ("AppGetIcon".equals(type)) {
            // Icons are cached as PNGs under the cache directory, at a path built from the package
            // name and the requested Width/Height. They are generated only when that file is
            // absent, and the icon itself is loaded with -1, -1 rather than the requested size.
            String iconPath = FileExtensions.getCachePath(pkgName, width, height, StorageUtil.cacheDir, true);
            if (!new File(iconPath).exists()) {
                Bitmap bitmap = BitmapUtil.getAppIcon(AppCore.getContext(), pkgName, -1, -1);
                if (bitmap == null)
                    return;

                // Saved at quality 100 and recycled right after, so later requests read the cached
                // file rather than a Bitmap.
                BitmapUtil.saveBitmap(bitmap, iconPath, 100);
                bitmap.recycle();
            }
            FileResponder.sendPng(resp, new File(iconPath));
        } else if ("AppBackup".equals(type)) {
            downloadAppByPackage(pkgName, resp);
        }

    }

    /**
     * 服务于缩略图
     *
     * @param req
     * @param resp
     */
    private static void serveMediaThumbnail(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // shortcut is always true here, so getCachePath always receives the thumbnail flag.
        boolean shortcut = true;
        req.getParameter("Shortcut");
        String width = req.getParameter("Width");
        String height = req.getParameter("Height");
        String noRotate = req.getParameter("NoRotate");
        String path = req.getPathInfo();
        // A path whose type MimeTypeUtil cannot determine gets no response. Otherwise the MIME
        // type picks the audio, image or video branch below.
        MimeTypeUtil.MimeInfo mime = MimeTypeUtil.getMimeInfo(path);
        if (mime == null) {
            return;
        }

        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        String cacheDir = StorageUtil.cacheDir;
        String newPath = FileExtensions.getCachePath(absolutePath, width, height, cacheDir, shortcut);

        File newFile = new File(newPath);
        // 未指定宽高时默认为120
        int w = TextUtils.isEmpty(width) ? 120 : Integer.valueOf(width).intValue();
        int h = TextUtils.isEmpty(height) ? 120 : Integer.valueOf(height).intValue();

        if (MimeTypeUtil.isAudio(mime.mimeType)) {
            if (!newFile.exists()) {
                AudioDao dao = new AudioDao(AppCore.getContext(), false);
                // Audio thumbnails are album art: the track is looked up in the media database by
                // path to get its album id. A file not in the database gets no response.
                AudioModel model = dao.queryAudioByPath(file.getAbsolutePath());
                if (model == null)
                    return;

                Bitmap bitmap = BitmapUtil.getScaledAlbumArt(AppCore.getContext(), model.mAlbumId, w, h);
                if (bitmap == null)
                    return;

                // Thumbnails are saved at quality 50 to the cache path and reused on later
                // requests while that file exists.
                BitmapUtil.saveBitmap(bitmap, newPath, 50);
                bitmap.recycle();
            }
            FileResponder.sendPng(resp, new File(newPath));
        } else if (MimeTypeUtil.isImage(mime.mimeType)) {
            // An image with neither size given is served whole, with range support, instead of as
            // a thumbnail.
            if (TextUtils.isEmpty(width) && TextUtils.isEmpty(height)) {
                FileResponder.serveFileWithRange(req, resp, file);
            } else {
                if (!newFile.exists()) {
                    //判断是否需要旋转 1为不要
                    boolean rotate = true;
                    // NoRotate=1 turns rotation off; any other value keeps it on.
                    if (!TextUtils.isEmpty(noRotate) && noRotate.equals("1")) {
                        rotate = false;
                    }

                    Bitmap bitmap = BitmapUtil.decodeScaledFile(path, w, h, rotate);
                    if (bitmap == null)
                        return;

                    BitmapUtil.saveBitmap(bitmap, newPath, 50);
                    bitmap.recycle();
                }
                FileResponder.sendPng(resp, new File(newPath));
            }
        } else if (MimeTypeUtil.isVideo(mime.mimeType)) {
            if (!newFile.exists()) {
                // Video thumbnails are taken from the file itself and cached like the others. A
                // null frame ends the request with no body.
                Bitmap bitmap = BitmapUtil.getScaledVideoThumbnail((file).getAbsolutePath(), w, h, false);
                if (bitmap == null)
                    return;

                BitmapUtil.saveBitmap(bitmap, newPath, 50);
                bitmap.recycle();
            }
            FileResponder.sendPng(resp, new File(newPath));
        }
    }

    /**
     * 上传文件到指定目录，扫描后返回文件信息
     *
     * @param req
     * @param resp
     * @param path
     * @param type
     */
    private static void listMediaFiles(HttpServletRequest req, HttpServletResponse resp, String path, int type) throws ServletException, IOException {
        try {
            // This is a two-pass flow. On the first call there is no results attribute, so the
            // upload runs and the request is suspended; the scanner callback then stores results
            // and resumes, and Jetty dispatches the request again, this time reaching the write
            // below.
            String results = (String) req.getAttribute("results");
            if (results == null) {
                String[] uploadPaths = UploadHelper.upload(req, path, type);
                // A null from UploadHelper.upload is answered as unauthorized, while an empty
                // array yields an empty JSON list.
                if (uploadPaths == null) {
                    FileResponder.sendUnauthorized(resp, null);
                    return;
                }
                // 手机扫描文件
                if (uploadPaths != null && uploadPaths.length > 0) {
                    // results stays null on this pass, so nothing is written now; the reply comes
                    // on the resumed dispatch.
                    scanUploadedFiles(req, resp, uploadPaths, type);
                } else {
                    results = "[]";
                }
            }
            if (results != null) {
                FileResponder.writeText(resp, results);
            }
        } catch (Exception e) {
            Logger.error(e, "fileUpload ex");
        }
    }

    /**
     * 删除手机上指定的媒体文件
     *
     * @param req
     * @param resp
     * @param type
     */
    private static void deleteMediaFiles(HttpServletRequest req, HttpServletResponse resp, int type) throws ServletException, IOException {
        JSONObject json;
        JSONArray dataArr;
        JSONArray respArr;
        JSONObject obj;
        try {
            // 读取文件Json内容
            String reqData = UploadHelper.readBody(req);
            Logger.debug("deleteMediaFile reqData: " + reqData);
            // The body is an object whose Data array holds the items. Each item is echoed back
            // only if its Path was deleted.
            json = new JSONObject(reqData);
            // 找出数据列表
            if (json.has("Data")) {
                dataArr = json.getJSONArray("Data");
                if (dataArr != null && dataArr.length() > 0) {
                    respArr = new JSONArray();
                    List<String> pathList = new ArrayList<>();
                    boolean result = false;
                    for (int i = 0; i < dataArr.length(); i++) {
                        obj = dataArr.getJSONObject(i);
                        if (obj != null && obj.has("Path")) {
                            String path = obj.getString("Path");
                            if (!TextUtils.isEmpty(path)) {
                                // result is reassigned for each item. A successful deletion adds
                                // the object to the reply and its path to the batch media-store
                                // removal.
                                result = DeviceUtils.deletePath(AppCore.getContext(), path);
                                if (result) {
                                    respArr.put(obj);
                                    pathList.add(path);
                                }else if(MicrosdUtil.isSdkAtLeastLollipop()&&MicrosdUtil.isOnExternalStorage(path)&&!MicrosdUtil.hasExternalUri()){
                                    MicrosdUtil.requestAuthorization(path);
                                    FileResponder.sendUnauthorized(resp, null);
                                    return;
                                }
                            }
                        }
                    }
                    if(pathList.size()>0) {
                        String[] paths = new String[pathList.size()];
                        pathList.toArray(paths);
                        // The caller's type code tells MediaUtil which kind of media-store entries
                        // to remove for the deleted paths.
                        MediaUtil.deleteByType(AppCore.getContext(), paths, type);
                    }

                    Logger.debug(respArr.toString());
                    FileResponder.writeText(resp, respArr.toString());
                }
            }
        } catch (JSONException e) {
            Logger.error(e, "deleteMediaFile ex");
        }
    }

    /**
     * 扫描上传文件列表，返回数据
     *
     * @param paths
     * @param type
     */
    private static void scanUploadedFiles(HttpServletRequest req, final HttpServletResponse resp, String[] paths, final int type) {
        // The request is suspended for at most 60 seconds while the scanner works asynchronously.
        // Suspending before scanFile matters because the resume check below only resumes a request
        // that is already suspended.
        final Continuation continuation = ContinuationSupport.getContinuation(req);
        continuation.setTimeout(60000L);
        continuation.suspend();
        final JSONArray respArr = new JSONArray();
        // A one-element array lets the anonymous listener decrement the pending count, which a
        // captured local int would not allow. It starts at the number of paths scanned.
        final int[] remaining = {paths.length};
        MediaScannerConnection.scanFile(AppCore.getContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Scanner callbacks can arrive on another thread, so the result array and the
                // counter are both updated under one lock on respArr.
                synchronized (respArr) {
                // A null uri means the scan produced no media entry. The file is left out of the
                // results but still counts toward completion below.
                if (uri != null) {
                    Logger.debug("fileUpload scan uri:" + uri.toString());

                    FileDaoImpl dao = null;
                    JSONObject fileJson = null;
                    FileModel fileModel = null;
                    AudioDao audioDao = null;
                    AudioModel audioMode = null;
                    VideoDaoImpl videoDao = null;
                    VideoModel videoModel = null;
                    ImageDao imageDao = null;
                    ImageModel imageModel = null;

                    // type picks the database and JSON shape: -1 for files, 1 for audio, 2 for
                    // video and 3 for images. Any other code adds nothing.
                    switch (type) {
                        case -1:
                            dao = new FileDaoImpl(AppCore.getContext(), false);
                            fileModel = dao.queryFileByUri(uri);
                            if (fileModel != null) {
                                fileModel.mPath.endsWith(".apk");
                                try {
                                    fileJson = MediaJsonBuilder.toFileModelJson(fileModel);
                                    // Generic files are marked FileType 1, as against FileType 2
                                    // for the directory entry built by createDirectory.
                                    fileJson.put("FileType", 1);
                                    respArr.put(fileJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 1:
                            audioDao = new AudioDao(AppCore.getContext(), false);
                            audioMode = audioDao.queryAudioByUri(uri);
                            if (audioMode != null) {
                                try {
                                    fileJson = MediaJsonBuilder.toAudioJson(audioMode);
                                    respArr.put(fileJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 2:
                            videoDao = new VideoDaoImpl(AppCore.getContext(), false);
                            videoModel = videoDao.getVideoByUri(uri);
                            if (videoModel != null) {
                                try {
                                    fileJson = MediaJsonBuilder.toVideoJson(videoModel);
                                    respArr.put(fileJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 3:
                            imageDao = new ImageDao(AppCore.getContext(), false);
                            imageModel = imageDao.getByUri(uri);
                            if (imageModel != null) {
                                try {
                                    fileJson = MediaJsonBuilder.toImageJson(imageModel);
                                    respArr.put(fileJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The reply is built only after the last callback. With three paths, for example,
                // the first two calls just return and the third builds the reply and resumes.
                remaining[0]--;
                if (remaining[0] > 0) {
                    return;
                }
                String results = respArr.toString();
                // The JSON text travels to the resumed dispatch as a request attribute, which
                // listMediaFiles reads back as results.
                continuation.setAttribute("results", results);
                Logger.debug("fileUpload results:" + results);
                // Only a request that is still suspended and not already resumed is resumed, so an
                // expired or finished continuation is left alone.
                if (!continuation.isResumed() && continuation.isSuspended()) {
                    continuation.resume();
                }
                }
            }
        });
    }

    /**
     * 列出手机上当前所有应用包
     * @param req
     * @param resp
     */
    public static void getAppList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            // true is passed to getAppList and the resulting JSON is written as is.
            String respData = MediaJsonBuilder.getAppList(true);
            FileResponder.writeText(resp, respData);
        } catch (JSONException e) {
            Logger.error(e, "AppGetList ex");
        }
    }

    /**
     * 安装手机APP
     * @param req
     * @param resp
     */
    public static void installApp(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            // The upload lands in the cache directory with the generic type, and only the first
            // uploaded path is considered.
            String[] uploadPaths = UploadHelper.upload(req, StorageUtil.cacheDir, -1);
            String respData = "false";
            if(uploadPaths!=null&&uploadPaths.length>0) {
                String path = uploadPaths[0];
                // The reply is true once an .apk upload has been handed to the installer. It is
                // false when nothing was uploaded or the file has another extension.
                if(path.endsWith(".apk")) {
                    PackageUtils.installApk(AppCore.getContext(), path);
                    respData = "true";
                }
            }
            FileResponder.writeText(resp, respData);
        } catch (FileUploadException e) {
            Logger.error(e, "AppInstall ex");
        }
    }

    /**
     * 卸载手机APP
     * @param req
     * @param resp
     */
    public static void uninstallApp(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        JSONArray array;
        JSONObject json;
        try {
            String reqData = UploadHelper.readBody(req);
            array = new JSONArray(reqData);
            if(array.length()>0) {
                // Only the first object's PackageName is used. The uninstall is started and the
                // original request body is echoed back as the reply.
                json = array.getJSONObject(0);
                if(json.has("PackageName")) {
                    String packageName = json.getString("PackageName");
                    DeviceUtils.uninstallApp(AppCore.getContext(), packageName);
                    FileResponder.writeText(resp, reqData);
                }
            }
        } catch (Exception e) {
            Logger.error(e, "AppUninstall ex");
        }
    }

}
