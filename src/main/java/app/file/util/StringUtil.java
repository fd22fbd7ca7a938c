/*
 * Small string helpers: a check for a single Han character in the basic range, reading a whole
 * stream into a string, and a test for a leading ASCII letter.
 */
package app.file.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 根据Unicode编码判断是否为单个中文汉字
     */
    public static boolean isChinese(String str) {
        // matches() requires the entire input to be exactly one character in this range, so both
        // "中文" and "" return false.
        String reg = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(str);
        if (mat.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads to the end of the stream in 4 KB chunks without closing it. The bytes are decoded with
     * the platform default charset.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024 * 4];
        while (true) {
            int numRead = is.read(bytes);
            if (numRead == -1)
                break;
            bos.write(bytes, 0, numRead);
        }
        String result = bos.toString();

        Log.i("String的长度", result.length() + "");
        return result;
    }

    /**
     * 判断一个字符串是否以字母开头
     */
    public static boolean isLetterStart(String input) {
        // The input must be non-empty, because charAt(0) throws on "". Only ASCII letters count,
        // so accented letters return false.
        char firstChar = input.charAt(0);
        if ((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z')) {
            return true;
        }
        return false;

    }
}
