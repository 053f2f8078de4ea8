/*
 * Shows a popup menu built elsewhere whenever the view it is attached to is clicked.
 */
package app.dialog.actions;

import android.view.View;
import android.widget.PopupMenu;

public final class ShowPopupMenuListener
  implements View.OnClickListener {
  public final PopupMenu menu;

  public ShowPopupMenuListener(PopupMenu popupMenu) {
    menu = popupMenu;
  }

  @Override
  public final void onClick(View view) {
    menu.show();
  }
}
