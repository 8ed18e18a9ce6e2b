/*
 * Handles the server's reply to an update of one user info key and value. On success it returns
 * the value as RESULT_OK and, for uname, sends a local broadcast before finishing. On failure it
 * reacts by status. Both branches clear saving and hide loadingView.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UpdateUserInfoResp;
import com.kk.kkyuwen.util.AppUtils;

// User info update response: on success return the value (broadcasting name changes), else report the error.
class EditUpdateResponseListener implements Response.Listener<UpdateUserInfoResp> {
    final EditActivity activity;
    final String key;
    final String value;

    EditUpdateResponseListener(EditActivity activity, String key, String value) {
        this.activity = activity;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onResponse(UpdateUserInfoResp response) {
        // isData() alone decides success; the status is read only on the failure path.
        if (response.isData()) {
            Intent result = new Intent();
            // The caller gets the new value back under the same key, e.g. key "uname" with value
            // "Li" yields the extra uname=Li.
            result.putExtra(key, value);
            activity.setResult(Activity.RESULT_OK, result);
            // Only a uname change is broadcast, so local receivers can refresh the displayed name.
            if (key.equals("uname")) {
                Intent broadcast = new Intent("com.kk.kkyuwen.action_broadcast_update_uname");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
            }
            activity.saving = false;
            activity.loadingView.setVisibility(View.GONE);
            activity.finish();
        } else {
            int error = response.getStatus();
            // Status -305 opens the forced logout dialog, -400 toasts the server's own message,
            // and any other status toasts the generic network error.
            if (error == -305) {
                AppUtils.showForcedLogoutDialog((Context) activity);
            } else if (error == -400) {
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
            // The activity stays open on failure, so the user can edit and save again.
            activity.saving = false;
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
