package app.listeners;

import dialog.ActionHost;

public final class PrimaryActionRunner implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialogSetter) {
        // Behaves the same as SecondaryActionRunner: both call dismiss.
        dialogSetter.dismiss();
    }
}
