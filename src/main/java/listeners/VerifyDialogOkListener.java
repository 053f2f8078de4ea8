package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

/**
 * OK of the account verification dialog: closes it and fills the beneficiary name with the
 * account holder's name that the bank returned.
 */
public final class VerifyDialogOkListener implements View.OnClickListener {
    public final NetlinkAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String beneficiaryName;

    public VerifyDialogOkListener(NetlinkAddBeneficiary activity, AlertDialog dialog, String beneficiaryName) {
        this.activity = activity;
        this.dialog = dialog;
        this.beneficiaryName = beneficiaryName;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.beneficiaryNameInput.setText(beneficiaryName);
    }
}
