/*
 * Opens the user info screen for the tapped row, taking its message from the list view's adapter;
 * a null item is ignored.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.entity.FriendMessage;

class MessageItemClickListener implements AdapterView.OnItemClickListener{
	final MessageContentFragment fragment;
	
	MessageItemClickListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendMessage m = (FriendMessage) parent.getItemAtPosition(position);
		if(m != null){
			fragment.openUserInfo(m);
		}
		
	}
}
