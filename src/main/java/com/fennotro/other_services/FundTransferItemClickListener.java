/*
 * Opens the fund-transfer request screen for a tapped member. The member's id, name, balance,
 * business name and commission details go into the intent extras, together with the current
 * screen's isCredit, isDebit and isDmtWallet flags.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class FundTransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FundTransfer fundTransfer;

    public FundTransferItemClickListener(FundTransfer fundTransfer) {
        this.fundTransfer = fundTransfer;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        FundTransfer fundTransfer = this.fundTransfer;
        // The row is read by position from the member list's adapter, which must hold
        // FundTransfer.Member objects or the cast fails.
        FundTransfer.Member item = (FundTransfer.Member) fundTransfer.memberList.getAdapter().getItem(i);
        Intent intent = new Intent(fundTransfer, FundTransferRequest.class);
        intent.putExtra("ID", item.getID());
        intent.putExtra("FirstName", item.getFirstName());
        intent.putExtra("LastName", item.getLastName());
        intent.putExtra("Balance", item.getBalance());
        intent.putExtra("DisplayID", item.getDisplayID());
        intent.putExtra("is_credit", fundTransfer.isCredit);
        intent.putExtra("is_debit", fundTransfer.isDebit);
        intent.putExtra("is_dmt_wallet", fundTransfer.isDmtWallet);
        intent.putExtra("BusinessName", item.getBusinessName());
        intent.putExtra("commission_type", item.commission_type);
        intent.putExtra("commission", item.commission);
        intent.putExtra("is_percent", item.is_percent);
        // Request code 555 identifies this launch when its result returns to the fund-transfer
        // screen.
        fundTransfer.startActivityForResult(intent, 555);
    }
}
