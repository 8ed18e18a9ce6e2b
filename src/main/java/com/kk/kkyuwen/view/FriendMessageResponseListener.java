/*
 * Handles one loaded page of friend messages. On status 200 it replaces or extends the fragment's
 * shared messages list and redraws the adapter. On -305 it forces a logout, and any other status
 * shows a network error toast. In every case it then ends the list's refresh and load-more states
 * and hides the loading view.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.FriendMessageResp;
import com.kk.kkyuwen.util.AppUtils;

class FriendMessageResponseListener implements Response.Listener<FriendMessageResp>{
	final MessageContentFragment fragment;
	final boolean append;
	final int page;
	
	FriendMessageResponseListener(MessageContentFragment fragment, boolean append, int page) {
		this.fragment = fragment;
		this.append = append;
		this.page = page;
	}
	
	@Override
	public void onResponse(FriendMessageResp response) {
		int status = response.getStatus();
		if(status == 200){
			// A non-append load, such as the first page or a reload after an action, replaces all
			// rows; load-more keeps them.
			if(!append){
				fragment.messages.clear();
			}
			
			// The tip appears only on page 1 with at least one message, while the first-time
			// preference is still unset.
			if(page == 1 && response.getData().size() > 0 && fragment.isFirstTime(fragment.getActivity())){
				fragment.tipsView.setVisibility(View.VISIBLE);
			}
			fragment.messages.addAll(response.getData());
			if(fragment.adapter != null){
				fragment.adapter.notifyDataSetChanged();
			}
		} else if (status == -305){
        	AppUtils.showForcedLogoutDialog((Context) fragment.getActivity());
        }else{
			Toast.makeText(fragment.getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
		fragment.messageList.stopRefresh();
		fragment.messageList.stopLoadMore();
		fragment.loadingView.setVisibility(View.GONE);
	}
}
