/*
 * Volley error listener that only writes the failure to the log under the fragment's tag; it
 * changes no fragment state and shows nothing.
 */
package com.kk.kkyuwen.view;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MyReleaseErrorLogListener implements Response.ErrorListener {

	final MyReleaseFragment fragment;

	MyReleaseErrorLogListener(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// 记录请求错误
		Log.e(MyReleaseFragment.TAG,
				"onErrorResponse error: " + error.toString());
	}
}
