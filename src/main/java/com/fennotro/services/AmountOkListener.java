/*
 * Checks the amount typed into the "other" amount dialog. A positive amount is copied into the
 * parameter's amount field and into the given target view. Any other input gets an error on the
 * input and keeps focus there. The service and amount field are reached through the
 * OperatorMenuListener that created this listener.
 */
package com.fennotro.services;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;

public final class AmountOkListener implements DialogInterface.OnClickListener {
    public final OperatorMenuListener menuListener;
    public final EditText input;
    public final TextView targetView;

    public AmountOkListener(OperatorMenuListener menuListener, EditText input, TextView targetView) {
        this.menuListener = menuListener;
        this.input = input;
        this.targetView = targetView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String amount = FormFields.trimmedText(this.input);
        Double amt;
        try {
            amt = Double.parseDouble(amount);
        } catch (Exception e) {
            // Text that does not parse, including an empty field, becomes 0, so "abc" lands in the
            // same error branch as "0" or "-5".
            amt = (double) 0.0F;
        }

        if (amt.compareTo((double) 0.0F) <= 0) {
            this.input.setError(this.menuListener.clickListener.service.getResources().getString(R.string.please_enter_amount));
            this.input.requestFocus();
        } else {
            // The trimmed text is written as typed, not the parsed double, so "050" stays "050".
            this.menuListener.clickListener.amountField.setText(amount);
            this.targetView.setText(amount);
        }

    }
}
