/*
 * Receives the parsed KewenInfoResp for a text opened in KewenInfoActivity. On status 200 it
 * converts the data to a Kewen and stamps it with the unit number and name captured when this
 * listener was made. It then posts the Kewen to messageHandler as message 102. Other statuses only
 * show a toast, and only in debuggable builds.
 */
package com.kk.kkyuwen.activity;

import android.os.Message;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

class KewenInfoSuccessListener implements Response.Listener<KewenInfoResp> {
   final KewenInfoActivity activity;
   final int unitNumber;
   final String unitName;

   KewenInfoSuccessListener(KewenInfoActivity activity, int unitNumber, String unitName) {
      this.activity = activity;
      this.unitNumber = unitNumber;
      this.unitName = unitName;
   }

   @Override
   public void onResponse(KewenInfoResp response) {
      if (response == null) return; // an empty body parses to null
      if (response != null && response.getStatus() == 200) {
         Kewen kewen = response.getData().toKewen();
         // The unit number and name come from the constructor, not from the response.
         kewen.mUnitNumber = unitNumber;
         kewen.mUnitName = unitName;
         Message fetchSuccessmsg = new Message();
         fetchSuccessmsg.what = 102;
         fetchSuccessmsg.obj = kewen;
         activity.messageHandler.sendMessage(fetchSuccessmsg);
      } else {
         if (DebugUtils.isDebuggable()) {
            Toast.makeText(activity, "request failed code: " + response.getStatus(), Toast.LENGTH_SHORT).show();
         }
      }
   }
}
