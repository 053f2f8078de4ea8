/*
 * Click handler that closes the given dialog and then starts the CollectPayRequest activity, using
 * the stored Service activity both as the intent's context and as the caller of startActivity.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestClickListener implements View.OnClickListener {

    public final Service service;
    public final AlertDialog dialog;

    public CollectPayRequestClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is closed even if the launch below throws.
        this.dialog.dismiss();
        this.service.startActivity(new Intent(this.service, CollectPayRequest.class));
    }
}
