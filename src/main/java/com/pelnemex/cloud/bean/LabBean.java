/*
 * Describes a lab entry from the cloud service and parses it, singly or as an array, with
 * fastjson. fastjson binds JSON keys to the snake_case properties through the matching getters and
 * setters. Both parsers return null for empty input and print and swallow any parse failure, so
 * null covers both cases.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class LabBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String user_lab_id;
    private String title;
    /**
     * Left at 0 when the JSON has no "resource_count" key.
     */
    private int resource_count;
    private String oss_resource_id;
    private String cover_url;
    private String cover_thumb_url;

    public String getUser_lab_id() {
        return user_lab_id;
    }

    public void setUser_lab_id(String user_lab_id) {
        this.user_lab_id = user_lab_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResource_count() {
        return resource_count;
    }

    public void setResource_count(int resource_count) {
        this.resource_count = resource_count;
    }

    public String getOss_resource_id() {
        return oss_resource_id;
    }

    public void setOss_resource_id(String oss_resource_id) {
        this.oss_resource_id = oss_resource_id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_thumb_url() {
        return cover_thumb_url;
    }

    public void setCover_thumb_url(String cover_thumb_url) {
        this.cover_thumb_url = cover_thumb_url;
    }


    /**
     * Null or empty input returns null without calling fastjson; a malformed string is caught and
     * also yields null.
     */
    public static LabBean parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LabBean labBean = null;
        try {
            labBean = JSON.parseObject(json, LabBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labBean;
    }

    /**
     * Each element of the JSON array becomes a new LabBean. Input that fastjson cannot read as an
     * array ends as null after the stack trace is printed.
     */
    public static List<LabBean> parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<LabBean> list = null;
        try {
            list = JSON.parseArray(json, LabBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


}
