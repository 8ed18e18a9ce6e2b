/*
 * Handles a failed Volley request from KewenPoemTranslationAllActivity by logging the error under
 * that activity's tag; no screen state changes, so the view stays as it was.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AllKewenErrorListener implements Response.ErrorListener {
   final KewenPoemTranslationAllActivity activity;

   AllKewenErrorListener(KewenPoemTranslationAllActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      Log.e(KewenPoemTranslationAllActivity.TAG, "onErrorResponse error: " + error.toString());
   }
}
