/*
 * Handles a row's delete button by opening a confirmation dialog. The dialog's delete button hands
 * off to ConfirmDeleteListener, and its cancel button only closes the dialog. The listener keeps
 * the row's adapter and the text view showing the beneficiary id, and ConfirmDeleteListener reads
 * that id back only when the user confirms.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

public final class DeleteClickListener implements View.OnClickListener {
    public final TextView codeView;
    public final INSTPayBeneficiaries.BeneficiaryAdapter adapter;

    public DeleteClickListener(INSTPayBeneficiaries.BeneficiaryAdapter adapter, TextView code) {
        this.adapter = adapter;
        this.codeView = code;
    }

    @Override
    public void onClick(View view) {
        AppCompatActivity context = adapter.getOuter();
        String title = context.getResources().getString(R.string.confirmation);
        String message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete);

        String deleteText = context.getResources().getString(R.string.delete);
        // Passing this listener gives the confirm handler access to both the adapter and the row's
        // id view.
        DialogButton yesButton = new DialogButton(deleteText, R.drawable.ic_baseline_delete_24, new ConfirmDeleteListener(this));

        String no = context.getResources().getString(R.string.cancel);
        DialogButton noButton = new DialogButton(no, R.drawable.ic_baseline_close_24, new CancelDialogListener());

        ConfirmDialog deleteDialog = new ConfirmDialog(context, title, message, false, yesButton, noButton);
        deleteDialog.show();
    }
}
