package com.kk.kkyuwen.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AdditionalDownloadActivity;
import com.kk.kkyuwen.activity.MyRecordActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.activity.UserInfoActivity;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.util.UserManager;

/**
 * The "mine" tab: the user's header (profile, or log in) and the rows to the user's screens.
 */
public class MineMainFragment extends Fragment implements View.OnClickListener {
    private TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_main, container, false);
        nameText = (TextView) rootView.findViewById(R.id.mine_header_name);
        int[] ids = {R.id.mine_header, R.id.mine_record_row, R.id.mine_download_row, R.id.mine_setting_row};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyUpdateFragment();
    }

    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserManager.getUserToken()) && UserManager.getUserInfo() != null;
    }

    /** Refreshes the header; MainActivity calls it when the tab is shown again. */
    public void notifyUpdateFragment() {
        if (nameText == null) {
            return;
        }
        UserInfoDetail info = isLoggedIn() ? UserManager.getUserInfo() : null;
        if (info != null && !TextUtils.isEmpty(info.getUname())) {
            nameText.setText(info.getUname());
        } else {
            nameText.setText(info != null ? R.string.mine_no_name : R.string.mine_login);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        int id = v.getId();
        if (id == R.id.mine_header) {
            target = isLoggedIn() ? UserInfoActivity.class : PhoneLoginActivity.class;
        } else if (id == R.id.mine_record_row) {
            target = MyRecordActivity.class;
        } else if (id == R.id.mine_download_row) {
            target = AdditionalDownloadActivity.class;
        } else {
            target = SettingActivity.class;
        }
        startActivity(new Intent(getActivity(), target));
    }
}
