/*
 * Holds a signed-in user's tokens and User record as parsed by fastjson, and keeps the raw JSON
 * they came from in original_data. getShowName picks a display label from the User record.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String api_token;
    private String identity_token;
    private User userInfo;
    /**
     * Filled by parse2Bean with the exact input string, not from a JSON key.
     */
    private String original_data;

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getIdentity_token() {
        return identity_token;
    }

    public void setIdentity_token(String identity_token) {
        this.identity_token = identity_token;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public String getOriginal_data() {
        return original_data;
    }

    public void setOriginal_data(String original_data) {
        this.original_data = original_data;
    }

    /**
     * Parses first, then stores the input in original_data. An exception at either step is
     * printed, leaves dataBack null and returns null.
     */
    public static UserInfo parse2Bean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UserInfo dataBack = null;
        try {
            dataBack = JSON.parseObject(json, UserInfo.class);
            dataBack.setOriginal_data(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBack;
    }

    // email first, then telephone, then nickname
    public String getShowName() {
        // Each candidate must be non-empty to win. For example, an empty email and a telephone of
        // "123" return "123". A null userInfo, or all three fields empty, gives "" and never null.
        User user = this.userInfo;
        if (user != null) {
            String email = user.getEmail();
            if (!TextUtils.isEmpty(email)) {
                return email;
            }
            String telephone = this.userInfo.getTelephone();
            if (!TextUtils.isEmpty(telephone)) {
                return telephone;
            }
            String nickname = this.userInfo.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            }
        }
        return "";
    }

}
