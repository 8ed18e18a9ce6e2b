/*
 * Click handler for the import contacts screen; its click method has an empty body, so a click has
 * no effect.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

class ImportContactsClickListener implements View.OnClickListener {
    private final ImportContactsActivity activity;

    ImportContactsClickListener(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
