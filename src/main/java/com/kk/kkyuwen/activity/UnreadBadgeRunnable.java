/*
 * Posted by MainUnreadCountCallback to the UI thread, it shows MainActivity's reddotImage when the
 * unread count is above zero and otherwise hides it with INVISIBLE, which keeps its layout space.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

class UnreadBadgeRunnable implements Runnable {
   final MainUnreadCountCallback callback;
   final int unreadCount;

   UnreadBadgeRunnable(MainUnreadCountCallback callback, int unreadCount) {
      this.callback = callback;
      this.unreadCount = unreadCount;
   }

   @Override
   public void run() {
      if (unreadCount > 0) {
         callback.activity.reddotImage.setVisibility(View.VISIBLE);
      } else {
         callback.activity.reddotImage.setVisibility(View.INVISIBLE);
      }
   }
}
