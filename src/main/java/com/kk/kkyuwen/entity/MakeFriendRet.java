/*
 * Carries a single integer status value with a getter and a setter.
 */
package com.kk.kkyuwen.entity;

public class MakeFriendRet {

	int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
