/*
 * Keeps the hotspot name and password in a lazily created singleton, loaded from and saved to the
 * "apinfo" SharedPreferences file. loadApInfo must run first. It stores the Context that
 * saveApInfo later writes with, and fills the in-memory pair that getApInfo returns.
 */
package com.pelnemex.airmorenew.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnemex.common.logger.Logger;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 热点名称与密码的存取
 */
public class HotspotConfig {

    private String TAG = "ApUtil";

    /**
     * Index 0 holds the name and index 1 the password; both stay null until loadApInfo or
     * saveApInfo runs.
     */
    private String[] apInfo = new String[2];// 0:apname,1:appwd

    private HotspotConfig() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        public static final HotspotConfig INSTANCE = new HotspotConfig();
    }

    public static HotspotConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Eight digits, each 0 to 9 from SecureRandom, kept as text so that leading zeros survive.
     */
    public static String generatePassword() {
        Random random = new SecureRandom();
        StringBuffer pwd = new StringBuffer();
        int pwdSize = 8;
        for (int i = 0; i < pwdSize; i++) {
            pwd.append(random.nextInt(10));
        }
        return pwd.toString();
    }

    /**
     * Returns a new array, so callers cannot change the stored pair, with null entries replaced by
     * empty strings.
     */
    public String[] getApInfo() {
        String[] info = new String[]{apInfo[0], apInfo[1]};
        if (apInfo[0] == null) {
            info[0] = "";
        }
        if (apInfo[1] == null) {
            info[1] = "";
        }
        return info;
    }

    public void loadApInfo(Context context) {
        this.context = context;
        try {
            SharedPreferences sp = context.getSharedPreferences("apinfo", Context.MODE_PRIVATE);

            apInfo[0] = sp.getString("apname", "AirMoreAP");
            // The default password is generated on every call and is not stored, so each load
            // yields a new one until saveApInfo saves a password.
            apInfo[1] = sp.getString("appwd", generatePassword());

            Logger.debug(TAG, "intData ssid: " + apInfo[0]);
        } catch (Exception e) {
            Logger.e(TAG, "intData ex: " + e.getLocalizedMessage());
            apInfo[0] = "AirMoreAP";
            apInfo[1] = generatePassword();
        }
    }

    private Context context;

    public void saveApInfo(String ssid, String pwd) {
        // Memory is updated before the write, so getApInfo returns the new values even if saving
        // fails; a failure is only logged.
        apInfo[0] = ssid;
        apInfo[1] = pwd;
        try {
            SharedPreferences sp = context.getSharedPreferences("apinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("apname", ssid);
            edit.putString("appwd", pwd);
            // commit writes synchronously, on the calling thread.
            edit.commit();
            Logger.debug(TAG, "saveAp ssid: " + apInfo[0]);
        } catch (Exception e) {
            Logger.e(TAG, "saveAp ex: " + e.getLocalizedMessage());
        }
    }

}
