/*
 * Keeps an in-memory map of UserInfo keyed by uniqueId beside the LitePal table. The private
 * constructor loads every stored user into the map on the first getInstance call. Save and update
 * write to the database, then to the map, and getUser reads only the map.
 */
package app.transfer.data;

import android.util.Log;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.db.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class UserBiz {


    private static class InstanceHolder
    {
        public static final UserBiz instance = new UserBiz();
    }

    /**
     * A later user with the same uniqueId replaces the earlier entry.
     */
    private Map<String,UserInfo> userList = new HashMap<>();

    public static UserBiz getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 新增用户
     */
    public void saveUser(UserInfo userInfo) {
        userInfo.save();
        userList.put(userInfo.getUniqueId(),userInfo);
    }

    public UserInfo getUser(final String uniqueId)
    {
        if(userList.containsKey(uniqueId))
        {
            return userList.get(uniqueId);
        }
        return null;
    }

    public void updateUser(UserInfo userInfo) {
        Log.d("UserBiz","update UserInfo :"+userInfo.toString());
        UserInfo db = getUser(userInfo.getUniqueId());
        if (null != db) {
            try {
                // The update targets the cached row's id, not the incoming object's; with no
                // cached match, nothing is written to the database, yet the map still takes the
                // new object.
                userInfo.update(db.getId());
            } catch (Exception e) {
                Logger.error(e,"UserBiz UserInfo update ex:");
            }
        }
        userList.put(userInfo.getUniqueId(),userInfo);
    }

    private UserBiz()
    {
        List<UserInfo> list = DataSupport.findAll(UserInfo.class);
        for(UserInfo userInfo : list)
        {
            userList.put(userInfo.getUniqueId(),userInfo);
        }
    }




}
