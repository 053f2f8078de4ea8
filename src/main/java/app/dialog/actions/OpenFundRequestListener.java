/*
 * Dialog button handler that closes the dialog and starts FundRequest from the home fragment.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.FundRequest;

public final class OpenFundRequestListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment1 fragment;

  public OpenFundRequestListener(HomeFragment1 homeFragment, AlertDialog alertDialog) {
    fragment = homeFragment;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // No data is handed to FundRequest. requireContext throws if the fragment has been detached.
    fragment.startActivity(new Intent(fragment.requireContext(), FundRequest.class));
  }
}
