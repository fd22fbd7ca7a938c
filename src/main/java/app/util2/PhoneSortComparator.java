/*
 * Sorts phone entries with mobile numbers first, then by ascending type code.
 */
package app.util2;

import android.provider.ContactsContract;

import com.pelnemex.transfer.function.db.bean.PhoneInfo;

import java.util.Comparator;

/**
 * 联系人电话排序：手机号码在前，其余按类型排列
 */
public class PhoneSortComparator implements Comparator<PhoneInfo> {

    @Override
    public int compare(PhoneInfo phone1, PhoneInfo phone2) {
        return Integer.compare(rank(phone1.getType()), rank(phone2.getType()));
    }

    private static int rank(int type) {
        // Mobile ranks as -1, below every other code, so for example mobile, then TYPE_HOME (1),
        // then TYPE_WORK (3).
        return type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? -1 : type;
    }
}
