package com.pelnemex.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    // Language code of the phone's locale, e.g. "en", "zh".
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // e.g. "zh_CN", "zh_TW", "en_US".
    public static String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean isChinese() {
        return "zh".equals(getLanguage());
    }

    // Whether the phone is in mainland China: by its SIM's country, else by its locale.
    public static boolean isDomestic(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
