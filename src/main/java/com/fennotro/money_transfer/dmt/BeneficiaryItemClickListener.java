/*
 * Handles a tap on a row of the add-beneficiary bank list. It copies the chosen bank's id and IFSC
 * into that screen's fields, then shows or hides its verification layout and IFSC-required view
 * from the item's two flags.
 */
package com.fennotro.money_transfer.dmt;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.BeneficiaryValidator;

public final class BeneficiaryItemClickListener implements AdapterView.OnItemClickListener {
    public final DMTAddBeneficiary beneficiary;

    public BeneficiaryItemClickListener(DMTAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DMTAddBeneficiary beneficiary = this.beneficiary;
        // The item is read from the adapter at the tapped position, so every item in that adapter
        // must be a BeneficiaryValidator or this cast fails.
        final BeneficiaryValidator bankValidate =
                (BeneficiaryValidator) beneficiary.beneficiaryBank.getAdapter().getItem(position);
        beneficiary.bankIdView.setText(bankValidate.bankId);
        beneficiary.ifscCode.setText(bankValidate.ifsc);
        // Only the exact string "1" shows the view; any other value hides it, and the same rule is
        // used for benMobileIfsc below.
        if (bankValidate.benVerificationAny.equals("1")) {
            beneficiary.verificationLayout.setVisibility(View.VISIBLE);
        } else {
            beneficiary.verificationLayout.setVisibility(View.GONE);
        }
        if(bankValidate.benMobileIfsc.equals("1")) {
            beneficiary.ifscRequiredView.setVisibility(View.VISIBLE);
        } else {
            beneficiary.ifscRequiredView.setVisibility(View.GONE);
        }
    }
}
