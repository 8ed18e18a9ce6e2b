/*
 * Wraps a dialog that does not cancel on outside touch, with two buttons whose clicks go to a
 * listener: the prepared button calls onPrepared, the other calls onCancelled.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.kk.kkyuwen.R;

public class ListenPrepareDialog implements View.OnClickListener {
    private Dialog dialog;
    private Button cancelButton;
    private Button prepareButton;
    private ListenPrepareListener listener;
    private Context context;

    public ListenPrepareDialog(Context context, ListenPrepareListener listener) {
        this.context = context;
        dialog = new Dialog(context, R.style.cmmon_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        this.listener = listener;
        View v = View.inflate(context, R.layout.dialog_listen_prepare, null);
        dialog.setContentView(v);
        cancelButton = (Button) v.findViewById(R.id.btn_nevel);
        prepareButton = (Button) v.findViewById(R.id.btn_prepared);
        cancelButton.setOnClickListener(this);
        prepareButton.setOnClickListener(this);
    }

    public interface ListenPrepareListener {
        void onPrepared();

        void onCancelled();
    }

    public void show() {
        // Showing is skipped when already visible, and any exception from show is swallowed, so a
        // failed show leaves the dialog hidden without notice.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {

        // Clicks do not close the dialog themselves; closing is left to dismiss(). With a null
        // listener, clicks do nothing.
        if (listener != null) {
            if (v.equals(prepareButton)) {
                listener.onPrepared();
            } else if (v.equals(cancelButton)) {
                listener.onCancelled();
            }
        }
    }

}
