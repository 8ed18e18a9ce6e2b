/*
 * Closes the ActionDialog it was built with when the bound view is clicked, and takes no other
 * action on KewenInfoActivity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog;

class DismissOnClickListener implements View.OnClickListener {
   final KewenInfoActivity activity;
   final ActionDialog dialog;

   DismissOnClickListener(KewenInfoActivity activity, ActionDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      dialog.dismiss();
   }
}
