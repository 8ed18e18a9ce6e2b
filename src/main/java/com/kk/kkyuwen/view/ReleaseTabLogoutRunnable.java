/*
 * Clears the stored login by blanking the saved kkssid and user info in SettingDao and resetting
 * UserManager's token and user info. The fragment's activity is used as the context, so the
 * fragment must still be attached when run executes.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

/**
 * 用于退出登录的Runnable
 */
class ReleaseTabLogoutRunnable implements Runnable {

    final ReleaseTabFragment outer;

    ReleaseTabLogoutRunnable(ReleaseTabFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void run() {
        SettingDao.setKkssid(outer.getActivity(), "");
        SettingDao.setInfo(outer.getActivity(), "");
        UserManager.setUserToken("");
        UserManager.setUserInfo((UserInfoDetail) null);
    }
}
