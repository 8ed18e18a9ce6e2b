/*
 * Handles the server's reply to an agree, refuse or ignore action sent by agreeFriend. On status
 * 200 it may toast, depending on the returned relation status and the action, then reloads page 1
 * to show the new state. Status -305 forces a logout, other statuses toast a network error, and
 * the requesting indicator is hidden in every case.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.FriendRelationResp;
import com.kk.kkyuwen.util.AppUtils;

class FriendRelationResponseListener implements Response.Listener<FriendRelationResp>{
	final MessageContentFragment fragment;
	final int action;
	
	FriendRelationResponseListener(MessageContentFragment fragment, int action) {
		this.fragment = fragment;
		this.action = action;
	}
	@Override
	public void onResponse(FriendRelationResp response) {
		int status = response.getStatus();
		if(status == 200){
			// Relation status 1 with an ignore or refuse action, or 3 with agree, gives a toast; 2
			// and other values give none.
			int relateStatus = response.getData().getStatus();
			if(relateStatus == 1){
				// 3: ignore, 2: refuse
				if(action == 3 || action == 2){
					Toast.makeText(fragment.getActivity(), R.string.msg_user_ignore_friend_req, Toast.LENGTH_SHORT).show();
				}
			} else if (relateStatus == 2){
				
			} else if(relateStatus == 3){
				// 1: agree
				if(action == 1){
					Toast.makeText(fragment.getActivity(), R.string.msg_user_agree_friend_req, Toast.LENGTH_SHORT).show();
				}
			}
			// Resetting currentPage makes later load-more calls count on from page 1 after this
			// reload.
			fragment.currentPage = 1;
			fragment.loadMessages(fragment.currentPage, false);
		} else if (status == -305){
        	AppUtils.showForcedLogoutDialog((Context) fragment.getActivity());
        }else{
			Toast.makeText(fragment.getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
		fragment.requestingImage.setVisibility(View.GONE);
	}
}
