/*
 * Hides the one-time tip on tap and records in preferences that it should not appear again.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class TipsClickListener implements View.OnClickListener{
	final MessageContentFragment fragment;
	
	TipsClickListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		view.setVisibility(View.GONE);
		fragment.markFirstTimeDone(fragment.getActivity());
	}
}
