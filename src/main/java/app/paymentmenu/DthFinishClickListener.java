/*
 * Closes the dialog and then finishes the activity it was given, which may be any Activity.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;

public final class DthFinishClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public DthFinishClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing before finish means the dialog is not left attached to an activity that is
        // closing.
        dialog.dismiss();
        activity.finish();
    }
}
