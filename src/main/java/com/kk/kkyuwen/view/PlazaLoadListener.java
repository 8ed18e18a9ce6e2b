/*
 * Handles a record-list response for a FindContentFragment. On success, each returned
 * VoiceRecordResp becomes a RecordItem with its own AudioPlayer.PlayItem. Statuses -304 and -305
 * end the session in different ways, and every non-success status cancels queued requests for the
 * same URL. Whatever the status, both list indicators are stopped at the end.
 */
package com.kk.kkyuwen.view;

import android.content.Context;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.PlazaRecordResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

class PlazaLoadListener implements Response.Listener<PlazaRecordResp> {
    final FindContentFragment owner;
    final boolean refresh;
    final int page;
    final String requestUrl;

    PlazaLoadListener(FindContentFragment owner, boolean refresh, int page, String url) {
        this.owner = owner;
        this.refresh = refresh;
        this.page = page;
        this.requestUrl = url;
    }

    @Override
    public void onResponse(PlazaRecordResp response) {
        int status = response.getStatus();
        if (status == 200) {
            // When refresh is false, the list is rebuilt from scratch and the adapter is set
            // again. When it is true, rows are appended and the adapter is notified.
            if (!refresh) {
                owner.items.clear();
            }
            for (VoiceRecordResp rec : response.getData()) {
                FindContentFragment.RecordItem item = new FindContentFragment.RecordItem();
                item.record = rec;
                // The index is the item's position before it is added, and the id joins the source
                // tag to that index. With source tag "find_zuo" and three rows already present,
                // the new item gets 3 and "find_zuo3".
                item.mediaItem = new AudioPlayer.PlayItem(rec.getVoice(), owner.items.size(), owner.sourceTag + owner.items.size());
                owner.items.add(item);
            }
            if (!refresh) {
                owner.listView.setAdapter(owner.adapter);
            } else {
                owner.adapter.notifyDataSetChanged();
            }
            // Only the first page decides the empty state. Search and record modes show the empty
            // friends view, no-result and user-info modes show the failure view, and other modes
            // show nothing extra.
            if (page == 1) {
                owner.showLoginNotice(false);
                if (response.getData().size() == 0) {
                    if (owner.isSearchMode() || owner.isRecordMode()) {
                        owner.showEmptyFriends();
                    } else if (owner.isNoResultMode() || owner.isUserInfoMode()) {
                        owner.showLoadFail();
                    }
                }
            }
        } else if (status == -304) {
            // Session no longer valid: drop the stored login data
            RequestQueueManager.cancelAll(requestUrl);
            owner.showLoginNotice(true);
            SettingDao.setKkssid(owner.getActivity(), "");
            SettingDao.setInfo(owner.getActivity(), "");
            UserManager.setUserToken("");
            UserManager.setUserInfo((UserInfoDetail) null);
            // As with the other failures, the failure view appears only for an empty first page.
            if (page == 1 && owner.items.size() == 0) {
                owner.showLoadFail();
            }
        } else if (status == -305) {
            RequestQueueManager.cancelAll(requestUrl);
            // Unlike -304, stored login data is left as it is, and a forced-logout dialog is shown
            // instead.
            AppUtils.showForcedLogoutDialog((Context) owner.getActivity());
            if (page == 1 && owner.items.size() == 0) {
                owner.showLoadFail();
            }
        } else {
            RequestQueueManager.cancelAll(requestUrl);
            owner.showToast(R.string.common_network_error);
            if (page == 1 && owner.items.size() == 0) {
                owner.showLoadFail();
            }
        }
        owner.listView.stopRefresh();
        owner.listView.stopLoadMore();
    }
}
