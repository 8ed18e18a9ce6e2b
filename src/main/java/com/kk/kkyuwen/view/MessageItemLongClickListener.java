/*
 * Long-press handler that asks the fragment to offer ignoring the pressed request; returning true
 * consumes the press, so no ordinary click follows.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.AdapterView;

class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener{
	final MessageContentFragment fragment;
	MessageItemLongClickListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,long id) {
		fragment.showIgnoreDialog(pos);
		return true;
	}
}
