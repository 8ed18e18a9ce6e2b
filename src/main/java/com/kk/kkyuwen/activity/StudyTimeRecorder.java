/*
 * Runnable that waits 3 seconds and then, if KewenInfoActivity's isPendingLoad is still set and
 * kewenList is not empty, records the current text as studied. It stamps mStudyTime, saves the
 * text to history, stores it in UserManager and logs a text_learned event.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

class StudyTimeRecorder implements Runnable {
   final KewenInfoActivity activity;

   StudyTimeRecorder(KewenInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // The sleep blocks whichever thread runs this, so it must not run on the UI thread.
      AppUtils.sleep(3000);
      if (activity.isPendingLoad) {
         if (activity.kewenList == null
               || activity.kewenList.size() <= 0) {
            return;
         }
         activity.kewenList.get(activity.kewenIndex).mStudyTime = System.currentTimeMillis();
         HistoryKewenDao.saveKewen(activity, activity.kewenList.get(activity.kewenIndex));
         UserManager.setKewen(activity.kewenList.get(activity.kewenIndex));
         Analytics.onEvent(activity, "text_learned");
      }
   }
}
