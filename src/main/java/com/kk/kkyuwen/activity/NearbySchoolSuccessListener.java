/*
 * Handles a successful Volley response for the nearby-school lookup. Row 1 of the activity's list
 * must still be a loading row, or nothing changes. If so, it swaps that row for one school row per
 * returned location and stores the list on the activity. On a non-200 status or empty data it puts
 * back a loading row built with false. Then it tells the adapter to redraw.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.kk.kkyuwen.entity.LocationDetail;
import com.kk.kkyuwen.net.bean.LocationResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the nearby schools in place of the loading row (index 1), or turns that row into the
 * "not found, try again" row.
 */
class NearbySchoolSuccessListener implements Response.Listener<LocationResp> {
    final LocationActivity activity;

    NearbySchoolSuccessListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LocationResp response) {
        List<LocationActivity.ListItem> items = activity.items;
        // A late or repeated response finds no loading row at index 1 and returns, so it never
        // removes a school row.
        if (items.size() < 2 || items.get(1).type != LocationActivity.ListItem.TYPE_LOADING) {
            return;
        }
        items.remove(1);
        List<LocationDetail> data = response.getData();
        if (response.getStatus() == 200 && data != null && !data.isEmpty()) {
            List<LocationActivity.ListItem> rows = new ArrayList<LocationActivity.ListItem>();
            for (LocationDetail detail : data) {
                rows.add(activity.new ListItem(LocationActivity.ListItem.TYPE_SCHOOL, detail));
            }
            // Inserting at index 1 keeps the schools in the server's order, directly after row 0.
            items.addAll(1, rows);
            activity.nearbySchools = data;
        } else {
            items.add(1, activity.new ListItem(LocationActivity.ListItem.TYPE_LOADING, false));
        }
        activity.adapter.notifyDataSetChanged();
    }
}
