package com.pelnemex.cloud.account;

import com.pelnemex.cloud.bean.UserInfo;

/**
 * The signed-in cloud user. Stands in for the cloud sign-in, which the project does not have: nobody is
 * ever signed in.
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
