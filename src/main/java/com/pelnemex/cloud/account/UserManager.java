package com.pelnemex.cloud.account;

import com.pelnemex.cloud.bean.UserInfo;

/**
 * The signed-in cloud user. A stand-in for the cloud sign-in: nobody is ever signed in (getUserInfo() is null).
 */
public class UserManager {
    private static final UserManager instance = new UserManager();

    private UserInfo userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
