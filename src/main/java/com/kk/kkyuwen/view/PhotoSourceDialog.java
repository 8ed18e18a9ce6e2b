/*
 * Shows a title-less dialog offering photograph, album or cancel, and reports the choice through a
 * Callback. The constructor only inflates the layout; show looks up the three buttons and wires
 * their clicks each time it runs. Photograph and album notify the callback first and then dismiss,
 * while cancel dismisses first and then notifies. Cancelling by back press or an outside touch
 * reaches onCancel, which does nothing, so the callback is not told.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.kk.kkyuwen.R;

public class PhotoSourceDialog implements DialogInterface.OnCancelListener, View.OnClickListener{

    private Context context;
    private Dialog dialog;
    private View photographButton;
    private View albumButton;
    private View cancelButton;

    /**
     * Must be set before any button is clicked, because onClick calls it without a null check.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        public void onPhotographSelected();
        public void onAlbumSelected();
        public void onCancelSelected();
    }

    public PhotoSourceDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selete_update_portarit_type_popup);
        this.context = context;
    }

    public void show() {
        photographButton = dialog.findViewById(R.id.photograph);
        albumButton = dialog.findViewById(R.id.from_album);
        cancelButton = dialog.findViewById(R.id.cancel);

        photographButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        // Clicked views are matched by equals against the buttons captured in show, so show must
        // have run first.
        if (v.equals(photographButton)) {
            callback.onPhotographSelected();
            dismiss();
        } else if (v.equals(albumButton)) {
            callback.onAlbumSelected();
            dismiss();
        } else if (v.equals(cancelButton)) {
            dismiss();
            callback.onCancelSelected();
        }
    }
}
