/*
 * Fills the beneficiary name field on the beneficiary screen with a fixed text and locks it when a
 * dialog button is clicked.
 */
package app.aeps.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;

/** @noinspection ALL */
public final class BeneficiaryFieldUpdater
  implements View.OnClickListener {
  public final AEPSAddBeneficiary beneficiary;
  public final String text;
  public final AlertDialog dialog;

  public BeneficiaryFieldUpdater(AEPSAddBeneficiary beneficiary2, AlertDialog alertDialog, String text) {
    this.beneficiary = beneficiary2;
    this.dialog = alertDialog;
    this.text = text;
  }

  @Override
  public final void onClick(View view) {
    // After the dialog closes, the field is disabled and its box is grayed, so the filled name
    // stays as given.
    dialog.dismiss();
    AEPSAddBeneficiary dmtAddBeneficiary = beneficiary;
    dmtAddBeneficiary.beneficiaryNameInput.setText(text);
    dmtAddBeneficiary.beneficiaryNameInput.setEnabled(false);
    dmtAddBeneficiary.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
  }
}
