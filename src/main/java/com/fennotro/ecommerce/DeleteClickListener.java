/*
 * Delete icon handler for one address row. A tap opens a confirmation dialog with two buttons:
 * delete hands this listener to ConfirmDeleteListener, which sends the request, and cancel just
 * closes the dialog.
 */
package com.fennotro.ecommerce;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.Address;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

public final class DeleteClickListener implements View.OnClickListener {

    /**
     * Public so ConfirmDeleteListener can reach the activity, the context and the reply handler
     * through it.
     */
    public final DeliveryAddressList.AddressAdapter adapter;
    public final Address address;

    public DeleteClickListener(@NonNull DeliveryAddressList.AddressAdapter adapter, @NonNull Address address) {
        this.adapter = adapter;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        AppCompatActivity activity = adapter.getActivity();
        String title = activity.getResources().getString(R.string.confirmation);
        String message = activity.getResources().getString(R.string.are_you_sure_you_want_to_delete);
        // Passing this gives the confirm handler both this row's address and its adapter.
        DialogButton deleteButton = new DialogButton(activity.getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new ConfirmDeleteListener(this));
        DialogButton cancelButton = new DialogButton(activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CancelDeleteListener());
        new ConfirmDialog(activity, title, message, false, deleteButton, cancelButton).show();
    }
}
