/*
 * Broadcast receiver that reloads the release list when recordings change, login completes, the
 * avatar or user name is updated, or the user logs out. For an avatar update it first evicts the
 * cached image so the new one loads. That image URL is the user's thumb, or one built from the
 * session uid when there is no thumb.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

class UserInfoChangeReceiver extends BroadcastReceiver {

	final MyReleaseFragment fragment;

	UserInfoChangeReceiver(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 录音、登录、用户信息或登出相关广播到来时刷新录音列表
		if (action.equals("com.kk.kkyuwen.action_broadcast_record_data_changed") ||// 录音数据变更
				action.equals("param_login_success_getuserinfo") ||// 登陆成功后拿到用户信息
				action.equals("com.kk.kkyuwen.action_broadcast_update_portarit") ||// 更新头像
				action.equals("com.kk.kkyuwen.action_broadcast_update_uname") ||// 更新用户名
				action.equals("broadcast_logout")) {// 登出刷新列表
			if (action
					.equals("com.kk.kkyuwen.action_broadcast_update_portarit")) {
				// Eviction needs a logged-in session. When neither the thumb nor the uid yields a
				// URL, nothing is evicted, but the list still reloads.
				if (UserSession.isLoggedIn()) {
					String portaitUrl = "";
					if (UserManager.getUserInfo() != null) {
						portaitUrl = UserManager.getUserInfo()
								.getThumb();
					}
					if (TextUtils.isEmpty(portaitUrl)) {
						String uid = UserSession.getUid();
						if (!TextUtils.isEmpty(uid)) {
							portaitUrl = AppUtils
									.getAvatarUrl(uid);
						}
					}
					// 清除旧头像的缓存
					if (!TextUtils.isEmpty(portaitUrl)) {
						ImageLoaderManager.getInstance(
								fragment.getActivity())
								.evictImage(portaitUrl);
					}
				}
			}
			if (action
					.equals("com.kk.kkyuwen.action_broadcast_record_data_changed")) {
			}
			// The reload runs for all five actions, after any eviction above; any other action is
			// ignored.
			fragment.reload();
		}
	}
}
