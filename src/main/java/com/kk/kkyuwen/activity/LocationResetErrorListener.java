/*
 * Error handler for a LocationActivity Volley request, identical in effect to
 * LocationNetworkErrorListener. It shows the network-error toast, sets clickLocked to false and
 * hides loadingView, so a failure does not leave the screen locked.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class LocationResetErrorListener implements Response.ErrorListener {
   final LocationActivity activity;

   LocationResetErrorListener(LocationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
      activity.clickLocked = false;
      activity.loadingView.setVisibility(View.GONE);
   }
}
