/*
 * Small string helpers: emptiness, a null-to-empty default, the file name from a path, and
 * matching one string against an array of candidates.
 */
package com.pelnemex.common;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String nonNull(String str) {
        return str == null ? "" : str;
    }

    // A notification text that carries no content: blank, or the time stamp ("10:30", "10:30 AM", "下午3:05").
    public static boolean isIgnorable(String text) {
        if (text == null || text.trim().length() == 0) {
            return true;
        }
        // The pattern allows up to 3 non-digits, 1 or 2 hour digits, a colon, 2 minute digits,
        // then up to 5 non-digits. "10:30 AM" matches, but "Meeting at 10:30" does not, because it
        // has too many leading non-digits.
        return text.trim().matches("\\D{0,3}\\d{1,2}:\\d{2}\\D{0,5}");
    }

    public static String getNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1, so the whole string is returned. A path ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * str may be null here because it is only the argument to equals, but no candidate may be
     * null. containsAny and startsWithAny also need a non-null str.
     */
    public static boolean equalsAny(String str, String[] candidates) {
        for (String s : candidates) {
            if (s.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(String str, String[] parts) {
        for (String s : parts) {
            if (str.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startsWithAny(String str, String[] prefixes) {
        for (String s : prefixes) {
            if (str.startsWith(s)) {
                return true;
            }
        }
        return false;
    }
}
