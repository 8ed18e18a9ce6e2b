/*
 * Stores the result of an AsyncDatabase call as MainActivity's currentBookId and, when
 * homeFragment exists, passes it to updateBook. The result must be a non-null Integer for the cast
 * and unboxing to succeed.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.provider.AsyncDatabase;

class MainPreferenceListener implements AsyncDatabase.Callback {
  final MainActivity activity;

  MainPreferenceListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(int callId, Object result) {
    activity.currentBookId = (Integer) result;
    if (activity.homeFragment != null) {
      activity.homeFragment.updateBook(activity.currentBookId);
    }
  }
}
