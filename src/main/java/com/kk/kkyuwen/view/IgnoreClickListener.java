/*
 * Positive-button handler of the ignore confirmation: it sends an ignore action for the message at
 * the stored list position, then closes the dialog.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener{
	final ConfirmDialog dialog;
	final int position;
	final MessageContentFragment fragment;
	
	IgnoreClickListener(MessageContentFragment fragment, int position, ConfirmDialog dialog) {
		this.fragment = fragment;
		this.position = position;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// 3: ignore the friend request
		fragment.agreeFriend(fragment.messages.get(position).getUid(), 3);
		dialog.dismiss();
		
	}
}
