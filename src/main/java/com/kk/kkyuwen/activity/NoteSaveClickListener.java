/*
 * Dialog button handler in KewenInfoActivity for the given text key. It starts a download unless
 * DownloadHelper already reports that key downloading or checkDownloadSpace returns false. It
 * closes the ActionDialog in every case.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ActionDialog;

class NoteSaveClickListener implements View.OnClickListener {
   final KewenInfoActivity activity;
   final String text;
   final ActionDialog dialog;

   NoteSaveClickListener(KewenInfoActivity activity, String text, ActionDialog dialog) {
      this.activity = activity;
      this.text = text;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      if (!DownloadHelper.isDownloading(text)) {
         if (AppUtils.checkDownloadSpace(activity.activityContext, text)) {
            DownloadHelper.download(activity.activityContext, text, false);
         }
      }
      dialog.dismiss();
   }
}
