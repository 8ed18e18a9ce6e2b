/*
 * Negative-button handler of the ignore-request confirmation: it only closes the dialog and leaves
 * the friend request untouched.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class IgnoreCancelClickListener implements View.OnClickListener{
	final MessageContentFragment fragment;
	final ConfirmDialog dialog;
	
	IgnoreCancelClickListener(MessageContentFragment fragment, ConfirmDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
