/*
 * Handles the reply to a user-info update sent from LocationActivity. When isData() is true, it
 * passes the chosen name back through returnResult. Otherwise, status -305 opens the forced-logout
 * dialog and any other failure shows the network-error toast.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UpdateUserInfoResp;
import com.kk.kkyuwen.util.AppUtils;

class LocationUpdateListener implements Response.Listener<UpdateUserInfoResp> {
   final LocationActivity activity;
   final String name;

   LocationUpdateListener(LocationActivity activity, String name) {
      this.activity = activity;
      this.name = name;
   }

   @Override
   public void onResponse(UpdateUserInfoResp response) {
      int statusCode = response.getStatus();
      if (response.isData()) {
         activity.returnResult(name);
      } else {
         if (statusCode == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
         } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
         }
      }
      // These lines run on every outcome, so clickLocked and loadingView are reset after success
      // as well as after failure.
      activity.clickLocked = false;
      activity.loadingView.setVisibility(View.GONE);
   }
}
