package com.kk.kkyuwen.net.bean;

/**
 * The status and message every server answer carries; subclasses add their data.
 */
public class Resp {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
