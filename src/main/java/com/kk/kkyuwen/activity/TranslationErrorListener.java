/*
 * Logs a failed Volley request from KewenPoemTranslationActivity under the literal tag
 * "KewenPoemTranslation"; no screen state changes on error.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TranslationErrorListener implements Response.ErrorListener {
   final KewenPoemTranslationActivity activity;

   TranslationErrorListener(KewenPoemTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      Log.e("KewenPoemTranslation", "onErrorResponse error: " + error.toString());
   }
}
