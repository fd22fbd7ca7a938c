/*
 * Carries the account's storage quota, used space and VIP state, plus the user's own people id,
 * parsed by fastjson from snake_case keys. parse2Bean returns null on empty input or on a parse
 * failure.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * changing fields changes it.
 */
public class SpaceInfo implements Serializable {
    private String my_people_id;

    /**
     * Both space values are stored exactly as parsed; no unit conversion or check that used_space
     * fits within total_space happens here.
     */
    private long total_space;
    private long used_space;
    private boolean is_vip;
    private long vip_expired_at;

    public String getMy_people_id() {
        return my_people_id;
    }

    public void setMy_people_id(String my_people_id) {
        this.my_people_id = my_people_id;
    }

    public long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(long total_space) {
        this.total_space = total_space;
    }

    public long getUsed_space() {
        return used_space;
    }

    public void setUsed_space(long used_space) {
        this.used_space = used_space;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }

    /**
     * Empty input returns null before fastjson is called; an exception is printed and also leaves
     * null.
     */
    public static SpaceInfo parse2Bean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SpaceInfo dataBack = null;
        try {
            dataBack = JSON.parseObject(json, SpaceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBack;
    }
}
