/*
 * Click handler for the catalog screen's action dialog; its only effect is to dismiss that dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog;

class BookCatalogDialogCancelListener implements View.OnClickListener{ final BookCatalogActivity activity; final ActionDialog dialog;
	BookCatalogDialogCancelListener(BookCatalogActivity activity, ActionDialog dialog){this.activity = activity; this.dialog = dialog;}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
