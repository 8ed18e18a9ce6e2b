package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.UserInfoDetail;

/**
 * Reply carrying a user's profile. A third-party login also brings the session cookie from the
 * Set-Cookie header.
 */
public class UserInfoDetailResp {
    private int status;
    private String message;
    private UserInfoDetail data;
    private transient String cookie;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserInfoDetail getData() {
        return data;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
