package com.fennotro.ui;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * Closes the dialog it was built with, whichever view is clicked.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    private final b_2 dialog;

    public DismissDialogClickListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
