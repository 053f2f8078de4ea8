/*
 * Click handler that dismisses the given dialog and then finishes the held Service1 activity, so
 * one tap closes both the dialog and the screen beneath it.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service1;

public final class Service1DismissFinishListener implements View.OnClickListener {

    public final Service1 service;
    public final AlertDialog dialog;

    public Service1DismissFinishListener(Service1 service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.service.finish();
    }
}
