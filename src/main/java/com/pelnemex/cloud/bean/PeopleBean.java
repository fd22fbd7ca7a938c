/*
 * Holds a person entry, with an id, a name and an image reference, and parses it from JSON with
 * fastjson, singly or as a list. Each parser returns null for empty input or a failed parse, after
 * printing the stack trace.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class PeopleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String people_id;
    private String name;
    private String oss_resource_id;
    private String image_url;

    public String getPeople_id() {
        return people_id;
    }

    public void setPeople_id(String people_id) {
        this.people_id = people_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOss_resource_id() {
        return oss_resource_id;
    }

    public void setOss_resource_id(String oss_resource_id) {
        this.oss_resource_id = oss_resource_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * The local is named nodeBean but holds a PeopleBean. Null input, empty input and unparseable
     * JSON all end in null.
     */
    public static PeopleBean parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PeopleBean nodeBean = null;
        try {
            nodeBean = JSON.parseObject(json, PeopleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeBean;
    }

    /**
     * Binds each array element to a PeopleBean. A string fastjson cannot read as an array returns
     * null, not an empty list.
     */
    public static List<PeopleBean> parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<PeopleBean> list = null;
        try {
            list = JSON.parseArray(json, PeopleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
