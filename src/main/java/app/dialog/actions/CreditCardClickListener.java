/*
 * Closes a dialog and then picks a route by the current user's KYC status. If the status equals
 * DashboardItemType.TYPE_TWO, it opens AddMoneyCashfree with "credit_card" set to true; otherwise
 * it shows the fragment's KYC-not-verified dialog.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.AppUtils;
import com.fennotro.data.DashboardItemType;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.ui.HomeFragment3;

public final class CreditCardClickListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment3 fragment;

  public CreditCardClickListener(HomeFragment3 homeFragment3, AlertDialog alertDialog) {
    fragment = homeFragment3;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // AppUtils.currentUser and its KYC status must both be set, since equals is called on the
    // status.
    String kycStatus = AppUtils.currentUser.getKyc_status();
    boolean verified = kycStatus.equals(DashboardItemType.TYPE_TWO.toString());
    HomeFragment3 homeFragment3 = fragment;
    if (verified) {
      Intent intent = new Intent(homeFragment3.requireContext(), AddMoneyCashfree.class);
      intent.putExtra("credit_card", true);
      homeFragment3.startActivity(intent);
    } else {
      HomeFragment3.showKycNotVerifiedDialog(homeFragment3);
    }
  }
}
