/*
 * Holds a push type code and a message flag, exposed through getters only.
 */
package com.kk.kkyuwen.entity;

public class UMengPushInfo {

    private int type;

    private boolean message;

    public int getType() {
        return type;
    }

    public boolean getMessage() {
		return message;
	}

}
