/*
 * Opens the lesson for a tapped row of the release list, taking the record from the adapter at the
 * clicked position; a row whose item is null is ignored.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.entity.MyReleaseRecordInfo;

class RecordItemClickListener implements AdapterView.OnItemClickListener {

	final MyReleaseFragment fragment;

	RecordItemClickListener(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View aview, int position,
			long id) {
		MyReleaseRecordInfo info = (MyReleaseRecordInfo) parent
				.getItemAtPosition(position);
		if (info != null) {
			fragment.openKewenInfo(info);
		}
	}
}
