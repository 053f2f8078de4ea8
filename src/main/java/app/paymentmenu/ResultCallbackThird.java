package app.paymentmenu;

import dialogs.ActionHost;

/**
 * Forwards the button press to the host's performAction and does nothing more.
 */
public final class ResultCallbackThird implements ActionHost.DialogButtonListener {
    @Override
    public final void onAction(ActionHost actionHost) {
        actionHost.performAction();
    }
}
