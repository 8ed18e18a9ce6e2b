package com.kk.kkyuwen.net.bean;

/**
 * Reply of set_user_info.do: data is true when the field was saved.
 */
public class UpdateUserInfoResp {
    private int status;
    private String message;
    private boolean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isData() {
        return data;
    }
}
