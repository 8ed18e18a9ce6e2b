/*
 * Error handler for a LocationActivity Volley request that only shows the common network-error
 * toast. Unlike the other location error listeners, it leaves clickLocked and loadingView
 * untouched.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class LocationToastErrorListener implements Response.ErrorListener {
   final LocationActivity activity;

   LocationToastErrorListener(LocationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
   }
}
