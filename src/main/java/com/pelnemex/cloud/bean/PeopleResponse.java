/*
 * Wraps one page of PeopleBean entries together with the server's total count; fastjson fills both
 * from the "list" and "total" keys.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class PeopleResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PeopleBean> list;
    private long total;

    public List<PeopleBean> getList() {
        return list;
    }

    public void setList(List<PeopleBean> list) {
        this.list = list;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Returns null for empty input or unparseable JSON. A missing "list" key leaves the list null,
     * and a missing "total" leaves it at 0.
     */
    public static PeopleResponse parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PeopleResponse peopleResponse = null;
        try {
            peopleResponse = JSON.parseObject(json, PeopleResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return peopleResponse;
    }


}
