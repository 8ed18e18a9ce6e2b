/*
 * Finishes a portrait upload. On result id 15000 with a non-empty URL string, it stores the URL as
 * the user's thumb and moves the locally cached portrait to a file named after the URL. It then
 * broadcasts the change and shows the new image. Any other outcome shows an upload-failed toast,
 * and the loading view is hidden in every case.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.network.RequestBase;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ImageLoader;

import java.io.File;

class PortraitUploadCallback implements RequestBase.ResultCallback{ final UserInfoActivity activity;
	PortraitUploadCallback(UserInfoActivity activity){this.activity = activity;}
	@Override
	public void onResult(int resultId, Object resultData) {
		if(resultId == 15000) {
			if(resultData instanceof String) {
				String url = (String)resultData;
				if(!TextUtils.isEmpty(url)) {
					activity.hasChanges = true;
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					if(TextUtils.isEmpty(url)) url = AppUtils.getAvatarUrl(UserManager.getUserInfo().getUid());
					else UserManager.getUserInfo().setThumb(url);
					imageLoader.evict(url);
					String oldKey = 	UserManager.getCacheDir() + "image/portarit.png";
					File old = new File(oldKey);
					// The file name is the MD5 hex of the URL's bytes, so the same URL always maps
					// to the same file under image/.
					String key = 	UserManager.getCacheDir() + "image/" + AppUtils.toMd5Hex(url.getBytes());
					File dst = new File(key);
					// The portrait saved under the fixed portarit.png name is copied to the
					// URL-keyed file and then deleted.
					AppUtils.copyFile(old, dst);
					if(old.exists()) old.delete();
					Intent intent = new Intent("com.kk.kkyuwen.action_broadcast_update_portarit");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					// When loadBitmap yields null, the image is loaded from the URL into
					// portraitView instead.
					activity.portraitBitmap = activity.loadBitmap(key);
					if(activity.portraitBitmap == null) {
						imageLoader.display(url, activity.portraitView, -1);
					} else activity.portraitView.setImageBitmap(activity.portraitBitmap);
				} else {
					Toast.makeText(activity, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
		}
		activity.loadingView.setVisibility(View.GONE);
	}
}
