/*
 * Dialog button handler that dismisses the dialog and opens CollectPayRequest from the home
 * fragment.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.CollectPayRequest;

public final class OpenCollectPayListener
  implements View.OnClickListener {
  public final AlertDialog dialog;
  public final HomeFragment3 fragment;

  public OpenCollectPayListener(HomeFragment3 homeFragment3, AlertDialog alertDialog) {
    fragment = homeFragment3;
    dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // The screen is started with no extras. The fragment must still be attached when the click
    // comes.
    fragment.startActivity(new Intent(fragment.requireContext(), CollectPayRequest.class));
  }
}
