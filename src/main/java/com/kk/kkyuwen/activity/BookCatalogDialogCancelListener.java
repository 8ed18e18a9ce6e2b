package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog2;

/**
 * Closes the dialog and nothing else. The activity stays open.
 */
class BookCatalogDialogCancelListener implements View.OnClickListener{ final BookCatalogActivity activity; final ActionDialog2 dialog;
	BookCatalogDialogCancelListener(BookCatalogActivity activity, ActionDialog2 dialog){this.activity = activity; this.dialog = dialog;}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
