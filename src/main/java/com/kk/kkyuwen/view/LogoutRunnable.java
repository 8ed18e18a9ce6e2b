/*
 * Clears the stored login: it empties the saved session id and user info in settings, then resets
 * the in-memory token and user info in UserManager.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

class LogoutRunnable implements Runnable {

	final MyReleaseFragment fragment;

	LogoutRunnable(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		SettingDao.setKkssid(fragment.getActivity(), "");
		SettingDao.setInfo(fragment.getActivity(), "");
		UserManager.setUserToken("");
		UserManager.setUserInfo((UserInfoDetail) null);
	}
}
