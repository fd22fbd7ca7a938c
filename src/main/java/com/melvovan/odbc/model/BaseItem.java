/*
 * Serializable base item; equals and hashCode key on mID when it is non-empty and fall back to
 * object identity otherwise.
 */
package com.melvovan.odbc.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseItem implements Serializable {

    public String mID; // 记录id
    public String mShowName; // 显示名称
    public Object mTag; // 标记
    public boolean bCanDelete = true; // 是否可删除
    public boolean bExist = true; // 是否存在

    /**
     * Two items with mID "7" match whatever their names; with a null or empty mID an item equals
     * only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseItem) {
            BaseItem base = (BaseItem) obj;
            if (!TextUtils.isEmpty(mID)) {
                return mID.equals(base.mID);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(mID)) {
            return mID.hashCode();
        }
        return super.hashCode();
    }
}
