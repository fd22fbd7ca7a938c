package app.contact.json;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.connect.CallbackHub;
import app.core.AppCore;
import app.device.info.DeviceUtils;
import app.packages.AppInfo;
import app.packages.PackageScanner;
import app.util.CountHolder;
import app.util.StorageUtil;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.DeviceIdentity;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.display.ScreenUtil;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.storage.StoragePath;
import com.melvovan.odbc.dao.impl.AudioDao;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.dao.impl.FileDaoImpl.FileCategory;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.dao.impl.VideoDaoImpl;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;
import com.melvovan.odbc.model.VideoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaJsonBuilder {

    public static String getAudioList(String AliasName, int from, int count) throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            AudioDao audioDao = new AudioDao(AppCore.getContext(), false);
            List<AudioModel> list = audioDao.listAudios(from, count);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    array.put(toAudioJson(list.get(i)));
                }
            }
        }
        return array.toString();
    }

    public static String getAudioAlbums() throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            String showName = null;

            CallbackHub.AlbumNamesProvider provider = CallbackHub.getInstance()
                    .getAlbumNamesProvider();
            if (provider != null) {
                showName = provider.getMusicAlbumName();
            }
            if (TextUtils.isEmpty(showName)) {
                showName = "My Musics";
                Logger.log("default Album Name:" + showName);
            }

            // 只有一个固定的音乐专辑
            AudioDao audioDao = new AudioDao(AppCore.getContext(), false);
            int musicAll = audioDao.getAudioCount();
            JSONObject object = new JSONObject();
            object.put("AlbumID", "1");
            object.put("AlbumName", showName);
            object.put("CanDelete", 1);
            object.put("CanDeleteAlbum", 0);
            object.put("CanImport", 1);
            object.put("Count", musicAll);
            object.put("MainAlbum", 0);
            object.put("Operator", 0);
            array.put(object);
        }
        return array.toString();
    }

    public static String getImageList(String folderId, int from, int count) throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            ImageDao imgDao = new ImageDao(AppCore.getContext(), false);
            List<ImageModel> list;
            if ("MainAlbumID_Default".equals(folderId)) {
                list = imgDao.queryList(null, MediaStore.Images.ImageColumns.DATA + " LIKE '%DCIM%'",null,"date_modified desc limit " + count + " offset " + from);
            } else
                list = imgDao.listByBucketPage(folderId, from, count);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    array.put(toImageJson(list.get(i)));
                }
            }
        }
        return array.toString();
    }

    public static String getRecentAudios(int from, int count) throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            AudioDao audioDao = new AudioDao(AppCore.getContext(), false);
            List<AudioModel> list = audioDao.listRecentAudios(from, count);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    array.put(toAudioJson(list.get(i)));
                }
            }
        }
        return array.toString();
    }

    public static String getVideoAlbums() throws JSONException {
        JSONArray array = new JSONArray();
        VideoDaoImpl videoDao1 = new VideoDaoImpl(AppCore.getContext(), true);
        List<FolderModel> list1 = videoDao1.getFolderList();
        VideoDaoImpl videoDao = new VideoDaoImpl(AppCore.getContext(), false);
        List<FolderModel> list = videoDao
                .getFolderList();
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list1 != null) {
            for (FolderModel folderModel : list1) {
                //去掉系统目录
                if (!folderModel.mPath.startsWith("/system"))
                    list.add(folderModel);
            }
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FolderModel folderModel = list.get(i);
                JSONObject object = new JSONObject();
                object.put("AlbumID", folderModel.mFolderId);
                object.put("AlbumName", folderModel.mShowName);
                object.put("CanDeleteAlbum", 0);
                if (StorageUtil.isLollipopOrNewer() && StoragePath.isSecondaryStorage(folderModel.mPath)) {
                    object.put("CanDelete", 1);
                    object.put("CanImport", 1);
                } else {
                    object.put("CanDelete", folderModel.bCanDelete ? 1 : 0);
                    object.put("CanImport", folderModel.bCanDelete ? 1 : 0);
                }
                object.put("Count", folderModel.mCount);
                object.put("MainAlbum", 0);
                object.put("Operator", 0);

                FileBase fileBase = videoDao.getLatestVideoInFolder(folderModel.mFolderId);
                if (fileBase == null) {
                    fileBase = videoDao1.getLatestVideoInFolder(folderModel.mFolderId);
                }
                if (fileBase == null) {
                    object.put("CoverPath", "");
                } else {
                    object.put("CoverPath", fileBase.mPath);
                }
                array.put(object);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("AlbumID", "MainAlbumID_Default");
            object.put("AlbumName", "Video");
            object.put("CanDelete", 1);
            object.put("CanDeleteAlbum", 0);
            object.put("CanImport", 1);
            object.put("Count", 0);
            object.put("MainAlbum", 0);
            object.put("Operator", 0);
            object.put("CoverPath", "");
            array.put(object);
        }
        return array.toString();
    }

    public static String getVideoList(String folderId, int from, int count) throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            VideoDaoImpl videoDao = new VideoDaoImpl(AppCore.getContext(), false);
            List<VideoModel> list = videoDao.getVideosInFolderPaged(folderId, from, count);
            if (list == null || list.size() == 0) {
                videoDao.selectStorage(true);
                list = videoDao.getVideosInFolderPaged(folderId, from, count);
            }
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    array.put(toVideoJson(list.get(i)));
                }
            }
        }
        return array.toString();
    }

    public static Bitmap captureScreen(Activity activity, float imgScale) {
        //获取decor view
        View view = activity.getWindow().getDecorView();
        if (view == null) {
            return null;
        }
        //生成绘图缓存
        view.buildDrawingCache();
        //如果View未被显示是没有绘制缓存的
        Rect rect = new Rect();
        //获取状态栏高度是为了减去状态栏的高度
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        //View是否保存绘图缓存
        view.setDrawingCacheEnabled(true);
        //创建缩放比例Matrix
        Matrix matrix = new Matrix();
        matrix.postScale(imgScale, imgScale);
        Bitmap bmp = view.getDrawingCache();
        if (bmp == null)
            return null;
        Bitmap bitmap = Bitmap
                .createBitmap(bmp, 0, statusBarHeight, bmp.getWidth(), bmp.getHeight()
                        - statusBarHeight, matrix, true);
        view.destroyDrawingCache();
        return bitmap;
    }

    public static String getDocCategories() throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            if (Build.VERSION.SDK_INT >= 11) {
                FileDaoImpl fileDao = new FileDaoImpl(AppCore.getContext(), false);
                List<FileCategoryModel> list = fileDao
                        .listCategories(new FileCategory[]{FileCategory.Doc, FileCategory.Ppt, FileCategory.Xls,
                                FileCategory.Txt, FileCategory.Epub, FileCategory.Pdf
                                ,FileCategory.Zip});
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        FileCategoryModel model = list.get(i);
                        JSONObject object = new JSONObject();
                        object.put("AlbumID", model.mCategoryId);
                        object.put("AlbumName", model.mShowName);
                        object.put("CanDelete", 1);
                        object.put("CanDeleteAlbum", 0);
                        object.put("CanImport", 1);
                        object.put("Count", model.mCount);
                        array.put(object);
                    }
                }
            }
        }
        return array.toString();
    }

    public static String getDocFiles(String category) throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            if (Build.VERSION.SDK_INT >= 11) {
                FileDaoImpl fileDao = new FileDaoImpl(AppCore.getContext(), false);
                FileCategory categoryType = null;
                for (FileCategory fileCategory : FileCategory.values()) {
                    if (fileCategory.name().equalsIgnoreCase(category)) {
                        categoryType = fileCategory;
                        break;
                    }
                }
                List<FileModel> list = fileDao.listFilesByCategory(categoryType);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        array.put(toFileModelJson(list.get(i)));
                    }
                }
            }
        }
        return array.toString();
    }

    public static String getImageFolders() throws JSONException {
        JSONArray array = new JSONArray();
        List<String> storageList = StoragePath.getStorageList();
        if (storageList.size() > 0) {
            ImageDao imgDao = new ImageDao(AppCore.getContext(), false);
            //统计各个目录下图片个数
            List<FolderModel> list = imgDao.queryFolders();
            if (list == null)
                list = new ArrayList<>();
            String dcimCover = null;
            if (list != null && list.size() > 0) {
                //目录合并为DCIM
                List<FolderModel> dcims = new ArrayList<>();
                //先找出DCIM目录
                for (int i = 0; i < list.size(); i++) {
                    FolderModel model = list.get(i);
                    if (model.mPath.contains("/DCIM")) {
                        dcims.add(model);
                        if (dcimCover == null) {
                            FileBase latestImage = imgDao.getFirstInBucket(model.mFolderId);
                            if (latestImage != null) {
                                dcimCover = latestImage.mPath;
                            }
                        }
                    }
                }

                FolderModel dcimFolder = null;
                if (dcims.size() > 0) {
                    dcimFolder = dcims.get(0);
                    dcimFolder.mShowName = "DCIM";
                    dcimFolder.mFolderId = "MainAlbumID_Default";
                } else {
                    //使用默认的DCIM目录
                    dcimFolder = createDefaultFolder();
                }
                //先删除DCIM目录，在合并
                list.removeAll(dcims);
                for (int i = 1; i < dcims.size(); i++) {
                    FolderModel folderModel = dcims.get(i);
                    dcimFolder.mCount += folderModel.mCount;
                }
                //添加DCIM至第一个
                list.add(0, dcimFolder);
            } else {
                list.add(0, createDefaultFolder());
            }

            String showName = getPhotoAlbumName();

            for (int i = 0; i < list.size(); i++) {
                FolderModel folderModel = list.get(i);
                JSONObject object = new JSONObject();
                object.put("AlbumID", folderModel.mFolderId);
                if ("DCIM".equals(folderModel.mShowName)) {
                    object.put("AlbumName", showName);
                    object.put("MainAlbum", 1);
                } else {
                    object.put("AlbumName", folderModel.mShowName);
                    object.put("MainAlbum", 0);
                }
                object.put("CanDeleteAlbum", 0);
                if (StorageUtil.isLollipopOrNewer() && StoragePath.isSecondaryStorage(folderModel.mPath)) {
                    object.put("CanDelete", 1);
                    object.put("CanImport", 1);
                } else {
                    object.put("CanDelete", folderModel.bCanDelete ? 1 : 0);
                    object.put("CanImport", folderModel.bCanDelete ? 1 : 0);
                }
                object.put("Count", folderModel.mCount);
                object.put("Operator", 0);

                if ("MainAlbumID_Default".equals(folderModel.mFolderId)) {
                    object.put("CoverPath", dcimCover);
                } else {
                    FileBase fileBase = imgDao.getFirstInBucket(folderModel.mFolderId);
                    if (fileBase == null) {
                        object.put("CoverPath", "");
                    } else {
                        object.put("CoverPath", fileBase.mPath);
                    }
                }
                array.put(object);
            }
        }
        return array.toString();
    }

    public static JSONObject getAppJson(AppInfo info) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("APPPath", info.appPath);
        object.put("AppType", info.appType);
        object.put("Location", info.appLocation);
        object.put("PackageName", info.packageName);
        object.put("ShowName", info.label);
        object.put("Size", info.apkSize);
        object.put("Ver", info.versionName);
        object.put("Vercode", info.versionCode);
        object.put("ModifyTime", DateFormatter.format(info.lastModified));
        return object;
    }

    //默认的DCIM目录，目录不一定存在
    private static FolderModel createDefaultFolder() {
        FolderModel img = new FolderModel();
        img.mShowName = "DCIM";
        img.mFolderId = "MainAlbumID_Default";
        img.mCount = 0;
        img.mPath = StorageUtil.dcimDir;

        File file = new File(StorageUtil.dcimDir);
        if (file.exists()) {
            img.bExist = true;
            img.bCanDelete = file.canWrite();
        } else {
            img.bExist = false;
            img.bCanDelete = false;
        }
        return img;
    }

    public static JSONObject toFileModelJson(FileModel model) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("ModifyTime", model.mModifiedDate);
        object.put("Path", model.mPath);
        object.put("ShowName", model.mShowName);
        object.put("Size", model.mSize);
        object.put("Exist", model.bExist);
        object.put("CanDelete", model.bCanDelete);
        return object;
    }

    public static JSONObject fileToJson(File file, String name) throws JSONException {
        JSONObject object = new JSONObject();
        if (file.isDirectory()) {
            object.put("FileType", 2);
            object.put("Size", 0);
        } else {
            object.put("FileType", 1);
            object.put("Size", file.length());
        }
        if (StorageUtil.isLollipopOrNewer() && StoragePath.isSecondaryStorage(file.getAbsolutePath())){
            object.put("CanWrite", 1);
        } else {
            object.put("CanWrite", file.canWrite() ? 1 : 0);
        }
        object.put("ModifyTime", file.lastModified());
        object.put("Path", file.getAbsolutePath());
        if (TextUtils.isEmpty(name)) {
            object.put("ShowName", file.getName());
        } else {
            object.put("ShowName", name);
        }
        return object;
    }

    public static String getAppList(boolean isSystem) throws JSONException {
        List<AppInfo> list = new PackageScanner(AppCore.getContext()).getInstalledApps();
        JSONArray array = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AppInfo info = list.get(i);
                if (isSystem && info.appType == 1) {
                    continue;
                }
                array.put(getAppJson(info));
            }
        }
        return array.toString();
    }

    private static String getPhotoAlbumName() {
        String showName = null;
        CallbackHub.AlbumNamesProvider provider = CallbackHub.getInstance()
                .getAlbumNamesProvider();
        if (provider != null) {
            showName = provider.getPhotoAlbumName();
        }
        if (TextUtils.isEmpty(showName)) {
            showName = "My Photo";
            Logger.log("default Album Name:" + showName);
        }
        return showName;
    }

    public static String getQrCodeJson(String ID) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Key", "DevScanQRImage");
        JSONObject value = new JSONObject();
        value.put("ID", ID);
        value.put("Data", getDeviceInfo());
        object.put("Value", value);
        return object.toString();
    }

    public static JSONObject getDeviceInfo() throws JSONException {
        Context context = AppCore.getContext();
        JSONObject object = new JSONObject();
        object.put("PrivateIP", NetworkUtils.getIpAddress(context));
        object.put("Port", WebService.port);
        object.put("DeviceName", Build.BRAND);
        object.put("IMEI", DeviceUtils.getDeviceId2());
        object.put("MAC", DeviceUtils.getMacAddress());
        object.put("Model", Build.MODEL);

        object.put("PhoneNumber", DeviceUtils.getPhoneNumber());
        object.put("Resolution", ScreenUtil.getResolution(context));
        object.put("SDKVersionName", Build.VERSION.RELEASE);
        object.put("SerialNum", DeviceUtils.getSerialNumber());
        object.put("Platform", 1);

        object.put("AppVersionCode", AppCore.getVersionCode());
        object.put("AppVersionName", AppCore.getVersionName());
        object.put("AppName", AppCore.getAppName());
        return object;
    }

    public static String getPhoneInfo() {
        Context context = AppCore.getContext();
        JSONObject object = new JSONObject();
        try {
            String model = Build.MODEL;
            object.put("Model", model);
            object.put("Brand", Build.BRAND);
            object.put("DeviceName", model);
            object.put("PhoneNumber", DeviceUtils.getPhoneNumber());
            object.put("IMEI", DeviceUtils.getDeviceId2());
            object.put("IMSI", DeviceUtils.getSubscriberId());
            object.put("MAC", DeviceUtils.getMacAddress());
            object.put("SerialNum", DeviceUtils.getSerialNumber());
            object.put("DeviceSN", DeviceIdentity.getDeviceSN(context));
            object.put("Power", CountHolder.count);
            object.put("Resolution", ScreenUtil.getResolution(context));
            object.put("Root", DeviceUtils.isPlatformSupported());
            object.put("SDKVersionID", Build.VERSION.SDK_INT);
            object.put("SDKVersionName", Build.VERSION.RELEASE);
            object.put("Platform", 1);
            object.put("AppVersionCode", AppCore.getVersionCode());
            object.put("AppVersionName", AppCore.getVersionName());
            object.put("Wifi", DeviceUtils.isWifiOn());
            object.put("ExtSDSize", DeviceUtils.getSecondaryTotalSize());
            object.put("ExtSDAvaSize", DeviceUtils.getSecondaryAvailableSize());
            object.put("SDSize", DeviceUtils.getExternalTotalSize());
            object.put("SDVAvaSize", DeviceUtils.getExternalAvailableSize());
            object.put("MemoryAvaSize", DeviceUtils.getInternalAvailableSize());
            object.put("MemorySize", DeviceUtils.getInternalTotalSize());
            object.put("CallHistoryCount", DeviceUtils.getCallLogCount());
            object.put("ContactCount", DeviceUtils.getContactCount2());
            object.put("MsgCount", DeviceUtils.getSmsCount());
            long[] counts = DeviceUtils.getImageStats(context);
            object.put("PicCount", counts[0]);
            object.put("PicSize", counts[1]);
            counts = DeviceUtils.getAudioStats(context);
            object.put("MusicCount", counts[0]);
            object.put("MusicSize", counts[1]);
            counts = DeviceUtils.getVideoStats(context);
            object.put("VideoCount", counts[0]);
            object.put("VideoSize", counts[1]);
            counts = DeviceUtils.getTaskStats();
            object.put("APKSize", counts[2]);
            object.put("SystemApkCount", counts[0]);
            object.put("UserApkCount", counts[1]);

            CallbackHub.LabelProvider provider = CallbackHub.getInstance().getLabelProvider();
            if (provider != null) {
                String label = provider.getLabel();
                if (label != null) {
                    object.put("AccountInfo", label);
                }
            }
            object.put("isHideSms", context.getPackageName().contains("com.pelnemex.mirror"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String listFiles(String root) throws Exception {
        JSONArray array = new JSONArray();
        if (TextUtils.isEmpty(root)) {
            return array.toString();
        }
        File[] files = StorageUtil.listFilesDirsFirst(root);
        if (files != null) {
            for (File f : files) {
                //不显示以.开头的目录或者文件
                if (f.getName().startsWith("."))
                    continue;
                array.put(fileToJson(f, null));
            }
        }
        return array.toString();
    }

    public static String listStorageRoots() throws Exception {
        JSONArray array = new JSONArray();
        File root = new File("/");
        if (root.exists()) {
            array.put(fileToJson(root, "System"));
        }
        if (StoragePath.getPrimaryStorage() != null) {
            File sdcard = new File(StoragePath.getPrimaryStorage());
            if (sdcard.exists()) {
                array.put(fileToJson(sdcard, "SDCard"));
            }
        }
        if (StoragePath.getSecondaryStorageList().size() > 0) {
            List<String> list = StoragePath.getSecondaryStorageList();
            for (int i = 0; i < list.size(); i++) {
                File sdcard = new File(list.get(i));
                if (sdcard.exists()) {
                    array.put(fileToJson(sdcard, "ExtSDCard" + (list.size() > 1 ? (i + 1) : "")));
                }
            }
        }
        return array.toString();
    }

    public static String getDisconnectMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("ID", System.currentTimeMillis());
            object.put("Name", "Disconnect");
            object.put("Msg", "phone disconnect");
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject toAudioJson(AudioModel model) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Album", model.mAlbumName);
        object.put("Artist", model.mArtistName);
        object.put("Duration", model.mDuration);
        object.put("ID", model.mID);
        object.put("Path", model.mPath);
        object.put("ShowName", model.mShowName);
        object.put("Size", model.mSize);
        object.put("Exist", model.bExist);
        object.put("CanDelete", model.bCanDelete);
        return object;
    }

    public static JSONObject toImageJson(ImageModel model) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("ID", Long.valueOf(model.mID));
        object.put("CreateTime", DateFormatter.formatMediaTime(model.mAddedDate));
        object.put("ModifyTime", DateFormatter.formatMediaTime(model.mModifiedDate));
        object.put("Path", model.mPath);
        object.put("ShowName", model.mShowName);
        object.put("Size", model.mSize);
        object.put("Width", model.mWidth);
        object.put("Height", model.mHeight);
        object.put("Rotation", BitmapUtil.getExifRotation(model.mPath));
        object.put("Exist", model.bExist);
        object.put("CanDelete", model.bCanDelete);
        return object;
    }

    public static boolean setWallpaper(Context context, String path) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            InputStream inputStream = null;
            if (path.toLowerCase().endsWith(".gif")) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    inputStream = BitmapUtil.bitmapToInputStream(bitmap, 100, null);
                    bitmap.recycle();
                }
            }
            if (inputStream == null) {
                inputStream = new FileInputStream(file);
            }
            wm.setStream(inputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static JSONObject toVideoJson(VideoModel model) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("CreateTime", DateFormatter.formatMediaTime(model.mAddedDate));
        object.put("Duration", model.mDuration);
        object.put("ID", model.mID);
        object.put("ModifyTime", DateFormatter.formatMediaTime(model.mModifiedDate));
        object.put("Path", model.mPath);
        object.put("ShowName", model.mShowName);
        object.put("Size", model.mSize);
        object.put("Width", model.mWidth);
        object.put("Height", model.mHeight);
        object.put("Exist", model.bExist);
        object.put("CanDelete", model.bCanDelete);
        return object;
    }
}
