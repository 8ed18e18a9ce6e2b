package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.LocationDetail;
import com.kk.kkyuwen.net.bean.LocationResp;

import java.util.List;

/**
 * Appends a page of areas and schools to the list; a full page lets the footer load the next
 * one.
 */
class SchoolListSuccessListener implements Response.Listener<LocationResp> {
    /** Rows of a full page of the area list. */
    static final int PAGE_SIZE = 10;
    final LocationActivity activity;

    SchoolListSuccessListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LocationResp response) {
        activity.loadingView.setVisibility(View.GONE);
        activity.clickLocked = false;
        activity.listView.resetFooter();
        List<LocationDetail> data = response.getData();
        if (response.getStatus() == 200 && data != null) {
            for (LocationDetail detail : data) {
                activity.items.add(activity.new ListItem(LocationActivity.ListItem.TYPE_SCHOOL, detail));
            }
            activity.schoolDetails = data;
            activity.listView.setFooterCanRefresh(data.size() >= PAGE_SIZE);
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
