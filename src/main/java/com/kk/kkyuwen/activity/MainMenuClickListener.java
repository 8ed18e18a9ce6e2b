/*
 * Click handler for MainActivity's EndPromptDialog. It starts the poem app download when AppUtils
 * reports the app is not installed. Then, in every case, it dismisses the dialog, clears
 * promptShown and calls markEndPromptShown.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.util.AppUtils;

class MainMenuClickListener implements View.OnClickListener {
   final MainActivity activity;
   final MainActivity.EndPromptDialog menuItem;

   MainMenuClickListener(MainActivity activity, MainActivity.EndPromptDialog menuItem) {
      this.activity = activity;
      this.menuItem = menuItem;
   }

   @Override
   public void onClick(View view) {
      if (!AppUtils.isPoemInstalled(activity)) {
         AppUtils.downloadPoemApp(activity);
      }
      menuItem.dismiss();
      activity.promptShown = false;
      activity.markEndPromptShown();
   }
}
