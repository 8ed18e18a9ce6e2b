/*
 * Acts on the choice made in the photo-source dialog. Taking a photo starts an activity for result
 * with request code 0 and picking from the album uses request code 1, so the result comes back
 * tagged with that code. Cancel just closes the dialog, and every path dismisses it.
 */
package com.kk.kkyuwen.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.view.PhotoSourceDialog;

class PhotoSourceCallback implements PhotoSourceDialog.Callback{ final UserInfoActivity activity; final PhotoSourceDialog dialog;
	PhotoSourceCallback(UserInfoActivity activity, PhotoSourceDialog dialog){this.activity = activity; this.dialog = dialog;}

	@Override
	public void onPhotographSelected() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// If no app can handle the intent, a toast is shown and the error is sent to analytics
			// with the current file and line, instead of crashing.
			activity.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}

		dialog.dismiss();
	}

	@Override
	public void onAlbumSelected() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}

		dialog.dismiss();
	}

	@Override
	public void onCancelSelected() {
		dialog.dismiss();
	}
}
