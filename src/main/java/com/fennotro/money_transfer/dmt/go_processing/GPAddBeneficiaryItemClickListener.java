/*
 * When the user picks an entry from the activity's beneficiary bank list, this looks up the
 * BankListItem at that position in the list's own adapter. It then copies the item's bankId and
 * bankCode into the activity's bank ID and bank code fields.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;
import android.widget.AdapterView;

import bank.BankListItem;

public final class GPAddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {

    public final GPAddBeneficiary activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        GPAddBeneficiary activity = this.activity;
        BankListItem bankListItem = (BankListItem) activity.txtBeneficiaryBank.getAdapter().getItem(i);

        activity.tvBankID.setText(bankListItem.bankId);
        activity.txtBankCode.setText(bankListItem.bankCode);
    }

    public GPAddBeneficiaryItemClickListener(GPAddBeneficiary activity) {
        this.activity = activity;
    }
}
