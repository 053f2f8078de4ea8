/*
 * Dialog button handler that closes the dialog and opens AddMoneyICICI from the home fragment,
 * with no extras.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.AddMoneyICICI;

public final class OpenAddMoneyIciciListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment3 fragment;

  public OpenAddMoneyIciciListener(HomeFragment3 homeFragment3, AlertDialog alertDialog) {
    fragment = homeFragment3;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // requireContext throws if the fragment is no longer attached, and by then the dialog has
    // already been dismissed.
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyICICI.class));
  }
}
