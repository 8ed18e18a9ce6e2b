/*
 * Merges one page of the user's released recordings from the server into fragment.records. Server
 * items are matched to existing records by vid. A known record gets its status and praise updated,
 * plus the server voice URL if its local file is gone. A new one is appended with a PlayItem
 * indexed by its list position. Status -304 and -305 cancel the tag's requests and post a refresh,
 * except -305 during load-more, which shows the forced-logout dialog. Other statuses show a
 * network error.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.media.AudioPlayer.PlayItem;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.ReleaseRecordResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.util.AppUtils;

import java.io.File;
import java.util.List;

class ReleaseRecordResponseListener implements
		Response.Listener<ReleaseRecordResp> {
	final MyReleaseFragment fragment;
	final int pageIndex;
	final String requestTag;

	ReleaseRecordResponseListener(MyReleaseFragment fragment, int pageIndex,
			String requestTag) {
		super();
		this.fragment = fragment;
		this.pageIndex = pageIndex;
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(ReleaseRecordResp response) {
		// The page index leaves loadedPages on every reply, so it can be requested again whatever
		// the status.
		fragment.loadedPages.remove(pageIndex);
		fragment.loadingImage.setVisibility(View.GONE);
		int status = response.getStatus();
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
		if (status == 200) {
			List<VoiceRecordResp> list = response.getData();
			for (VoiceRecordResp infoResp : list) {
				MyReleaseRecordInfo record = new MyReleaseRecordInfo();
				record.vid = infoResp.getVid();
				boolean exist = false;
				for (MyReleaseRecordInfo _record : fragment.records) {
					// Matching is by vid only, so a server item whose vid is already listed never
					// adds a second row.
					if (record.vid.equals(_record.vid)) {
						exist = true;
						_record.status = infoResp.getStatus();
						_record.isPraised = infoResp.isPraised();
						_record.praise = infoResp.getPraise();
						// A stored path is kept only while its file exists. An empty or vanished
						// local path takes the server voice URL, so, for example, a deleted local
						// recording then plays from the server.
						if (TextUtils.isEmpty(_record.voiceUrl)) {
							_record.voiceUrl = infoResp.getVoice();
						} else if (!new File(_record.voiceUrl).exists()) {
							_record.voiceUrl = infoResp.getVoice();
						}
						if (_record.mPoemPlayInfo != null
								&& !TextUtils.isEmpty(_record.voiceUrl)) {
							_record.mPoemPlayInfo.setUrl(_record.voiceUrl);
						}
						// A bookId below 1 counts as unknown and takes the server value.
						if (_record.bookId < 1) {
							_record.bookId = infoResp.getBookId();
						}
						break;
					}
				}
				if (!exist) { // 列表中还没有这条录音
					record.mKewenId = infoResp.getKewen();
					record.uname = infoResp.getUname();
					record.uid = infoResp.getUid();
					record.voiceUrl = infoResp.getVoice();
					record.rename = infoResp.getVname();
					record.recordTime = infoResp.getTime();
					record.status = infoResp.getStatus();
					record.isPraised = infoResp.isPraised();
					record.praise = infoResp.getPraise();
					// The PlayItem index is records.size() before the add, which is the new
					// record's position. Its tag is TAG plus that number; for example, the fourth
					// record gets index 3 and tag TAG+3.
					record.mPoemPlayInfo = new PlayItem(
							record.voiceUrl,
							fragment.records.size(),
							MyReleaseFragment.TAG
									+ fragment.records.size());
					record.gradeId = infoResp.getGradeId();
					record.bookId = infoResp.getBookId();
					record.thumb = infoResp.getThumb();
					fragment.records.add(record);
				}
			}
			// An empty first page shows the empty view and returns here, leaving loadingMore as it
			// was.
			if (pageIndex == 1 && fragment.records.size() == 0) {
				fragment.emptyView.setVisibility(View.VISIBLE);
				fragment.adapter.notifyDataSetChanged();
				return;
			}
		} else if (status == -304) {
			RequestQueueManager.cancelAll(requestTag);

			fragment.postRefresh();

		} else if (status == -305) {
			RequestQueueManager.cancelAll(requestTag);
			// loadingMore still holds its value from before this reply, because it is only cleared
			// at the end.
			if (fragment.loadingMore) {
				AppUtils.showForcedLogoutDialog((Context) fragment.getActivity());
			} else {
				fragment.postRefresh();
			}
		} else {
			RequestQueueManager.cancelAll(requestTag);
			fragment.showToast(R.string.common_network_error);
		}
		if (pageIndex == 1 && fragment.records.size() == 0) {
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			fragment.emptyView.setVisibility(View.GONE);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.loadingMore = false;
	}
}
