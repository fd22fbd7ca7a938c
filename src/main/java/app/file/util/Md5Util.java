/*
 * Computes MD5 digests of a file's contents or of a string and renders them as 32 lowercase hex
 * characters.
 */
package app.file.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns an empty string when the file is missing or any exception occurs while reading or
     * hashing. Otherwise the file is read in 1 KB chunks into the digest.
     */
    public static String md5File(String file) {
        String value = "";
        File fileName = new File(file);
        if (!fileName.exists()) {
            return "";
        }

        try {
            byte[] buffer = new byte[1024];
            InputStream fis = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();

            byte[] md5Bytes = md5.digest();
            value = toHexString(md5Bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static String md5String(String content) {
        String value = "";

        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so a non-ASCII string can hash
            // differently on devices with different defaults. A null content throws, because only
            // NoSuchAlgorithmException is caught.
            messagedigest.update(content.getBytes());
            value = toHexString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift stops a negative byte from sign-extending. For example,
            // 0xA5 gives high nibble 10 ('a') and low nibble 5, so the output is "a5".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }

        return sb.toString();
    }
}
