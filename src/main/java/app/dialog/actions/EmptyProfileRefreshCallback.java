/*
 * Dialog button handler that only dismisses the dialog and does nothing further.
 */
package app.dialog.actions;

import dialog.ActionHost;

public final class EmptyProfileRefreshCallback
  implements ActionHost.DialogButtonListener {
  @Override
  public final void onClick(ActionHost actionHost) {
    actionHost.dismiss();
  }
}
