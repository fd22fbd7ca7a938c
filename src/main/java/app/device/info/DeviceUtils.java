/*
 * Gathers device, phone, storage, package and media statistics as static helpers that reach the
 * system through the application context from AppCore, and also performs a few device actions:
 * toggling Wi-Fi, setting default sounds, launching, uninstalling or sharing apps, and deleting
 * files. The only shared state is the cached MAC string; getMacAddress may call enableWifi and
 * then disableWifi to fill it. Deletion runs through two recursive walkers: deletePath uses
 * deleteFile, and deletePathAndNotify uses deleteFileRecorded, which collects the removed paths
 * and hands them to the media scanner. Storage sizes multiply StatFs block counts by block size,
 * choosing int or long getters by SDK level 18. Most provider and telephony readers check the
 * runtime permission first and return 0 or an empty value when it is denied.
 */
package app.device.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.core.AppCore;
import app.util.RootChecker;
import app.packages.AppInfo;
import app.packages.PackageScanner;

import androidx.core.content.FileProvider;
import com.pelnemex.common.PackageUtils;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so callers never build an instance; the cached MAC string is the one
 * value kept between calls.
 */
public class DeviceUtils {

    /**
     * Cached MAC address of Wlan
     */
    private static String macAddress;

    /**
     * sim卡此时是否可使用(包括运营商解锁)
     */
    public static boolean isSimReady() {
        // Only SIM_STATE_READY counts as usable; every other SIM state, and a missing telephony
        // service, leaves the result false.
        boolean isOK = false;
        TelephonyManager mTm = (TelephonyManager) AppCore.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);// 获取系统服务TELEPHONY
        if (mTm != null) {
            int simState = mTm.getSimState();
            Logger.log("isCanUseSim(): " + simState);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                isOK = true;
            }
        }
        return isOK;
    }

    //开启app
    public static void launchApp(Context context, String packageName) {
        try {
            // The lookup yields null for a package with no launchable activity, in which case
            // nothing is started and no error is reported; any exception is only printed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK lets the activity start from a non-Activity context such as the
                // application context, which Android otherwise rejects.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //开启wifi
    public static boolean enableWifi() {
        // Stays false when Wi-Fi is already on, so true means this call switched it on;
        // getMacAddress relies on that to know whether it must switch Wi-Fi off again afterwards.
        boolean result = false;
        Context context = AppCore.getContext();
        WifiManager myWifiManager;
        myWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (myWifiManager != null) {
            try {
                // Only asks for a change when Wi-Fi is off; a refused request or a thrown
                // exception leaves the result false.
                if (!myWifiManager.isWifiEnabled()) {
                    result = myWifiManager.setWifiEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //关闭wifi
    public static boolean disableWifi() {
        // True only when Wi-Fi was on and the request to switch it off was accepted; Wi-Fi already
        // off yields false.
        boolean result = false;
        Context context = AppCore.getContext();
        WifiManager myWifiManager;
        myWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (myWifiManager != null) {
            if (myWifiManager.isWifiEnabled()) {
                result = myWifiManager.setWifiEnabled(false);
            }
        }
        return result;
    }

    /**
     * Sets a MediaStore audio row, looked up by its id, as a default sound. ringType 1 means
     * ringtone, 2 notification, 3 alarm, and any other value sets all three. For example, ringType
     * 0 with ringId 42 found only in the internal collection sets ringtone, notification and alarm
     * to the internal URI ending in 42.
     */
    public static boolean setRingtone(int ringType, int ringId) {
        Logger.log("setRing  ringType:" + ringType + ", ringId:" + ringId);
        Uri uri;
        Context context = AppCore.getContext();
        uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringId);
        // The query only tests whether the row exists; the external collection is tried first,
        // then the internal one.
        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null,
                null);

        // A null cursor or zero rows means no external row has this id, so the same id is retried
        // against the internal collection before giving up with false.
        if (cursor == null || cursor.getCount() == 0) {
            uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringId);
            cursor = context.getContentResolver().query(uri,
                    null, null, null,
                    null);

            if (cursor == null || cursor.getCount() == 0) {
                Logger.log("setRing: audio not exist.");
                return false;
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        switch (ringType) {
            case 1: // 铃声
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE, uri);
                break;
            case 2: // 消息
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION, uri);
                break;
            case 3: // 警报
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALARM, uri);
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);

                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE, uri);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION, uri);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALARM, uri);
        }
        // The flags are written back to whichever URI was found, after the defaults have already
        // been set, so the method returns true whatever number of rows the update changes.
        context.getContentResolver().update(uri, values, null, null);
        return true;
    }

    /**
     * 卸载应用
     *
     * @param context     context
     * @param packageName packageName
     */
    public static void uninstallApp(Context context, String packageName) {
        // The package: URI with ACTION_DELETE opens the system uninstall confirmation; the method
        // does not wait for the user's choice, and with no try block a failure in startActivity
        // reaches the caller.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //发送应用的安装包
    public static void sendApp(Context context, String packageName) {
        try {
            // sourceDir is the path of the installed base APK; an unknown package throws
            // NameNotFoundException, which the catch below only prints.
            File apk = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            // Sharing goes through a FileProvider content URI rather than a raw file path;
            // getUriForFile throws when the provider's configured paths do not cover the APK's
            // folder, and that is also only printed.
            Uri uri = FileProvider.getUriForFile(context, PackageUtils.getFileProviderAuthority(context), apk);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app temporary read access to the content URI so it can open the
            // APK.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, null);
            // The flag goes on the chooser because the chooser is the activity actually started
            // from a possibly non-Activity context.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and returns only the outcome for this path: null gives false and a
     * missing path gives true, because it is already gone. Child results are ignored, so if one
     * child survives, the directory stays non-empty, its own delete fails and false is returned.
     */
    public static boolean deleteFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            Logger.d("file not exists : " + file.getAbsolutePath());
            return true;
        }

        // Children go first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File file2 : files) {
                    deleteFile(context, file2);
                }
            }
        }

        boolean result = false;
        // Read-only files skip File.delete and go straight to the external-storage fallback below.
        if (file.canWrite()) {
            result = file.delete();
        } else {
            Logger.d("file cann't write : " + file.getAbsolutePath());
        }
        if (!result) {
            Logger.d("file delete fail : " + file.getAbsolutePath());
            // The fallback runs only on Lollipop or later, for paths MicrosdUtil reports as
            // external, and only when it reports an external URI is available; otherwise a failed
            // delete stays false.
            if(MicrosdUtil.isSdkAtLeastLollipop()){
                if(MicrosdUtil.isOnExternalStorage(file.getAbsolutePath()) && MicrosdUtil.hasExternalUri()) {
                    result = MicrosdUtil.delete(context, file);
                    if (!result) {
                        Logger.d("file delete fail2 :" + file.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }

    /**
     * An empty or null path returns false without touching the file system; anything else is
     * handled by deleteFile.
     */
    public static boolean deletePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return deleteFile(context, file);
    }

    /**
     * Same walk as deleteFile, but each path that ends up gone, whether deleted here or already
     * missing, is appended to deleteFilePathList. A directory's path is added after its contents.
     * When the list holds exactly 100 entries as a call begins, and a context is given, those
     * paths are scanned and the list is cleared.
     */
    private static boolean deleteFileRecorded(Context context, File file, List<String> deleteFilePathList) {
        // Flushing only happens at the start of a call, so paths added afterwards wait for the
        // next call or for the final scan in deletePathAndNotify.
        if (deleteFilePathList != null && deleteFilePathList.size() == 100 && context != null) {
            String[] filePathList = deleteFilePathList
                    .toArray(new String[deleteFilePathList.size()]);
            com.pelnemex.common.storage.MediaUtil.scanFiles(context, filePathList, true);
            deleteFilePathList.clear();
        }


        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            // Missing paths are recorded too, so any media entries still pointing at them are
            // rescanned and dropped.
            if (deleteFilePathList != null) {
                deleteFilePathList.add(file.getAbsolutePath());
            }
            Logger.d("file not exists : " + file.getAbsolutePath());
            return true;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                // 删除所有文件
                for (File file2 : files) {
                    deleteFileRecorded(context, file2, deleteFilePathList);
                }
            }
        }

        boolean result = false;
        if (file.canWrite()) {
            result = file.delete();
        } else {
            Logger.d("file cann't write : " + file.getAbsolutePath());
        }
        if (result) {
            if (deleteFilePathList != null) {
                deleteFilePathList.add(file.getAbsolutePath());
            }
        } else {
            Logger.d("file delete fail : " + file.getAbsolutePath());
                if(MicrosdUtil.isSdkAtLeastLollipop()){
                    if(MicrosdUtil.isOnExternalStorage(file.getAbsolutePath()) && MicrosdUtil.hasExternalUri()) {
                        // This fallback uses deleteFileAndSync instead of the plain delete used by
                        // deleteFile, and only a success here adds the path to the list.
                        result = MicrosdUtil.deleteFileAndSync(context, file);
                        if (result) {
                            if (deleteFilePathList != null) {
                                deleteFilePathList.add(file.getAbsolutePath());
                            }
                        } else {
                            Logger.d("file delete fail2 : " + file.getAbsolutePath());
                        }
                    }
                }

        }

        return result;
    }

    /**
     * Returns the deletion result for the top path, but scans whatever paths were recorded even
     * when deletion failed partway. With a null context no scan is ever made, either here or
     * during the walk.
     */
    public static boolean deletePathAndNotify(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Starts empty; deleteFileRecorded fills it and may flush it in the middle of the walk.
        List<String> deleteFilePathList = new ArrayList<>();

        File file = new File(path);
        boolean result = deleteFileRecorded(context, file, deleteFilePathList);

        if (context != null) {
            String[] filePathList = deleteFilePathList
                    .toArray(new String[deleteFilePathList.size()]);
            com.pelnemex.common.storage.MediaUtil.scanFiles(context, filePathList, true);
            deleteFilePathList.clear();
        }

        return result;
    }

    /**
     * 获取系统apk应用总数,非系统apk应用总数,应用总共ROM占用
     *
     * @return long[0]系统apk应用总数 long[1]非系统apk应用总数 long[2]应用总共ROM占用
     */
    public static long[] getTaskStats() {
        // Counts installed apps whose appType is 1 as system apps and every other appType as
        // non-system, and sums apkSize over all of them. For example, three apps with types 1, 0
        // and 2 and sizes 10, 20 and 30 give {1, 2, 60}.
        PackageScanner scanner = new PackageScanner(AppCore.getContext());
        List<AppInfo> list = scanner.getInstalledApps();
        int systemApkCount = 0;
        int NonSystemApkCount = 0;
        long apksize = 0;
        for (int i = 0; i < list.size(); i++) {
            AppInfo themeInfo = list.get(i);
            if (themeInfo.appType == 1) {
                systemApkCount += 1;
            } else {
                NonSystemApkCount += 1;
            }

            apksize += themeInfo.apkSize;
        }

        long[] tmpArr = new long[]{systemApkCount, NonSystemApkCount, apksize};

        return tmpArr;
    }

    /**
     * 获取通话记录总数
     */
    public static int getCallLogCount() {
        Cursor cursor = null;
        int countMmsSms = 0;
        try {
            Context context = AppCore.getContext();
            // The permission is checked only where runtime permissions exist; a denied permission
            // returns 0 without querying.
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_CALL_LOG)) {
                return 0;
            }
            cursor = context.getContentResolver()
                    .query(
                            CallLog.Calls.CONTENT_URI
                            , null
                            , null
                            , null
                            , null
                    );

            // The count is the number of rows the call-log provider returns; a null cursor or any
            // exception leaves 0.
            if (cursor != null && cursor.getCount() > 0) {
                countMmsSms = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return countMmsSms;
    }

    /**
     * 获取系统通讯录总数(另一种方案)
     *
     * @return int
     */
    public static int getContactCount2() {
        Cursor cursor = null;
        int countMmsSms = 0;
        try {
            Context context = AppCore.getContext();
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_CONTACTS)) {
                return 0;
            }
            // Projecting only _ID keeps the cursor narrow, since only the row count of the
            // contacts table is used.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                countMmsSms = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.log("getContactCount() : " + countMmsSms);

        return countMmsSms;
    }

    public static long[] getImageStats(Context context) {
        // Counts and sizes cover only the external collection, with no selection, so every row
        // there is included.
        return queryMediaStats(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    public static long[] getAudioStats(Context context) {
        return queryMediaStats(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    public static long[] getVideoStats(Context context) {
        return queryMediaStats(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    // Returns {row count, total _size} for the rows matching the selection.
    private static long[] queryMediaStats(Context context, Uri baseUri, String selection) {
        ContentResolver resolver = context.getContentResolver();
        // Casting _size to BIGINT before SUM keeps the total an integer sum that getLong can read
        // back.
        String[] projection = new String[] { "COUNT(*)", "SUM(CAST(_size AS BIGINT))" };
        long count = 0L;
        long size = 0L;
        Cursor cursor = resolver.query(baseUri, projection, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 is COUNT(*) and column 1 is the byte total, matching the projection order.
            count = cursor.getLong(0);
            size = cursor.getLong(1);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return new long[]{count, size};
    }

    /**
     * 获取短信数
     */
    public static int getSmsCount() {
        Cursor cursor = null;
        int countMmsSms = 0;
        try {
            Context context = AppCore.getContext();
            // Denied READ_SMS on runtime-permission platforms returns 0 before any query.
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_SMS)) {
                return 0;
            }
            cursor = context.getContentResolver()
                    .query(
                            Uri.parse("content://sms/")
                            , null
                            , null
                            , null
                            , null
                    );
            // If an exception is thrown partway through the loop, the catch prints it and the
            // count reached so far is still returned.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String threadId = cursor.getString(cursor
                            .getColumnIndex("thread_id"));
                    if (threadId != null) {
                        countMmsSms++;
                    }
                } while (cursor.moveToNext());
            }

            Logger.log("getPhoneSMSCount() : " + countMmsSms);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countMmsSms;
    }

    /**
     * @return wifi是否开启
     */
    public static int isWifiOn() {
        // Returns 1 only for WIFI_STATE_ENABLED; enabling, disabling, disabled and unknown states
        // all give 0.
        boolean ret;
        Context context = AppCore.getContext();
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int iState = wm.getWifiState();

        if (WifiManager.WIFI_STATE_ENABLED == iState) {
            ret = true;
        } else {
            ret = false;
        }
        return ret ? 1 : 0;
    }

    /**
     * A denied permission returns null, while every other outcome, including a null or failed
     * getLine1Number, returns the number or an empty string, so null signals the permission case.
     */
    public static String getPhoneNumber() {
        String result = null;
        try {
            Context context = AppCore.getContext();
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (null != tm) {
                try {
                    // An exception here is logged and leaves result null, which becomes an empty
                    // string below.
                    result = tm.getLine1Number();
                } catch (Exception e) {
                    Logger.e("Function", "getPhoneNumber ex:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (TextUtils.isEmpty(result) ? "" : result);
    }

    public static int isPlatformSupported() {
        // Returns 1 exactly when RootChecker.isRooted() is true, else 0.
        return RootChecker.isRooted() ? 1 : 0;
    }

    /**
     * The NewApi suppression covers the long StatFs getters, which the SDK check below keeps off
     * devices before API 18.
     */
    @SuppressLint("NewApi")
    public static long getInternalTotalSize() {
        // Total bytes of the data partition equal block count times block size; for example,
        // 15,000,000 blocks of 4096 bytes give 61,440,000,000.
        long totalSize = 0;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT < 18) {
                // The int results are widened into long locals before multiplying, so the product
                // is computed in long arithmetic.
                long blockCount = stat.getBlockCount();
                long blockSize = stat.getBlockSize();
                totalSize = blockCount * blockSize;
            } else {
                long blockCount = stat.getBlockCountLong();
                long blockSize = stat.getBlockSizeLong();
                totalSize = blockCount * blockSize;
            }
        }

        return totalSize;
    }

    @SuppressLint("NewApi")
    public static long getInternalAvailableSize() {
        // Uses available blocks, meaning the blocks open to ordinary apps, times block size; it
        // stays 0 if the data directory is null.
        long availableSize = 0;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT < 18) {
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getAvailableBlocks();
                availableSize = blockCount * blockSize;
            } else {
                long blockSize = stat.getBlockSizeLong();
                long available = stat.getAvailableBlocksLong();
                availableSize = available * blockSize;
            }
        }

        return availableSize;
    }

    @SuppressLint("NewApi")
    public static long getExternalTotalSize() {
        // Uses the primary storage path from StoragePath; a null path or one that does not exist
        // gives 0.
        long totalSize = 0;
        if (StoragePath.getPrimaryStorage() != null) {
            File targetSdCard = new File(StoragePath.getPrimaryStorage());
            if (targetSdCard.exists()) {
                StatFs statFs = new StatFs(StoragePath.getPrimaryStorage());
                if (Build.VERSION.SDK_INT < 18) {
                    long blockSize = statFs.getBlockSize();
                    long blockCount = statFs.getBlockCount();


                    totalSize = blockSize * blockCount;
                } else {
                    long blockSize = statFs.getBlockSizeLong();
                    long blockCount = statFs.getBlockCountLong();
                    totalSize = blockSize * blockCount;
                }
            }
        }

        return totalSize;
    }

    @SuppressLint("NewApi")
    public static long getExternalAvailableSize() {
        // Free bytes on primary storage, from available blocks times block size, or 0 when the
        // path is null or missing.
        long availableSize = 0;
        if (StoragePath.getPrimaryStorage() != null) {
            File targetSdCard = new File(StoragePath.getPrimaryStorage());
            if (targetSdCard.exists()) {
                StatFs statFs = new StatFs(StoragePath.getPrimaryStorage());
                if (Build.VERSION.SDK_INT < 18) {
                    long blockSize = statFs.getBlockSize();
                    long blockCount = statFs.getAvailableBlocks();
                    availableSize = blockSize * blockCount;
                } else {
                    long blockSize = statFs.getBlockSizeLong();
                    long blockCount = statFs.getAvailableBlocksLong();
                    availableSize = blockSize * blockCount;
                }
            }
        }

        return availableSize;
    }

    @SuppressLint("NewApi")
    public static long getSecondaryTotalSize() {
        // Sums the sizes of all secondary volumes. Each volume has its own try, so one that throws
        // is logged and skipped while the others still count; for example, 32 GB and 64 GB cards
        // give 96 GB, or 32 GB if the second fails.
        long totalStorageSize = 0;
        if (StoragePath.getSecondaryStorageList().size() > 0) {
            for (String driver : StoragePath.getSecondaryStorageList()) {
                try {
                    File targetSdCard = new File(driver);
                    if (targetSdCard.exists()) {
                        StatFs statFs = new StatFs(driver);
                        if (Build.VERSION.SDK_INT < 18) {
                            long blockSize = statFs.getBlockSize();
                            long blockCount = statFs.getBlockCount();
                            totalStorageSize += blockSize * blockCount;
                        } else {
                            long blockSize = statFs.getBlockSizeLong();
                            long blockCount = statFs.getBlockCountLong();
                            totalStorageSize += blockSize * blockCount;
                        }
                    }
                } catch (Exception e) {
                    Logger.e("Function", "getSecondaryStorageTotalSize");
                }
            }
        }
        return totalStorageSize;
    }

    @SuppressLint("NewApi")
    public static long getSecondaryAvailableSize() {
        // Same per-volume summing as getSecondaryTotalSize, using available blocks instead of
        // total blocks.
        long availableStorageSize = 0;
        if (StoragePath.getSecondaryStorageList().size() > 0) {
            for (String driver : StoragePath.getSecondaryStorageList()) {
                try {
                    File targetSdCard = new File(driver);
                    if (targetSdCard.exists()) {
                        StatFs statFs = new StatFs(driver);
                        if (Build.VERSION.SDK_INT < 18) {
                            long blockSize = statFs.getBlockSize();
                            long blockCount = statFs.getAvailableBlocks();
                            availableStorageSize += blockSize * blockCount;
                        } else {
                            long blockSize = statFs.getBlockSizeLong();
                            long blockCount = statFs.getAvailableBlocksLong();
                            availableStorageSize += blockSize * blockCount;
                        }
                    }
                } catch (Exception e) {
                    Logger.e("Function", "getSecondaryStorageAvailableSize");
                }
            }
        }
        return availableStorageSize;
    }

    /**
     * 获取手机MAC地址
     */
    public static String getMacAddress() {
        // A cached non-empty address returns at once; a missing WifiManager returns an empty
        // string without caching.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        Context context = AppCore.getContext();
        //获取wifi管理器
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        //获取wifi连接信息
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }

        // If no address was read, Wi-Fi is switched on only when enableWifi reports it changed
        // state, read once right away, then switched off. Wi-Fi that was already on is left
        // untouched. If every read fails, the cached field is still null and null is returned.
        if (TextUtils.isEmpty(macAddress)) {
            // Turn wifi on briefly to read the address, then turn it off again
            if (DeviceUtils.enableWifi()) {
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
                DeviceUtils.disableWifi();
            }
        }

        return macAddress;
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getDeviceId2() {
        // Returns an empty string when permission is denied or an exception is thrown before
        // assignment; a null from getDeviceId is passed through unchanged.
        String deviceId = "";
        try {
            Context context = AppCore.getContext();
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    public static String getSubscriberId() {
        // Empty string on denied permission, a missing telephony service or an exception;
        // otherwise whatever getSubscriberId returns, null included.
        String subscriberId = "";
        try {
            Context context = AppCore.getContext();
            if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                subscriberId = tm.getSubscriberId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriberId;
    }

    public static String getSerialNumber() {
        // Falls back to getDeviceId2 when Build.SERIAL is empty, and so inherits its empty result
        // on denied permission.
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial)) {
            serial = getDeviceId2();
        }

        return serial;
    }
}
