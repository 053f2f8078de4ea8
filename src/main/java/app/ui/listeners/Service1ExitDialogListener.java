/*
 * Dialog button handler that asks the held Service1 activity to ensure location permission,
 * whichever button id it receives.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.fennotro.services.Service1;

public final class Service1ExitDialogListener implements DialogInterface.OnClickListener {

    public final Service1 service;

    public Service1ExitDialogListener(Service1 service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface d, int id) {
        // The id argument is never read, so every button wired to this listener behaves the same.
        this.service.ensureLocationPermission();
    }
}
