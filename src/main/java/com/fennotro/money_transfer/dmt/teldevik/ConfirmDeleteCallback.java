/*
 * Runs when the user confirms deleting a beneficiary. It closes the dialog and builds the delete
 * request from two values: the row's beneficiary id and the remitter mobile shown on the list
 * screen. Both are passed through the encrypting helpers before the request is sent. The adapter
 * is given as the response listener, so its onResult shows the server message and reloads the list
 * on success.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

import dialog.ActionHost;
import dialog.ActionHost.DialogButtonListener;

public final class ConfirmDeleteCallback implements DialogButtonListener {
    public final ConfirmDeleteClickListener listener;

    public ConfirmDeleteCallback(ConfirmDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncryptedText(listener.beneIdView, params, "bene_id");
        TeldevikBeneficiaries.BeneficiaryAdapter adapter = listener.adapter;
        String mobileNumber = adapter.getOuter().mobileNumberView.getText().toString().trim();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        new ApiRequestTask(adapter.getOuter(), adapter.getOuter(), ApiUrls.TELDEVIK_DELETE_BENEFICIARY, params, adapter, true).send();
    }
}
