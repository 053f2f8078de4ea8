/*
 * Fills the beneficiary screen's UPI holder name field with a fixed text and locks it when a
 * dialog button is clicked. The screen, the dialog and the text are all set at construction.
 */
package app.aeps.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;

/** @noinspection ALL */
public final class BeneficiaryAltFieldUpdater
  implements View.OnClickListener {
  public final AEPSAddBeneficiary beneficiary;
  public final String text;
  public final AlertDialog dialog;

  public BeneficiaryAltFieldUpdater(AEPSAddBeneficiary beneficiary2, AlertDialog alertDialog, String text) {
    this.beneficiary = beneficiary2;
    this.dialog = alertDialog;
    this.text = text;
  }

  @Override
  public final void onClick(View view) {
    // The dialog closes first. The field is then disabled and its box turned gray, so the user
    // cannot change the accepted name.
    dialog.dismiss();
    AEPSAddBeneficiary dmtAddBeneficiary = beneficiary;
    EditText editText = dmtAddBeneficiary.upiHolderNameInput;
    String s = text;
    editText.setText(s);
    dmtAddBeneficiary.upiHolderNameInput.setEnabled(false);
    dmtAddBeneficiary.upiHolderNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
  }
}
