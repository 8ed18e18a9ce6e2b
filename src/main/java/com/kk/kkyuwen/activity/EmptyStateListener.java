/*
 * Callback for an AsyncDatabase call made from KewenInfoActivity's page-change listener; the
 * call's id and result are ignored, so nothing happens when the query finishes.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.provider.AsyncDatabase;

class EmptyStateListener implements AsyncDatabase.Callback {
   final KewenInfoActivity.PageChangeListener listener;

   EmptyStateListener(KewenInfoActivity.PageChangeListener listener) {
      this.listener = listener;
   }

   @Override
   public void onResult(int callId, Object result) {
      // empty intentionally
   }
}
