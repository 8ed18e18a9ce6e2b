/*
 * Success path of a release-record request. It first removes requestType from requestedPages and
 * ends the loading, refresh and load-more states, then branches on the status. Status 200 merges
 * the returned records into the fragment's list. Statuses -304 and -305 cancel the tagged requests
 * and either show a notice or reload. Any other status cancels them and shows a network error
 * toast. Apart from the two early returns, every path ends by checking for an empty first request
 * and clearing loadingMore.
 */
package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.ReleaseRecordResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.util.AppUtils;

/**
 * 获取录音记录成功回调
 */
class ReleaseTabRecordListener implements Response.Listener<ReleaseRecordResp> {

    final int requestType;
    final boolean refresh;
    final String requestTag;

    final ReleaseTabFragment outer;

    ReleaseTabRecordListener(ReleaseTabFragment fragment, int requestType, boolean refresh,
                           String requestTag) {
        this.outer = fragment;
        this.requestType = requestType;
        this.refresh = refresh;
        this.requestTag = requestTag;
    }

    @Override
    public void onResponse(ReleaseRecordResp response) {
        outer.requestedPages.remove(requestType);
        outer.setLoadingVisible(false);
        int errorCode = response.getStatus();
        outer.listView.stopRefresh();
        outer.listView.stopLoadMore();
        if (errorCode == 200) { // everything is OK
            // Records are merged by vid. A vid already in the list only has its status, praise and
            // isPraised updated in place, so a refresh does not duplicate rows; new vids are
            // appended.
            for (VoiceRecordResp record : response.getData()) {
                MyReleaseRecordInfo info = new MyReleaseRecordInfo();
                info.vid = record.getVid();
                boolean found = false;
                for (MyReleaseRecordInfo existRecord : outer.records) {
                    if (info.vid.equals(existRecord.vid)) { // Warning: duplicate item
                        existRecord.status = record.getStatus();
                        existRecord.praise = record.getPraise();
                        existRecord.isPraised = record.isPraised();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    info.mKewenId = record.getKewen();
                    info.uname = record.getUname();
                    info.uid = record.getUid();
                    info.voiceUrl = record.getVoice();
                    info.rename = record.getVname();
                    info.recordTime = record.getTime();
                    info.status = record.getStatus();
                    info.praise = record.getPraise();
                    info.isPraised = record.isPraised();
                    // Each new item's PlayItem index is its position in records, taken before the
                    // add. For example, with 3 records present it gets index 3 and the tag TAG +
                    // "3".
                    info.mPoemPlayInfo = new AudioPlayer.PlayItem(info.voiceUrl,
                            outer.records.size(), ReleaseTabFragment.TAG + outer.records.size());
                    info.playCount = record.getPlayCount();
                    info.thumb = record.getThumb();
                    outer.records.add(info);
                }
            }
            // An empty result with requestType 1 shows the no-data view and returns, skipping the
            // adapter update and the loadingMore reset below.
            if (requestType == 1 &&
                    outer.records.size() == 0) {
                outer.showNoDataView();
                return;
            }
            // When refresh is false the adapter is attached to the list view; when it is true the
            // adapter is only notified of changed data.
            if (!refresh) {
                outer.listView.setAdapter(outer.adapter);
            } else {
                outer.adapter.notifyDataSetChanged();
            }
        } else if (errorCode == -304) {
            // 需重新登录
            RequestQueueManager.cancelAll(requestTag);
            // With nothing shown yet, the login notice takes over and the method returns.
            // Otherwise the current rows stay and reloadDelayed is called.
            if (requestType == 1 &&
                    outer.records.size() == 0) {
                outer.showLoginNotice();
                return;
            }
            outer.reloadDelayed();
        } else if (errorCode == -305) {
            // 被踢
            RequestQueueManager.cancelAll(requestTag);
            // During load-more the forced-logout dialog is shown; otherwise reloadDelayed is
            // called.
            if (outer.loadingMore) {
                AppUtils.showForcedLogoutDialog(outer.getActivity());
            } else {
                outer.reloadDelayed();
            }
        } else { // error
            RequestQueueManager.cancelAll(requestTag);
            outer.showToast(R.string.common_network_error);
        }
        // Only -305 and unrecognised statuses can reach this with requestType 1 and an empty list,
        // because the 200 and -304 branches return early in that case.
        if (requestType == 1 &&
                outer.records.size() == 0) {
            outer.showLoadFailView();
        }
        outer.loadingMore = false;
    }
}
