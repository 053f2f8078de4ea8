/*
 * Dialog button callback that closes the given ActionHost and nothing more.
 */
package app.dialog.actions;

import dialog.ActionHost;

public final class DismissDialogPlainCallback implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
