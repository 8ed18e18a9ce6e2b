/*
 * Handles the add-friend response: on status 200 the returned relation status sets the add button
 * and toasts the outcome, listed error statuses toast the server message when present, and the
 * requesting view is hidden whatever the outcome.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.MakeFriendRet;
import com.kk.kkyuwen.net.bean.MakeFriendRetResp;

class MakeFriendResponseListener implements Response.Listener<MakeFriendRetResp> {
    private final FindUserInfoActivity activity;

    MakeFriendResponseListener(FindUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(MakeFriendRetResp response) {
        if (response.getStatus() == 200) {
            MakeFriendRet info = response.getData();
            // Status 1 restores the normal drawable with no toast, 2 disables the button with the
            // waiting drawable, 3 hides it; other values change nothing.
            if (info.getStatus() == 1) {
                activity.addButton.setBackgroundResource(R.drawable.add_friend_button_selector);
            } else if (info.getStatus() == 2) {
                activity.addButton.setBackgroundResource(R.drawable.add_friend_wait);
                activity.addButton.setEnabled(false);
                Toast.makeText(activity, R.string.add_friend_already_reqeust, Toast.LENGTH_SHORT).show();
            } else if (info.getStatus() == 3) {
                activity.addButton.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, R.string.add_friend_ok, Toast.LENGTH_SHORT).show();
            }
        } else if (response.getStatus() == -200 || response.getStatus() == -400 || response.getStatus() == -305 || response.getStatus() == -404) {
            if (!TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.add_friend_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.add_friend_fail, Toast.LENGTH_SHORT).show();
        }
        activity.requestingView.setVisibility(View.GONE);
    }
}
