/*
 * Logs the failed explanations request under the KewenInfoActivity tag and changes nothing else,
 * so the detail button keeps its current state.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class KewenInfoExplainErrorListener implements Response.ErrorListener {
   final KewenInfoActivity activity;

   KewenInfoExplainErrorListener(KewenInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      Log.e("KewenInfoActivity", "onErrorResponse error: " + error.toString());
   }
}
