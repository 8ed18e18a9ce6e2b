/*
 * Handles the user info response: on status 200 it fills in name, school and avatar and sets the
 * add-friend button from the relation status; status -305 opens the forced logout dialog and any
 * other status shows a network error toast.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;
import com.kk.kkyuwen.util.AppUtils;

class FindUserInfoResponseListener implements Response.Listener<UserInfoDetailResp> {
    private final FindUserInfoActivity activity;

    FindUserInfoResponseListener(FindUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(UserInfoDetailResp response) {
        if (response.getStatus() == 200) {
            UserInfoDetail info = response.getData();
            activity.nameView.setText(info.getUname());
            activity.schoolView.setText(info.getSchool());
            String url = info.getThumb();
            // An empty or null thumb falls back to an avatar URL built from the user id, and the
            // default portrait drawable is passed to the image loader along with it.
            if (TextUtils.isEmpty(url)) {
                url = AppUtils.getAvatarUrl(info.getUid());
            }
            ImageLoaderManager.getInstance(activity).displayImage(url, activity.headView, R.drawable.mine_header_portrait);
            // Status 1 keeps the button enabled with its normal drawable, 2 shows the waiting
            // drawable and disables it, 3 hides it while keeping its layout space; any other value
            // leaves the button unchanged.
            if (info.getStatus() == 1) {
                activity.addButton.setBackgroundResource(R.drawable.add_friend_button_selector);
            } else if (info.getStatus() == 2) {
                activity.addButton.setBackgroundResource(R.drawable.add_friend_wait);
                activity.addButton.setEnabled(false);
            } else if (info.getStatus() == 3) {
                activity.addButton.setVisibility(View.INVISIBLE);
            }
        } else if (response.getStatus() == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
