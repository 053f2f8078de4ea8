/*
 * Dialog button handler that dismisses the dialog and opens AddMoneyPG from the home fragment.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment1;

public final class OpenPaymentGatewayListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment1 fragment;

  public OpenPaymentGatewayListener(HomeFragment1 homeFragment, AlertDialog alertDialog) {
    fragment = homeFragment;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // The activity is started with a plain Intent and no extras. The fragment must be attached for
    // requireContext to succeed.
    fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyPG.class));
  }
}
