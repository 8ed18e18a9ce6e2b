package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog2;

class DismissOnClickListener implements View.OnClickListener {
   final KewenInfoActivity activity;
   final ActionDialog2 dialog;

   DismissOnClickListener(KewenInfoActivity activity, ActionDialog2 dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      dialog.dismiss();
   }
}
