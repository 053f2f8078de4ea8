package dialogmodel;

import dialog.ActionHost;

/**
 * Stand-in for the confirmation-dialog library the app uses, under the names its calls use (the
 * served library builds its dialogs through a builder and gives its button listeners two arguments,
 * so these calls don't fit it): one button of a dialog, with its label, its icon and what it does.
 */
public class DialogButton {
    private final String label;
    private final int icon;
    private final ActionHost.DialogButtonListener listener;

    public DialogButton(String label, int icon, ActionHost.DialogButtonListener listener) {
        this.label = label;
        this.icon = icon;
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public ActionHost.DialogButtonListener getListener() {
        return listener;
    }
}
