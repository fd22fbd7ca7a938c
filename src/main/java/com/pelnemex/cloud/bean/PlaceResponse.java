/*
 * Wraps one page of PlaceBean entries with the total count, which fastjson reads from the "total"
 * and "list" keys.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class PlaceResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private long total;
    private List<PlaceBean> list;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<PlaceBean> getList() {
        return list;
    }

    public void setList(List<PlaceBean> list) {
        this.list = list;
    }

    /**
     * The local named peopleResponse holds a PlaceResponse. Empty input or unparseable JSON
     * returns null, and absent keys leave total at 0 and list as null.
     */
    public static PlaceResponse parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PlaceResponse peopleResponse = null;
        try {
            peopleResponse = JSON.parseObject(json, PlaceResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return peopleResponse;
    }


}
