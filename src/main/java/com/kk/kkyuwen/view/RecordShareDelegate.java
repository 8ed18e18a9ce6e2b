/*
 * Builds share content once an upload reports a share and hands it to fragment.resultHandler. It
 * builds the share page URL by appending the ShareInfo uid and vid. It finds the lesson by
 * matching the ShareInfo lesson id against fragment.records and asking the fragment for that
 * lesson's KewenRecord. It then formats the title, description, image and link for the chosen
 * platform.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.entity.ShareInfo;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.util.UrlBuilder;

class RecordShareDelegate implements VoiceUploader.ShareListener {

	final MyReleaseFragment fragment;

	RecordShareDelegate(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * 在此回调中进行实际的分享逻辑，分享内容通过 resultHandler.share 方法传递。
	 * */
	@Override
	public void onShare(SharePlatform target, ShareInfo shareInfo) {
		String kewenName;
		String title;
		String desc;
		String shareUrl = UrlBuilder.appendParam(UrlBuilder.appendParam(
				"http://activity.example/s/app/share/index.html", "uid",
				shareInfo.getUid()), "vid", shareInfo.getVid());

		// If no record matches, k stays a new KewenRecord, and the check below drops the share
		// when that record's name is null or empty.
		KewenRecord k = new KewenRecord();

		for (MyReleaseRecordInfo _k : fragment.records) {
			if (_k.mKewenId == shareInfo.getKewenId()) {
				k = fragment.getKewenInfo(shareInfo.getKewenId(),_k.getBookId());
				break;
			}
		}

		// A null record, or one without a name, ends the method with nothing shared.
		if (k == null || k.name == null || k.name.isEmpty()) {
			return;
		} else {
			kewenName = k.name;
		}
		// Circle uses the formatted line as both title and description. WeChat, QZone and QQ use
		// the app name as title and the line as description. QQ gets its own image, and any
		// platform not listed shares nothing.
		if (target == SharePlatform.WEIXIN_CIRCLE) {
			title = String.format(
					fragment.getString(R.string.share_yuwen_title),
					shareInfo.getUname(), kewenName);
			desc = title;
			fragment.resultHandler.share(target, title, desc,
					R.drawable.share_image, shareUrl);
		} else if (target == SharePlatform.WEIXIN) {
			title = fragment.getString(R.string.app_name);
			desc = String.format(fragment.getString(R.string.share_yuwen_title),
					shareInfo.getUname(), kewenName);
			fragment.resultHandler.share(target, title, desc,
					R.drawable.share_image, shareUrl);
		} else if (target == SharePlatform.SINA) {
			// For Sina the link is appended to the text itself and the title and URL arguments are
			// empty, so the whole share is one string.
			title = String.format(
					fragment.getString(R.string.share_yuwen_title),
					shareInfo.getUname(), kewenName)
					+ shareUrl;
			fragment.resultHandler.share(target, "", title,
					R.drawable.share_image, "");
		} else if (target == SharePlatform.QZONE) {
			title = fragment.getString(R.string.app_name);
			desc = String.format(fragment.getString(R.string.share_yuwen_title),
					shareInfo.getUname(), kewenName);
			fragment.resultHandler.share(target, title, desc,
					R.drawable.share_image, shareUrl);
		} else if (target == SharePlatform.QQ) {
			title = fragment.getString(R.string.app_name);
			desc = String.format(fragment.getString(R.string.share_yuwen_title),
					shareInfo.getUname(), kewenName);
			fragment.resultHandler.share(target, title, desc,
					R.drawable.share_image_qq, shareUrl);
		}
	}

}
