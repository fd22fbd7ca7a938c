/*
 * Singleton that stores and loads ContactInfo records through LitePal. It saves new contacts,
 * looks up one contact by id, or many contacts from a comma-separated id string in batches, and
 * updates a contact by its own id.
 */
package app.transfer.data;

import android.util.Log;

import com.pelnemex.transfer.function.db.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ContactBiz {

    private static class InstanceHolder
    {
        public static final ContactBiz instance = new ContactBiz();
    }

    public static ContactBiz getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 新增联系人
     */
    public void saveContact(ContactInfo contactInfo) {
        contactInfo.save();
    }

    public ContactInfo findContact(int id)
    {
        Log.d("ContactBiz","id:"+id);
        // The true argument asks LitePal to load associated records eagerly.
        return DataSupport.find(ContactInfo.class,id,true);
    }

    /**
     * Splits the ids into pages of pageSize and queries each page. For example, "1,2,3,4,5" with
     * size 2 gives 5/2+1=3 pages: [0,2), [2,4) and [4,5). With four ids, 4/2+1=3 is reduced to 2.
     * A pageSize of 0 throws ArithmeticException, and an empty or non-numeric id throws
     * NumberFormatException.
     */
    public List<ContactInfo> findContactsByIds(final String ids, int pageSize) {
        String[] idArray = ids.split(",");
        // 获取下标的分页数
        int pageCount = idArray.length / pageSize + 1;
        if (idArray.length % pageSize == 0) {
            pageCount = pageCount - 1;
        }
        List<ContactInfo> list = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            int start = i * pageSize;
            int end = (i + 1) * pageSize;
            if (end >= idArray.length) {
                end = idArray.length;
            }
            long[] tmpArray = new long[end - start];
            for (int j = start; j < end; j++) {
                tmpArray[j - start] = Integer.valueOf(idArray[j]).intValue();
            }
            List<ContactInfo> result = DataSupport.findAll(ContactInfo.class,true, tmpArray);
            list.addAll(result);
        }
        return list;
    }

    public void updateContact(ContactInfo contactInfo) {
        contactInfo.update(contactInfo.getId());
    }
}
