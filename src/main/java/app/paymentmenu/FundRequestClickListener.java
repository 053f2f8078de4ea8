/*
 * Closes the payment-option dialog shown over DTHActivity and then opens the FundRequest screen
 * from that activity, with no extras on the intent.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

public final class FundRequestClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public FundRequestClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the new screen starts so that it is not left open on
        // DTHActivity.
        this.dialog.dismiss();
        this.activity.startActivity(new Intent(this.activity, FundRequest.class));
    }
}
