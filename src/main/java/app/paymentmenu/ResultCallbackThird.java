package app.paymentmenu;

import dialog.ActionHost;

/**
 * Forwards the button press to the host's dismiss and does nothing more.
 */
public final class ResultCallbackThird implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
