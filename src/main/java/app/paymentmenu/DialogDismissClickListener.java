/*
 * Closes whichever dialog delivered the click, whatever button index arrives in which.
 */
package app.paymentmenu;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
