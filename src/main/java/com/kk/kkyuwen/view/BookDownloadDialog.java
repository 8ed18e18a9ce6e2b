package com.kk.kkyuwen.view;

import android.content.Context;

/**
 * A book card's download prompt. Its positive action can also run without showing it (handleClick,
 * off mobile data); onActionClick closes it once the action ran.
 */
public class BookDownloadDialog extends ActionDialog {

    public BookDownloadDialog(Context context) {
        super(context);
    }

    public void onActionClick() {
        dismiss();
    }
}
