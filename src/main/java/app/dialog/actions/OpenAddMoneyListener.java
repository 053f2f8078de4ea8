/*
 * Dialog button handler that dismisses the dialog and starts AddMoney from the home fragment.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoney;

public final class OpenAddMoneyListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment1 fragment;

  public OpenAddMoneyListener(HomeFragment1 homeFragment, AlertDialog alertDialog) {
    fragment = homeFragment;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // No extras are sent. The fragment must still be attached, or requireContext throws.
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
  }
}
