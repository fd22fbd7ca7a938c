/*
 * Converts Chinese characters to toneless pinyin through one shared ICU transliterator, leaving
 * other characters in place and lowercasing the result for search matching.
 */
package com.pelnemex.airmorenew.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（不带声调，音节连写），其他字符原样保留，用于搜索匹配
 */
public class PinyinUtils {
    private static PinyinUtils instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinUtils getInstance() {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    /**
     * Synchronized because every caller shares the single Transliterator instance.
     */
    public synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // Each Han character is converted on its own and appended without spaces, so 张a
                // becomes zhanga.
                sb.append(transliterator.transliterate(String.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }
}
