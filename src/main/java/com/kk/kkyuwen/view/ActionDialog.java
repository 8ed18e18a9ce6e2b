package com.kk.kkyuwen.view;

import android.content.Context;

import com.kk.kkyuwen.R;

/**
 * A ConfirmDialog whose positive action can also be run from a view it hosts (handleClick),
 * as a click on its positive button does.
 */
public class ActionDialog extends ConfirmDialog {

    public ActionDialog(Context context) {
        super(context);
    }

    public void handleClick() {
        findViewById(R.id.dialog_positive).performClick();
    }
}
