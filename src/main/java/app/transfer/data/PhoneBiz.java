/*
 * Singleton that saves PhoneInfo records through the record's own save call.
 */
package app.transfer.data;

import com.pelnemex.transfer.function.db.bean.PhoneInfo;

public class PhoneBiz {

    private static class InstanceHolder
    {
        public static final PhoneBiz instance = new PhoneBiz();
    }

    public static PhoneBiz getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 新增手机信息
     */
    public void savePhone(PhoneInfo phoneInfo) {
        phoneInfo.save();
    }

}
