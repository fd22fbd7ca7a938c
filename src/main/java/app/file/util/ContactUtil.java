/*
 * Turns contact data into display strings: getDisplayName builds a name from a ContactInfo,
 * getContactSortKey reads one contact's index label from the Android contacts provider, and
 * formatPhoneNumber splits a number into dash-separated groups. formatPhoneNumber calls
 * getCountryCodePrefix, which uses the countryCodes string array and AppCore's context. The
 * methods are static and keep no state.
 */
package app.file.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.core.AppCore;
import com.airmore.R;
import com.pelnemex.transfer.function.db.bean.ContactInfo;

public class ContactUtil {

    public static String getDisplayName(ContactInfo contactInfo) {
        if (TextUtils.isEmpty(contactInfo.getFirstName())
                && TextUtils.isEmpty(contactInfo.getMiddleName())
                && TextUtils.isEmpty(contactInfo.getLastName())) {
            return contactInfo.getNickName();
        }
        // When StringUtil.isChinese accepts the first character of the last or first name, parts
        // join last-middle-first with no separator; otherwise first-middle-last with single
        // spaces, so first "Ann" and last "Lee" give "Ann Lee".
        if ((!TextUtils.isEmpty(contactInfo.getLastName()) && StringUtil.isChinese(contactInfo.getLastName().substring(0, 1)))
                || (!TextUtils.isEmpty(contactInfo.getFirstName()) && StringUtil.isChinese(contactInfo.getFirstName().substring(0, 1)))) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(contactInfo.getLastName())) {
                stringBuilder.append(contactInfo.getLastName());
            }
            if (!TextUtils.isEmpty(contactInfo.getMiddleName())) {
                stringBuilder.append(contactInfo.getMiddleName());
            }
            if (!TextUtils.isEmpty(contactInfo.getFirstName())) {
                stringBuilder.append(contactInfo.getFirstName());
            }
            return stringBuilder.toString();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(contactInfo.getFirstName())) {
                stringBuilder.append(contactInfo.getFirstName());
            }
            if (!TextUtils.isEmpty(contactInfo.getMiddleName())) {
                stringBuilder.append(stringBuilder.length() > 0 ? " " : "").append(contactInfo.getMiddleName());
            }
            if (!TextUtils.isEmpty(contactInfo.getLastName())) {
                stringBuilder.append(stringBuilder.length() > 0 ? " " : "").append(contactInfo.getLastName());
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 获得国家或地区的区号
     */
    private static String getCountryCodePrefix(Context context, String number) {
        String preNumber = "";

        String[] countries = context.getResources().getStringArray(R.array.countryCodes);
        for (int index = 0; index < countries.length; index++) {
            String[] values = countries[index].split(",");
            if (number.startsWith("+" + values[0].trim())) {
                preNumber = values[0].trim();
                break;
            }
        }

        return preNumber;
    }

    /**
     * 排序号
     */
    public static String getContactSortKey(Context context, String contactId) {
        String[] columns = new String[1];
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            columns[0] = "phonebook_label";
        }

        Cursor contactCursor = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        columns, ContactsContract.Contacts.Data._ID + "=?", new String[]{contactId}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached below API 19, or when the label query threw or returned null; this fallback
        // query is outside the try, so its exceptions reach the caller.
        if (contactCursor == null) {
            columns[0] = ContactsContract.Contacts.SORT_KEY_PRIMARY;
            contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    columns, ContactsContract.Contacts.Data._ID + "=?", new String[]{contactId}, null);
        }
        String sortKey = "#";
        if (contactCursor != null) {
            if (contactCursor.moveToFirst()) {
                sortKey = contactCursor.getString(0);
                if (!TextUtils.isEmpty(sortKey) && sortKey.length() > 0) {
                    // Only below KitKat is the raw sort key cut to its uppercase first letter; on
                    // newer releases the value read is returned as is.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (StringUtil.isLetterStart(sortKey)) {
                            sortKey = sortKey.substring(0, 1).toUpperCase();
                        } else {
                            sortKey = "#";
                        }
                    }
                } else {
                    sortKey = "#";
                }
            }
            contactCursor.close();
        }

        return sortKey;
    }

    /**
     * 格式化电话号码
     */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        if(number.contains("-")) {
            return number;
        }

        StringBuilder numberBuilder = new StringBuilder();
        number = number.replace(" ", "");

        String preNumber = "";
        String countryCode = "";
        if (number.startsWith("+")) {
            countryCode = getCountryCodePrefix(AppCore.getContext(), number);
        } else if (number.startsWith("400")) {
            preNumber = "400";
            number = number.substring(3);
        }

        if (null != countryCode && !"".equals(countryCode)) {
            number = number.substring(countryCode.length() + 1);
            preNumber = "+" + countryCode + "-";
        }

        String field = "";
        int fieldCount = 0;

        String sourceNumber = number;
        // Example: "13812345678" peels off "5678" then "1234", leaves "138", giving
        // "138-1234-5678"; with an entry for 86, "+8613812345678" gives "+86-138-1234-5678".
        while (sourceNumber.length() > 4) {
            field = sourceNumber.substring(sourceNumber.length() - 4);
            sourceNumber = sourceNumber.substring(0, sourceNumber.length() - 4);
            numberBuilder.insert(0, "-" + field);
            fieldCount++;
        }
        // The leftover head holds at most four characters, or none when the input was just "400".
        numberBuilder.insert(0, number.substring(0, number.length() - fieldCount * 4));

        numberBuilder.insert(0, preNumber);

        return numberBuilder.toString();
    }

}
