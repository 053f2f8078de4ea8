/*
 * Click handler that dismisses the given dialog and then finishes the held Service activity, so
 * one tap closes both the dialog and the screen beneath it.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;

public final class ServiceDismissFinishListener implements View.OnClickListener {

    public final Service service;
    public final AlertDialog dialog;

    public ServiceDismissFinishListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.service.finish();
    }
}
