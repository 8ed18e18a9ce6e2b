/*
 * Volley success callback for a Kewen info request. With status 200, it converts the payload to a
 * Kewen and hands it to the fragment. Any other status is logged, with a toast added only in
 * debuggable builds.
 */
package com.kk.kkyuwen.view;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * callback for kewen info response
 */
class RecordMainKewenInfoListener implements Response.Listener<KewenInfoResp> {

    final RecordMainFragment fragment;

    RecordMainKewenInfoListener(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(KewenInfoResp response) {
        if (response.getStatus() == 200) {
            Kewen targetKewen = response.getData().toKewen();
            // Only when updateKewen returns true is the clicked row adopted as the selection and
            // message 1001 posted. On false, nothing else changes.
            if (fragment.updateKewen(targetKewen)) {
                fragment.selectedIndex = fragment.clickedPosition;
                fragment.handler.sendEmptyMessage(1001);
            }
        } else {
            Log.e(RecordMainFragment.TAG, "onResponse: request failed code: " + response.getStatus());
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(fragment.getActivity(), "request failed code: " + response.getStatus(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
