/*
 * Click handler that closes the given dialog and then opens the payment-gateway add-money activity
 * imported above, using the stored Service activity as the intent's context and launcher.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.services.Service;

public final class AddMoneyPaytmClickListener implements View.OnClickListener {

    public final Service service;
    public final AlertDialog dialog;

    public AddMoneyPaytmClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is closed even if the launch below throws.
        this.dialog.dismiss();
        this.service.startActivity(new Intent(this.service, AddMoneyPaytm.class));
    }
}
