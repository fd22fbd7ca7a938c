/*
 * Reports whether a string parses as a decimal int. So "-7" is true, while null, "", "12.5" and
 * values outside the int range are false.
 */
package app.file.util;

public class NumberUtil {

    public static boolean isNumeric(String number) {

        try {
            Integer.valueOf(number);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
