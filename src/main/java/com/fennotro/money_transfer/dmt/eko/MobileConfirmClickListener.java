/*
 * Confirms a looked-up recipient name from a dialog. On click it closes the dialog, puts the
 * stored value into the add-recipient screen's name field, then disables that field and gives it a
 * light gray box so the name can't be edited.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;

public final class MobileConfirmClickListener implements View.OnClickListener {
    public final EkoAddRecipient recipient;
    public final AlertDialog dialog;
    public final String value;

    public MobileConfirmClickListener(EkoAddRecipient recipient, AlertDialog dialog, String value) {
        this.recipient = recipient;
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dialog = this.dialog;
        EkoAddRecipient recipient = this.recipient;

        String recipientName = this.value;
        dialog.dismiss();
        recipient.nameInput.setText(recipientName);

        recipient.nameInput.setEnabled(false);
        recipient.nameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
