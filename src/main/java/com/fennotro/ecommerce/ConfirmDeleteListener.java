/*
 * Delete button of the address confirmation dialog. It closes the dialog, then posts a delete
 * request for the address held by the DeleteClickListener that built it. The server's reply goes
 * to that listener's AddressAdapter.
 */
package com.fennotro.ecommerce;

import androidx.annotation.NonNull;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

import dialog.ActionHost;

public final class ConfirmDeleteListener implements ActionHost.DialogButtonListener {

    /**
     * Source of both the address id to delete and the adapter whose context, activity and reply
     * handling the request uses.
     */
    public final DeleteClickListener deleteClickListener;

    public ConfirmDeleteListener(@NonNull DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(ActionHost actionHost) {
        actionHost.dismiss();

        HashMap<String, String> params = new HashMap<>();
        params.put("address_id", AppUtils.encrypt(deleteClickListener.address.getAddressId()));
        ApiRequestTask request = new ApiRequestTask(deleteClickListener.adapter.context, deleteClickListener.adapter.getActivity(), ApiUrls.DELETE_ADDRESS, params, deleteClickListener.adapter, true);
        request.send();
    }
}
