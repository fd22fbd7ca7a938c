/*
 * Describes a place entry with a title and cover images, and parses it with fastjson from JSON
 * whose keys match the snake_case field names. Empty input and parse failures both return null,
 * with the exception printed rather than thrown.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class PlaceBean  implements Serializable {
    private static final long serialVersionUID = 1L;

    private String place_id;
    private String title;
    private String oss_resource_id;
    private String cover_url;
    private String cover_thumb_url;

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
     * Null or empty input skips fastjson and returns null; bad JSON is caught and also returns
     * null.
     */
    public static PlaceBean parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PlaceBean placeBean = null;
        try {
            placeBean = JSON.parseObject(json, PlaceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return placeBean;
    }

    /**
     * Same contract for a JSON array of places, each element bound to a new PlaceBean. Any failure
     * returns null instead of a partial list.
     */
    public static List<PlaceBean> parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<PlaceBean> list = null;
        try {
            list = JSON.parseArray(json, PlaceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
