package app.listeners;

import dialog.ActionHost;

public final class PrimaryActionRunner implements ActionHost.DialogButtonListener {
    @Override
    public final void invoke(ActionHost dialogSetter) {
        // Behaves the same as SecondaryActionRunner: both call performAction.
        dialogSetter.performAction();
    }
}
