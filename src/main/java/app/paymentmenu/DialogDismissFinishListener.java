/*
 * A click handler that dismisses the given dialog and then finishes the Electricity activity that
 * hosts it.
 */
package app.paymentmenu;

import android.view.View;

import com.fennotro.recharge.Electricity;

public final class DialogDismissFinishListener implements View.OnClickListener {
  public final androidx.appcompat.app.AlertDialog dialog;
  public final Electricity activity;

  public DialogDismissFinishListener(Electricity activity, androidx.appcompat.app.AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    activity.finish();
  }
}
