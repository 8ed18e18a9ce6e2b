/*
 * Receives the unread count from the feedback library's IUnreadCountCallback and posts an
 * UnreadBadgeRunnable to MainActivity's UI thread, so the badge view is only touched there. Errors
 * are ignored.
 */
package com.kk.kkyuwen.activity;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

class MainUnreadCountCallback implements IUnreadCountCallback {
   final MainActivity activity;

   MainUnreadCountCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSuccess(int count) {
      activity.runOnUiThread(new UnreadBadgeRunnable(this, count));
   }

   @Override
   public void onError(int errorCode, String errorMessage) {
   }
}
