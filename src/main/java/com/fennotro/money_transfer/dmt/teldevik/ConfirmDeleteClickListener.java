/*
 * Row delete-button handler that asks for confirmation before deleting a beneficiary. A click
 * shows a ConfirmDialog whose delete button gets a ConfirmDeleteCallback wrapping this listener.
 * That callback later reads the adapter and the row's beneficiary-id view back from here. The
 * cancel button only dismisses the dialog, and nothing is sent to the server until the user
 * confirms.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries.BeneficiaryAdapter;

import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

public final class ConfirmDeleteClickListener implements View.OnClickListener {
    public final BeneficiaryAdapter adapter;
    public final TextView beneIdView;

    public ConfirmDeleteClickListener(BeneficiaryAdapter adapter, TextView beneIdView) {
        this.adapter = adapter;
        this.beneIdView = beneIdView;
    }

    @Override
    public void onClick(View v) {
        new ConfirmDialog(adapter.getOuter(), adapter.getOuter().getResources().getString(R.string.confirmation), adapter.getOuter().getResources().getString(R.string.are_you_sure_you_want_to_delete), false, new DialogButton(adapter.getOuter().getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new ConfirmDeleteCallback(this)), new DialogButton(adapter.getOuter().getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CancelDeleteCallback())).show();
    }
}
