package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

/**
 * Closes the dialog, then opens one of two beneficiary screens, chosen by the teldevik flag fixed
 * at construction.
 */
public final class AepsBeneficiaryDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final Boolean teldevik;
    public final AlertDialog dialog;

    public AepsBeneficiaryDialogClick(MoneyTransferAEPSNew activity, AlertDialog dialog, Boolean teldevik) {
        this.activity = activity;
        this.dialog = dialog;
        this.teldevik = teldevik;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // teldevik must not be null, since unboxing a null Boolean throws NullPointerException.
        if (teldevik) {
            Intent beneficiaries = new Intent(activity, TeldevikAEPSBeneficiaries.class);
            activity.startActivity(beneficiaries);
        } else {
            Intent beneficiaries = new Intent(activity, AEPSBeneficiaries.class);
            activity.startActivity(beneficiaries);
        }
    }
}
