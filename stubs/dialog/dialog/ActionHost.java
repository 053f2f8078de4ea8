package dialog;

/**
 * Stand-in for the confirmation-dialog library the app uses (not served here): the handle of an
 * open dialog, given to the listener of each of its buttons.
 */
public interface ActionHost {

    /** Closes the dialog. */
    void dismiss();

    /** What a dialog button does when it is pressed. */
    interface DialogButtonListener {
        void onClick(ActionHost host);
    }
}
