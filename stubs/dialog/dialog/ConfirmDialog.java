package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import dialogmodel.DialogButton;

/**
 * Stand-in for the confirmation-dialog library the app uses, under the names its calls use (the
 * served library builds its dialogs through a builder and gives its button listeners two arguments,
 * so these calls don't fit it): a dialog with a title, a message and two buttons, shown as a plain
 * Android alert dialog. A button does only what its listener does; the listener closes the dialog
 * through {@link ActionHost#dismiss()}.
 */
public class ConfirmDialog implements ActionHost {
    private final AlertDialog dialog;
    private final DialogButton positive;
    private final DialogButton negative;

    public ConfirmDialog(Activity activity, String title, String message, boolean cancelable,
                         DialogButton positive, DialogButton negative) {
        this.positive = positive;
        this.negative = negative;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive.getLabel(), null);
        }
        if (negative != null) {
            builder.setNegativeButton(negative.getLabel(), null);
        }
        dialog = builder.create();
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
        bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positive);
        bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negative);
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    private void bind(Button view, DialogButton button) {
        if (view == null || button == null) {
            return;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(button.getIcon(), 0, 0, 0);
        view.setOnClickListener(v -> {
            if (button.getListener() != null) {
                button.getListener().onClick(this);
            }
        });
    }
}
