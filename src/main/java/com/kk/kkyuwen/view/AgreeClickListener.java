/*
 * Click handler for a row's agree button: it asks the owning fragment to accept the friend request
 * in this row's message, identified by its uid.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.entity.FriendMessage;

class AgreeClickListener implements View.OnClickListener{
	final MessageContentFragment.FriendMessageAdapter adapter;
	final FriendMessage message;
	
	AgreeClickListener(MessageContentFragment.FriendMessageAdapter adapter, FriendMessage message) {
		this.adapter = adapter;
		this.message = message;
	}
	@Override
	public void onClick(View v) {
		// 1: agree to the friend request
		adapter.fragment.agreeFriend(message.getUid(), 1);
	}
}
