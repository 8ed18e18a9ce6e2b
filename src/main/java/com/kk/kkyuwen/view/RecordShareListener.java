/*
 * Share dialog listener bound to one record. When the user picks a platform, it builds the share
 * page URL from the record's uid and vid and gets the lesson name through fragment.getKewenInfo.
 * It then passes title, description, image and link to fragment.resultHandler, following the same
 * per-platform layout as RecordShareDelegate.
 */
package com.kk.kkyuwen.view;

import android.support.v4.app.FragmentActivity;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.util.UrlBuilder;

class RecordShareListener implements ShareDialog.OnShareTargetListener {

	final MyReleaseFragment fragment;
	final MyReleaseRecordInfo info;

	RecordShareListener(MyReleaseFragment fragment,
			MyReleaseRecordInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public void onShareTarget(SharePlatform target) {
		String kewenName;
		String title;
		String desc;
		String shareUrl = UrlBuilder.appendParam(UrlBuilder.appendParam(
				"http://activity.example/s/app/share/index.html", "uid",
				info.getUid()), "vid", info.getVid());
		// With no lesson record nothing is shared. A record whose name is null or empty is still
		// used with that name as it is.
		KewenRecord kewenInfo = fragment.getKewenInfo(info.getmKewenId(),
				info.getBookId());
		if (kewenInfo != null) {
			kewenName = kewenInfo.name;
			// Strings are read from the hosting activity, so the fragment must be attached when a
			// target is picked.
			FragmentActivity activity = fragment.getActivity();
			if (target == SharePlatform.WEIXIN_CIRCLE) {
				title = String.format(
						activity.getString(R.string.share_yuwen_title),
						info.getUname(), kewenName);
				desc = title;
				fragment.resultHandler.share(target, title, desc,
						R.drawable.share_image, shareUrl);
			} else if (target == SharePlatform.WEIXIN) {
				title = activity.getString(R.string.app_name);
				desc = String.format(
						activity.getString(R.string.share_yuwen_title),
						info.getUname(), kewenName);
				fragment.resultHandler.share(target, title, desc,
						R.drawable.share_image, shareUrl);
			} else if (target == SharePlatform.SINA) {
				// Sina gets a single text made of the formatted line plus the link, with an empty
				// title and URL.
				title = String.format(
						activity.getString(R.string.share_yuwen_title),
						info.getUname(), kewenName)
						+ shareUrl;
				fragment.resultHandler.share(target, "", title,
						R.drawable.share_image, "");
			} else if (target == SharePlatform.QZONE) {
				title = activity.getString(R.string.app_name);
				desc = String.format(
						activity.getString(R.string.share_yuwen_title),
						info.getUname(), kewenName);
				fragment.resultHandler.share(target, title, desc,
						R.drawable.share_image, shareUrl);
			} else if (target == SharePlatform.QQ) {
				title = activity.getString(R.string.app_name);
				desc = String.format(
						activity.getString(R.string.share_yuwen_title),
						info.getUname(), kewenName);
				fragment.resultHandler.share(target, title, desc,
						R.drawable.share_image_qq, shareUrl);
			}
		}
	}
}
