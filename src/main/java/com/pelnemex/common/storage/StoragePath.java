/*
 * Works out the device's primary and secondary storage roots once, in a static initializer, and
 * offers app cache and files directories with fallbacks. initStorage clears the shared lists and
 * builds storageMap from environment variables, well-known paths and, on Android 6.0 and later,
 * mount points read by MountsParser. registerStorages then sets primaryStorage and fills
 * allStorageList and secondaryStorageList. The getters return these shared lists themselves, so a
 * later initStorage call changes what earlier callers hold. Directory helpers try the app-specific
 * external directory first, then the internal one, then a path built from the package name.
 * describeStorage gathers all of this into a diagnostic text.
 */
package com.pelnemex.common.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This helper class contains constants and static methods for application path.
 */
public class StoragePath {

	private static final String TAG = "StoragePath";
	/**
	 * Filled only by registerStorages from the map's "SECONDARY_STORAGE" entry and handed out as
	 * is by getSecondaryStorageList.
	 */
	private static List<String> secondaryStorageList = new ArrayList<String>();
	/**
	 * Holds the primary root first, when one was found, followed by every secondary root.
	 */
	private static List<String> allStorageList = new ArrayList<String>();

	/**
	 * Stays null when no primary root was found on the first run.
	 */
	private static String primaryStorage;
	/**
	 * Has at most two keys, "EXTERNAL_STORAGE" and "SECONDARY_STORAGE", each present only when a
	 * candidate was found; replaced as a whole on each initStorage call.
	 */
	private static Map<String, List<String>> storageMap;

    static{
        // Runs when the class is loaded, so the first use of any member already does the full
        // storage scan, including reading the mount table.
        initStorage();
    }

	public static List<String> getAllStorageList(){
		return allStorageList;
	}

	/**
	 * Returns the same list object as getAllStorageList.
	 */
	public static List<String> getStorageList(){
		return allStorageList;
	}

    /**
     * Returns the application cache directory, preferring external storage and
     * falling back to internal memory.
     *
     * @param context Application context
     * @return Cache {@link File directory}
     */
	public static File getCacheDir(Context context) {
        return getCacheDirectory(context, true);
    }

