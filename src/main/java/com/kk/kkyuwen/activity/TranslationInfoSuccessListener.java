/*
 * Delivers the parsed KewenInfoResp for KewenPoemTranslationActivity. On status 200 the data
 * becomes a Kewen that is sent to resultHandler as message 101. Other statuses are logged and,
 * only in debuggable builds, shown as a toast through the activity's context.
 */
package com.kk.kkyuwen.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

class TranslationInfoSuccessListener implements Response.Listener<KewenInfoResp> {
   final KewenPoemTranslationActivity activity;

   TranslationInfoSuccessListener(KewenPoemTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onResponse(KewenInfoResp response) {
      if (response == null) return; // an empty body parses to null
      if (response.getStatus() == 200) {
         // A 200 reply must carry data, because toKewen is called on getData() directly.
         Kewen kewen = response.getData().toKewen();
         Message fetchSuccessmsg = new Message();
         fetchSuccessmsg.what = 101;
         fetchSuccessmsg.obj = kewen;
         activity.resultHandler.sendMessage(fetchSuccessmsg);
      } else {
         Log.e("KewenPoemTranslation", "onResponse: " + "request failed code: " + response.getStatus());
         if (DebugUtils.isDebuggable()) {
            Toast.makeText(activity.context, "request failed code: " + response.getStatus(), Toast.LENGTH_SHORT).show();
         }
      }
   }
}
