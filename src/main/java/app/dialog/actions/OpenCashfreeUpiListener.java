/*
 * Dialog button handler that closes the dialog and opens AddMoneyCashfree with the "upi" extra set
 * to true.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.ui.HomeFragment3;

public final class OpenCashfreeUpiListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment3 fragment;

  public OpenCashfreeUpiListener(HomeFragment3 homeFragment3, AlertDialog alertDialog) {
    fragment = homeFragment3;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    HomeFragment3 homeFragment3 = fragment;
    Intent intent = new Intent(homeFragment3.requireContext(), AddMoneyCashfree.class);
    // The same screen is reached from the card option with "credit_card" instead, so this flag is
    // what separates the two.
    intent.putExtra("upi", true);
    homeFragment3.startActivity(intent);
  }
}
