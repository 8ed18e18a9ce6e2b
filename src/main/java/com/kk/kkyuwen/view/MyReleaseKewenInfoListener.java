/*
 * Handles the server reply for one lesson's details. On status 200 it converts the payload into a
 * KewenRecord and starts a book query by that record's bookId. KewenInfoSaveCallback then
 * completes the record and caches it. Any other status is logged, and also toasted in debuggable
 * builds.
 */
package com.kk.kkyuwen.view;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

class MyReleaseKewenInfoListener implements
		Response.Listener<KewenInfoResp> {
	final MyReleaseFragment fragment;

	MyReleaseKewenInfoListener(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onResponse(KewenInfoResp response) {
		if (response.getStatus() == 200) {
			Kewen _kewen = response.getData().toKewen();
			// The record is created even when toKewen returns null; the book query then runs with
			// whatever bookId a new KewenRecord holds.
			KewenRecord k = new KewenRecord();
			if (_kewen != null) {
				k.bookId = _kewen.mBookId;
				k.id = _kewen.mKewenId;
				k.name = _kewen.mKewenName;
				k.lessionLabel = _kewen.mKewenNumber;
				k.unit = _kewen.mUnitName;
				k.unitNumber = _kewen.mUnitNumber;
			}
			// Code 11000 passed below is the value KewenInfoSaveCallback checks before it uses the
			// result.
			Book book = new Book();
			book.bookId = k.bookId;
			// 按书本id查询书本信息，补全年级、学期和出版社
			DataManager.getInstance().queryBookDetail(
					11000, fragment.context,
					book, 14L,
					new KewenInfoSaveCallback(this,k ));
		} else {
			// 记录请求失败信息

			Log.e(MyReleaseFragment.TAG,
					"onResponse: request failed code: " + response.getStatus());
			if (DebugUtils.isDebuggable()) {
				Toast.makeText(fragment.context,
						"request failed code: " + response.getStatus(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
