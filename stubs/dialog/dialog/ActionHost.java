package dialog;

/**
 * Stand-in for the confirmation-dialog library the app uses, under the names its calls use (the
 * served library builds its dialogs through a builder and gives its button listeners two arguments,
 * so these calls don't fit it): the handle of an open dialog, given to the listener of each of its
 * buttons.
 */
public interface ActionHost {

    /** Closes the dialog. */
    void dismiss();

    /** What a dialog button does when it is pressed. */
    interface DialogButtonListener {
        void onClick(ActionHost host);
    }
}
