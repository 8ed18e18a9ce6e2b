package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AdditionalDownloadActivity;
import com.kk.kkyuwen.activity.FriendsActivity;
import com.kk.kkyuwen.activity.FriendsSearchActivity;
import com.kk.kkyuwen.activity.MessageActivity;
import com.kk.kkyuwen.activity.MyNewsActivity;
import com.kk.kkyuwen.activity.MyRecordActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.activity.UserInfoActivity;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.NotificationCountsResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.util.UserManager;

/**
 * The "mine" tab: the user's header (profile, or log in) and the rows to the user's screens, with
 * the unread message counts; refreshed when the tab shows and when the user's session or profile
 * changes.
 */
public class MineMainFragment extends Fragment implements View.OnClickListener {
    private TextView nameText;
    private ImageView portraitImage;
    private TextView messageCountText;
    private NotificationCountsResp.Count counts;
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyUpdateFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_main, container, false);
        nameText = (TextView) rootView.findViewById(R.id.mine_header_name);
        portraitImage = (ImageView) rootView.findViewById(R.id.mine_header_portrait);
        messageCountText = (TextView) rootView.findViewById(R.id.mine_message_count);
        int[] ids = {R.id.mine_header, R.id.mine_record_row, R.id.mine_news_row, R.id.mine_download_row,
                R.id.mine_message_row, R.id.mine_friends_row, R.id.mine_add_friends_row,
                R.id.mine_share_code_row, R.id.mine_setting_row};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        IntentFilter filter = new IntentFilter("param_login_success_getuserinfo");
        filter.addAction("broadcast_logout");
        filter.addAction("com.kk.kkyuwen.action_broadcast_update_portarit");
        filter.addAction("com.kk.kkyuwen.action_broadcast_update_uname");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyUpdateFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            notifyUpdateFragment();
        }
    }

    /** Refreshes the header and the message counts; MainActivity calls it when tabs change. */
    public void notifyUpdateFragment() {
        if (nameText == null) {
            return;
        }
        UserInfoDetail info = UserSession.isLoggedIn() ? UserManager.getUserInfo() : null;
        if (info == null) {
            nameText.setText(R.string.mine_login);
            portraitImage.setImageResource(R.drawable.mine_header_portrait);
            showCounts(null);
            return;
        }
        nameText.setText(TextUtils.isEmpty(info.getUname()) ? getString(R.string.mine_no_name) : info.getUname());
        if (TextUtils.isEmpty(info.getThumb())) {
            portraitImage.setImageResource(R.drawable.mine_header_portrait);
        } else {
            ImageLoaderManager.getInstance(getActivity()).displayImage(info.getThumb(), portraitImage,
                    R.drawable.mine_header_portrait);
        }
        RequestQueueManager.getQueue(getActivity()).add(new BeanRequest<NotificationCountsResp>(MessageActivity.COUNTS_URL,
                NotificationCountsResp.class, new Response.Listener<NotificationCountsResp>() {
            @Override
            public void onResponse(NotificationCountsResp resp) {
                if (isAdded() && UserSession.isLoggedIn()) {
                    showCounts(resp.getStatus() == 200 ? resp.getData() : null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    void showCounts(NotificationCountsResp.Count counts) {
        this.counts = counts;
        int total = counts == null ? 0 : counts.getReq() + counts.getMsg();
        messageCountText.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        messageCountText.setText(String.valueOf(total));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.mine_header) {
            Analytics.onEvent(getActivity(), "mine_mine_info_click");
            intent.setClass(getActivity(), UserSession.isLoggedIn() ? UserInfoActivity.class : PhoneLoginActivity.class);
        } else if (id == R.id.mine_record_row) {
            Analytics.onEvent(getActivity(), "mine_my_record_click");
            intent.setClass(getActivity(), MyRecordActivity.class);
        } else if (id == R.id.mine_news_row) {
            Analytics.onEvent(getActivity(), "mine_my_collection_click");
            intent.setClass(getActivity(), MyNewsActivity.class);
        } else if (id == R.id.mine_download_row) {
            intent.setClass(getActivity(), AdditionalDownloadActivity.class);
        } else if (id == R.id.mine_setting_row) {
            Analytics.onEvent(getActivity(), "mine_setting_click");
            intent.setClass(getActivity(), SettingActivity.class);
        } else if (!UserSession.isLoggedIn()) {
            // messages, friends and the share code belong to an account
            intent.setClass(getActivity(), PhoneLoginActivity.class);
        } else if (id == R.id.mine_message_row) {
            Analytics.onEvent(getActivity(), "mine_message_click");
            intent.setClass(getActivity(), MessageActivity.class);
            intent.putExtra("messageNewCount", counts == null ? 0 : counts.getMsg());
            intent.putExtra("friendReqNewCount", counts == null ? 0 : counts.getReq());
        } else if (id == R.id.mine_friends_row) {
            Analytics.onEvent(getActivity(), "mine_relationship_click");
            intent.setClass(getActivity(), FriendsActivity.class);
        } else if (id == R.id.mine_add_friends_row) {
            intent.setClass(getActivity(), FriendsSearchActivity.class);
        } else {
            Analytics.onEvent(getActivity(), "mine_share_code_click");
            showShareCode();
            return;
        }
        startActivity(intent);
    }

    private void showShareCode() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_code);
        final TextView code = (TextView) dialog.findViewById(R.id.share_code_text);
        code.setText(UserSession.getUid());
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("code", code.getText()));
                Toast.makeText(getActivity(), R.string.mine_share_code_copied, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
