/*
 * Caches user settings read from a preference store, in one lazily created singleton. The
 * constructor loads every value once, mostly from the setting_info section, with the hidden hints
 * read from tip_info and defaults used for absent keys. Getters then return only the cached
 * fields. Each setter writes the store first and then updates its field, so after startup the
 * store is only written, never read. Loading may also replace the portrait key through its setter,
 * which saves the new key at once.
 */
package com.pelnemex.airmorenew.update;

import android.os.Build;
import android.text.TextUtils;

import app.file.util.NumberUtil;
import com.pelnemex.common.storage.PreferenceStore;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SettingsManager {
    private Set<String> hiddenHints;
    private boolean keepScreenOn;
    private boolean postCrashLogEnabled;
    private boolean autoCheckVersion;
    private boolean displayHiddenFiles;
    private boolean qrScanVoiceEnabled;
    private boolean transferNeedCheck;
    private String userPortraitKey;
    private int musicPlayMode;
    private String saveRootPath;
    private PreferenceStore storage;
    private String userName;

    public static SettingsManager getInstance() {
        return SettingsManagerHolder.instance;
    }
    private static class SettingsManagerHolder {
        public static final SettingsManager instance = new SettingsManager();
    }

    private SettingsManager() {
        storage = PreferenceStore.getInstance();
        loadSettings();
    }

    private void loadSettings() {
        qrScanVoiceEnabled =  storage.getBoolean2("setting_info", "QrScanVoiceToggle", true);
        postCrashLogEnabled = storage.getBoolean2("setting_info", "PostCrashLogToggle", true);
        keepScreenOn =  storage.getBoolean2("setting_info", "KeepScreenOnToggle", false);
        autoCheckVersion =  storage.getBoolean2("setting_info", "AutoCheckVersionToggle", true);
        displayHiddenFiles =  storage.getBoolean2("setting_info", "DisplayHiddenFiles", false);
        saveRootPath =  storage.getString2("setting_info", "AppSaveRootPath", "");
        musicPlayMode =  storage.getInt2("setting_info", "MusicPlayModel", 0);
        // The empty set passed here is the default when no hint set is stored.
        hiddenHints =  storage.getStringSet2("tip_info", "ServerHideNewHint", new HashSet<String>());
        // The device model from Build.MODEL names the user until a name is set.
        userName = storage.getString2("setting_info", "User_Name",  Build.MODEL);
        userPortraitKey =  storage.getString2("setting_info", "User_Portrait_Key", "1");
        // Replace the default or legacy portrait keys with a random one between 10 and 17
        if (userPortraitKey.equals("1") || (NumberUtil.isNumeric(userPortraitKey) && Integer.parseInt(userPortraitKey) < 10  && Integer.parseInt(userPortraitKey) > 1)) {
            Random random = new Random();
            int rNum = 10 + random.nextInt(8);
            setUserPortraitKey(rNum + "");
        }
        transferNeedCheck =  storage.getBoolean2("setting_info", "Transfer_NeedCheck", false);
    }

    public String getSaveRootPath() {
        return saveRootPath;
    }

    public int getMusicPlayMode() {
        return musicPlayMode;
    }

    public String getUserPortraitKey() {
        return userPortraitKey;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Ignores null and already-hidden hints, so the store is written only for a new hint. The
     * empty set goes in first and the full set second, so the full set is what remains stored.
     */
    public void addHiddenHint(String hint) {
        if (hint != null && !hiddenHints.contains(hint)) {
            hiddenHints.add(hint);
            storage.putStringSet("tip_info", "ServerHideNewHint", new HashSet<String>());
            storage.putStringSet("tip_info", "ServerHideNewHint", hiddenHints);
        }
    }
    public boolean isAutoCheckVersion() {
        return autoCheckVersion;
    }

    public boolean isDisplayHiddenFiles() {
        return displayHiddenFiles;
    }

    /**
     * A null or empty tag counts as hidden, so a hint with no tag reports as never shown.
     */
    public boolean isHintHidden(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return true;
        }

        return hiddenHints.contains(tag);
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isTransferNeedCheck() {
        return transferNeedCheck;
    }

    public boolean isPostCrashLogEnabled() {
        return postCrashLogEnabled;
    }

    public boolean isQrScanVoiceEnabled() {
        return qrScanVoiceEnabled;
    }

    /**
     * The path is stored as given, with no check.
     */
    public void setSaveRootPath(String path) {
        storage.putString("setting_info", "AppSaveRootPath", path);
        saveRootPath = path;
    }

    public void setAutoCheckVersion(boolean toggle) {
        storage.putBoolean("setting_info", "AutoCheckVersionToggle", toggle);
        autoCheckVersion = toggle;
    }

    public void setDisplayHiddenFiles(boolean toggle) {
        storage.putBoolean("setting_info", "DisplayHiddenFiles", toggle);
        displayHiddenFiles = toggle;
    }

    public void setKeepScreenOn(boolean keepOn) {
        storage.putBoolean("setting_info", "KeepScreenOnToggle", keepOn);
        keepScreenOn = keepOn;
    }

    /**
     * The mode is stored as given, with no range check; the value read at load defaults to 0.
     */
    public void setMusicPlayMode(int mode) {
        storage.putInt("setting_info", "MusicPlayModel", mode);
        musicPlayMode = mode;
    }

    public void setTransferNeedCheck(boolean note) {
        storage.putBoolean("setting_info", "Transfer_NeedCheck", note);
        transferNeedCheck = note;
    }

    public void setUserPortraitKey(String key) {
        storage.putString("setting_info", "User_Portrait_Key", key);
        userPortraitKey = key;
    }

    public void setPostCrashLogEnabled(boolean enabled) {
        storage.putBoolean("setting_info", "PostCrashLogToggle", enabled);
        postCrashLogEnabled = enabled;
    }

    public void setQrScanVoiceEnabled(boolean enabled) {
        storage.putBoolean("setting_info", "QrScanVoiceToggle", enabled);
        qrScanVoiceEnabled = enabled;
    }

    /**
     * Replaces the name that otherwise defaults to the device model.
     */
    public void setUserName(String username) {
        storage.putString("setting_info", "User_Name", username);
        userName = username;
    }
}
