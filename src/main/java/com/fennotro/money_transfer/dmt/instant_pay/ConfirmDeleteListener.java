/*
 * Handles the confirm button of the delete dialog by closing the dialog and taking the beneficiary
 * id from the row's code view. It then sends an encrypted delete request for that id, with the
 * reply going to the list adapter.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

import dialog.ActionHost;

public final class ConfirmDeleteListener implements ActionHost.DialogButtonListener {
    public final DeleteClickListener listener;

    public ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(ActionHost deleteDialog) {
        deleteDialog.dismiss();
        listener.adapter.selectedBeneficiaryId = FormFields.trimmedText(listener.codeView);

        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encrypt(listener.adapter.selectedBeneficiaryId));

        // The adapter is passed as the response listener, so its onResult shows the outcome and
        // refetches the list on success.
        ApiRequestTask request = new ApiRequestTask(listener.adapter.getOuter(), listener.adapter.getOuter(), ApiUrls.DELETE_BENEFICIARY_URL,
                data, listener.adapter, Boolean.TRUE);
        request.send();
    }
}
