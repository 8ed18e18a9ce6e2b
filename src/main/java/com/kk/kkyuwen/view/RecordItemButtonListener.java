/*
 * Shared click handler for the buttons inside each row of the release list. Each button carries a
 * MyReleaseFragment.ItemTag holding its row position and a view type. The listener reads the
 * record at that position in fragment.records and sends the click to the fragment action for that
 * type: play, network check, upload, open lesson, delete or share. Most of these actions also log
 * an analytics event.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;

class RecordItemButtonListener implements View.OnClickListener {

	final MyReleaseFragment fragment;

	RecordItemButtonListener(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		MyReleaseFragment.ItemTag tag = (MyReleaseFragment.ItemTag) v.getTag();

		// A missing tag, or a position outside records, ends the click with no action; for
		// example, position 5 with 5 records does nothing.
		if (tag == null) {
			return;// 不应该为null的啊！
		}
		if (tag.position < 0 || tag.position >= fragment.records.size()) {
			return;// 不应该有这么大的idx哇！
		}
		MyReleaseRecordInfo info = fragment.records.get(tag.position);

		switch (tag.viewType) {
		case 11:// 播放录音
		{
			fragment.playRecord(info);
			Analytics.onEvent(fragment.getActivity(), "my_record_play_click");
			break;
		}
		case 10: {// 检查网络
			if (!NetworkStateChecker.isNetworkConnected(fragment.getActivity())) {
				Toast.makeText(fragment.context, R.string.network_disabled,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 12: {// 上传本地录音
			// Upload runs only when the record has no server vid yet, so records already on the
			// server are not sent again. The analytics event is logged either way.
			if (TextUtils.isEmpty(info.vid)) {
				LocalRecordInfo localRecord = new LocalRecordInfo();
				localRecord.mId = info.mId;
				localRecord.mKewenId = info.mKewenId;
				localRecord.localFile = info.getVoiceUrl();
				fragment.uploadRecord(localRecord);
			}
			Analytics.onEvent(fragment.getActivity(), "my_record_upload_click");
			break;
		}
		case 14: {// 查看课文
			fragment.openKewenInfo(info);
			break;
		}
		case 15: {// 删除
			fragment.confirmDelete(tag.position);
			Analytics.onEvent(fragment.getActivity(), "my_record_delete_click");
			break;
		}
		// Type 17 is accepted and does nothing, the same as an unknown type.
		case 17:
			break;
		case 16: {// 分享
			// A record without a uid takes the logged-in user's uid. If no one is logged in, the
			// login screen opens, and the share dialog below is still shown.
			if (TextUtils.isEmpty(info.getUid())) {
				if (UserManager.getUserInfo() != null
						&& !TextUtils.isEmpty(UserManager.getUserInfo().getUid())) {
					info.setUid(UserManager.getUserInfo().getUid());
				} else {// 暂未登录
					Intent intent = new Intent(fragment.getActivity(),
							PhoneLoginActivity.class);
					fragment.startActivity(intent);
				}
			}
			fragment.showShareDialog(info);
			Analytics.onEvent(fragment.getActivity(), "my_record_repost_click");
			break;
		}

		default:
			break;
		}
	}
}
