package com.kk.kkyuwen.net.bean;

/**
 * Reply of the phone login, code and password steps: status, a success flag and a message. The
 * session cookie comes from the Set-Cookie header, not from the JSON.
 */
public class PhoneResp {
    private int status;
    private boolean data;
    private String message;
    private transient String cookie;

    public int getStatus() {
        return status;
    }

    public boolean isData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