	/**
	 * Tries three sources in order: the external cache directory (only when preferExternal is
	 * set), then context.getCacheDir(), then a hard-coded path under /data/data.
	 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        if (preferExternal) {
        	try {
        		// Any exception here is logged and treated like a missing external directory, so
        		// the internal fallback still applies.
        		appCacheDir = getExternalCacheDir(context);
        	} catch (Exception e) {
				Log.e(TAG, "getCacheDirectory exception: "+e.getMessage());
			}
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // This path is only built, not created, so the caller may receive a directory that
            // does not exist.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Log.w(TAG, "Can't define system cache directory! " + cacheDirPath + " will be used.");
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }
	
	/**
	 * Returns null when the external cache directory is missing and cannot be created; a directory
	 * that already exists is returned without checking for .nomedia.
	 */
	private static File getExternalCacheDir(Context context) {
            File appCacheDir = context.getExternalCacheDir();
            if (appCacheDir != null && !appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    Log.w(TAG, "Unable to create external cache directory");
                    return null;
                }
                try {
                    // The .nomedia marker tells Android's media scanner to skip this directory;
                    // failing to create it is logged and does not affect the result.
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
                }
            }
			return appCacheDir;
    }

    /**
     * Same steps as getExternalCacheDir, applied to the app-specific external files directory.
     */
    private static File getExternalFilesDir(Context context) {
        File appCacheDir = context.getExternalFilesDir(null);
        if (appCacheDir != null && !appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create external files directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i(TAG, "Can't create \".nomedia\" file in application external files directory");
            }
        }
        return appCacheDir;
    }

    public static String getPrimaryStorage() {
        return primaryStorage;
    }

    /**
     * Returns the application files directory, preferring external storage and
     * falling back to internal memory.
     *
     * @param context Application context
     * @return Files {@link File directory}
     */
	public static File getFilesDir(Context context) {
        return getFilesDirectory(context, true);
    }

	/**
	 * Same fallback order as getCacheDirectory, ending at the package's /files/ path.
	 */
	public static File getFilesDirectory(Context context, boolean preferExternal) {
        File appFilesDir = null;
        if (preferExternal) {
        	try {
	        	appFilesDir = getExternalFilesDir(context);
            } catch (Exception e) {
				Log.e(TAG, "getFilesDirectory exception: "+e.getMessage());
			}
        }
        if (appFilesDir == null) {
            appFilesDir = context.getFilesDir();
        }
        if (appFilesDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
            Log.w(TAG, "Can't define system files directory! " + cacheDirPath + " will be used.");
            appFilesDir = new File(cacheDirPath);
        }
        return appFilesDir;
    }

    /**
     * Creates only one level with mkdir; if that fails, the parent is returned, so callers cannot
     * tell which of the two they got. For example, "Cache" gives <cacheDir>/Cache, or <cacheDir>
     * itself when mkdir fails.
     */
    public static File getCacheSubDir(Context context, String dir) {
        File parentDir = StoragePath.getCacheDir(context);
        File dirFile = new File(parentDir, dir);
        boolean isDirCreated = dirFile.exists() || dirFile.mkdir();

        return isDirCreated ? dirFile : parentDir;
    }

    /**
     * Same as getCacheSubDir, but under the files directory from getFilesDir.
     */
    public static File getFilesSubDir(Context context, String dir) {
        File parentDir = StoragePath.getFilesDir(context);
        File dirFile = new File(parentDir, dir);
        boolean isDirCreated = dirFile.exists() || dirFile.mkdir();

        return isDirCreated ? dirFile : parentDir;
    }

    /**
     * Builds a multi-line report; failing sections are skipped or logged so the rest of the report
     * is still produced.
     */
    public static String describeStorage(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Brand: ").append(Build.BRAND).append(", Model: ").append(Build.MODEL)
                .append(", SDKVersionName: ").append(Build.VERSION.RELEASE);

        try {
            // If getExternalFilesDir returns null, the resulting NullPointerException is caught
            // and only the rest of this block is skipped.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            sb.append("\nHeapLimit: " + am.getMemoryClass()).append(", HeapSize: " + am.getLargeMemoryClass());
            // ActivityManager.isLowRamDevice exists only from API 19.
            if ( Build.VERSION.SDK_INT  >= 19) {
                sb.append(", isLowRamDevice: " + am.isLowRamDevice());
            }
            sb.append("\nExternalFilesDir: " + context.getExternalFilesDir(null).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String,String> sysEnv = System.getenv();
        sb.append("\nEMULATED_STORAGE_TARGET: " + sysEnv.get("EMULATED_STORAGE_TARGET"));
        sb.append("\nEXTERNAL_STORAGE: " + sysEnv.get("EXTERNAL_STORAGE"));
        sb.append("\nSECONDARY_STORAGE: " + sysEnv.get("SECONDARY_STORAGE"));
        sb.append("\n/storage/emulated/0 exist: " + new File("/storage/emulated/0").exists());
        sb.append("\nExternalStorageDirectory: " + Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append("\nExternalStorage: " + StoragePath.primaryStorage);
        sb.append("\nSecondaryStorage: " + StoragePath.secondaryStorageList.toString());

        // Empty entries are skipped; each listed root gets its existence, writability and child
        // count.
        for (String path : StoragePath.allStorageList) {
        	if (!TextUtils.isEmpty(path)) {
        		File storageDir = new File(path);
        		sb.append("\n" + path);
                sb.append(" exit:" + storageDir.exists());
                sb.append(" canWrite:" + storageDir.canWrite());
                sb.append(" subFiles:"+(storageDir.list() == null ? "null" : storageDir.list().length));
			}
        }

        // storageMap is non-null here because the static initializer has already run initStorage.
        sb.append("\nStorageMap: " + storageMap.toString());
        // A separate parser from the one used in buildStorageMap; its dirs list may be null and is
        // then left out.
        MountsParser mMountsParser = new MountsParser();
        List<String> existingDirs = mMountsParser.getExistingMountDirs();
        if (existingDirs != null) {
            sb.append("\ncat /proc/mounts: " + existingDirs.toString());
        }

        sb.append("\nmount log: " + mMountsParser.getMountsDebugInfo());

        // Calling these also creates the Cache and Logs subdirectories as a side effect.
        sb.append("\nCACHE_DIR: " + StoragePath.getCacheSubDir(context, "Cache").getAbsolutePath())
                .append("\nLOG_DIR: " + StoragePath.getFilesSubDir(context, "Logs").getAbsolutePath());

        return sb.toString();
    }

	public static List<String> getSecondaryStorageList() {
		return secondaryStorageList;
	}


	/**
	 * Chooses EXTERNAL_STORAGE from the first hit among: EMULATED_STORAGE_TARGET plus "/0" if it
	 * exists, /storage/emulated/0 if it exists, then the EXTERNAL_STORAGE variable. For example,
	 * EMULATED_STORAGE_TARGET=/storage/emulated gives /storage/emulated/0.
	 */
	private static Map<String, List<String>> buildStorageMap() {
		Map<String, String> sysEnv = System.getenv();

		Map<String, List<String>> storageMap = new HashMap<String, List<String>>();
		List<String> externalStorageList = null;
        String emulatedTarget = sysEnv.get("EMULATED_STORAGE_TARGET");
        if (!TextUtils.isEmpty(emulatedTarget)) {
            File externalDir = new File(emulatedTarget + File.separator + "0");
            if (externalDir.exists()) {
                storageMap.put("EXTERNAL_STORAGE", Arrays.asList(externalDir.getAbsolutePath()));
            }
        }
        if (!storageMap.containsKey("EXTERNAL_STORAGE")) {
            File externalDir = new File("/storage/emulated/0");
            if (externalDir.exists()) {
                storageMap.put("EXTERNAL_STORAGE", Arrays.asList(externalDir.getAbsolutePath()));
            }
        }
        // This last source is recorded whenever the variable is set, even when neither the path
        // nor its canonical form exists.
        if (!storageMap.containsKey("EXTERNAL_STORAGE")) {
            String externalStorage = sysEnv.get("EXTERNAL_STORAGE");
            if (!TextUtils.isEmpty(externalStorage)) {
                externalStorageList = new ArrayList<String>();
                try {
                    File externalDir = new File(externalStorage);
                    // getCanonicalFile resolves symbolic links and can throw IOException, in which
                    // case the raw variable value is stored.
                    File canonicalDir = externalDir.getCanonicalFile();
                    if (externalDir.exists()) {
                        externalStorageList.add(externalDir.getAbsolutePath());
                    }else if (canonicalDir.exists()) {
                        externalStorageList.add(canonicalDir.getAbsolutePath());
                    }else {
                        externalStorageList.add(externalStorage);
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    externalStorageList.add(externalStorage);
                }
                storageMap.put("EXTERNAL_STORAGE", externalStorageList);
            }
        }
		// SECONDARY_STORAGE is a colon-separated list; an entry is kept only if it exists and
		// listFiles returns non-null, which rules out files that are not directories and
		// directories that cannot be read.
		if (sysEnv.containsKey("SECONDARY_STORAGE")) {
            String[] storageArray = sysEnv.get("SECONDARY_STORAGE").split(":");
            List<String> realStorage = new ArrayList<String>();
            for (String dir : storageArray) {
                if (!TextUtils.isEmpty(dir)) {
                    File mfile = new File(dir);
                    try {
                        if (mfile.exists() && mfile.listFiles() != null) {
                            realStorage.add(dir);
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (realStorage.size() > 0) {
                storageMap.put("SECONDARY_STORAGE", realStorage);
            }

		}
        // Android 6.0+: fall back to mount points when no secondary storage exists
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            // If any secondary path already found exists, the map is returned as it is and the
            // mount table is not read.
            List<String> sdPathList = storageMap.get("SECONDARY_STORAGE");
            String sdPath = null;
            if(sdPathList!=null && sdPathList.size()>0){
                boolean hasSd = false;
                Iterator iterator = sdPathList.iterator();
                while(iterator.hasNext()){
                    sdPath = (String) iterator.next();
                        if(new File(sdPath).exists()){
                            hasSd = true;
                            break;
                        }
                }
                if(hasSd){
                    return storageMap;
                }

            }

            // Otherwise, writable mounts other than the primary path that exist and can be listed
            // replace SECONDARY_STORAGE; if none qualify, the earlier entry stays unchanged.
            MountsParser mountsParser = new MountsParser();
            mountsParser.readMounts();
            List<String> mountsList = mountsParser.getWritableMounts();
            // emulated is null when no primary was found, and removing null then does nothing
            // unless the list holds a null.
            String emulated = storageMap.containsKey("EXTERNAL_STORAGE") ? storageMap.get("EXTERNAL_STORAGE").get(0) : null;
            if(mountsList!=null){
                // Removal needs an exact string match, so a mount that reaches the primary root
                // under another spelling is not removed.
                mountsList.remove(emulated);
                if(mountsList.size()>0){
                    ArrayList<String> extStorageList = new ArrayList<String>();
                    Iterator mountsIter = mountsList.iterator();
                    while(mountsIter.hasNext()){
                        String path = (String) mountsIter.next();
                        File file = new File(path);
                        try {
                            if(file.exists() && file.listFiles()!=null){
                                extStorageList.add(path);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    if(extStorageList.size()>0){
                        storageMap.put("SECONDARY_STORAGE", extStorageList);
                    }
                }

            }

        }

		return storageMap;
	}

	/**
	 * Clears both lists before rebuilding them; primaryStorage is not reset here, so it keeps its
	 * earlier value unless registerStorages assigns a new one.
	 */
	public static void initStorage() {
		secondaryStorageList.clear();
		allStorageList.clear();
		String externalStorage = null;
		if (isMounted()) {
			// The path from Environment is used only when external storage reports MEDIA_MOUNTED.
			externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		storageMap = buildStorageMap();

        Log.d(TAG, "test !!!!!!! mStorageMap:" + storageMap);

		registerStorages(externalStorage, storageMap);
	}

	/**
	 * The primary root is the Environment path, unless that path is empty or is listed as a
	 * secondary, in which case the map's first EXTERNAL_STORAGE entry is used. For example,
	 * Environment /storage/emulated/0 with secondaries [/storage/sdcard1] gives allStorageList
	 * [/storage/emulated/0, /storage/sdcard1].
	 */
	private static void registerStorages(String externalStorage, Map<String, List<String>> storageMap) {
        List<String> externalStorageList = storageMap.get("EXTERNAL_STORAGE");
        List<String> secondaryStorageList = storageMap.get("SECONDARY_STORAGE");

        if (TextUtils.isEmpty(externalStorage)) {
            if (externalStorageList != null && externalStorageList.size() > 0) {
                allStorageList.add(externalStorageList.get(0));
                primaryStorage = externalStorageList.get(0);
            }

        }else {
            if (secondaryStorageList != null && secondaryStorageList.contains(externalStorage)) {
                if (externalStorageList != null && externalStorageList.size() > 0) {
                    allStorageList.add(externalStorageList.get(0));
                    primaryStorage = externalStorageList.get(0);
                }
            }else {
                allStorageList.add(externalStorage);
                primaryStorage = externalStorage;
            }
        }

        if (secondaryStorageList != null && secondaryStorageList.size() > 0) {
            allStorageList.addAll(secondaryStorageList);
            // The qualified name is needed because the local variable of the same name hides the
            // field.
            StoragePath.secondaryStorageList.addAll(secondaryStorageList);
        }

        Log.d(TAG, "test!!! mAllStorageList"+allStorageList.size());
	}

	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

    /**
     * Matches by plain string prefix against each SECONDARY_STORAGE root, so /storage/sdcard1/DCIM
     * matches the root /storage/sdcard1.
     */
    public static boolean isSecondaryStorage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean flag = false;
        if (storageMap.containsKey("SECONDARY_STORAGE")) {
            for (String storagePath : storageMap.get("SECONDARY_STORAGE")) {
                if (path.startsWith(storagePath)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
