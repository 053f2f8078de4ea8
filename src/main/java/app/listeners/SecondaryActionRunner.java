package app.listeners;

import dialog.ActionHost;

public final class SecondaryActionRunner implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialogSetter) {
        // Behaves the same as PrimaryActionRunner: both call dismiss.
        dialogSetter.dismiss();
    }
}
