/*
 * Copies the bank id of a picked bank into the bank id field: the listener keeps the
 * TeldevikAddBeneficiary screen, reads the tapped BankOption from its beneficiaryBank adapter, and
 * sets bankIdView from that option's bankId.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.AdapterView;

public final class AddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {
    public final TeldevikAddBeneficiary addBeneficiary;

    public AddBeneficiaryItemClickListener(TeldevikAddBeneficiary beneficiary) {
        addBeneficiary = beneficiary;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TeldevikAddBeneficiary.BankOption bankOption = (TeldevikAddBeneficiary.BankOption) addBeneficiary.beneficiaryBank.getAdapter().getItem(position);
        addBeneficiary.bankIdView.setText(bankOption.bankId);
    }
}
