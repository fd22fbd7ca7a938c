/*
 * Strips a leading +86 so that numbers match local contact entries: "+86123" becomes "123", while
 * null and other numbers come back unchanged.
 */
package app.core2.common.util;

public class PhoneUtils {

    /**
     * 去掉号码前的国家码 "+86"，使其与通讯录中的本地号码一致
     */
    public static String normalize(String number) {
        if (number != null && number.startsWith("+86")) {
            return number.substring(3);
        }
        return number;
    }
}
