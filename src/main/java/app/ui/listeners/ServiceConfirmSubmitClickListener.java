/*
 * Click handler that closes the dialog, gathers request parameters from the ServiceConfirm
 * activity, and sends them to ApiUrls.SERVICE_CONFIRM_URL through a ResponseHandler.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.services.ServiceConfirm;

import java.util.HashMap;

public final class ServiceConfirmSubmitClickListener implements View.OnClickListener {

    public final ServiceConfirm confirm;
    public final AlertDialog dialog;

    public ServiceConfirmSubmitClickListener(ServiceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        HashMap<String, String> params = this.confirm.buildParams();
        ServiceConfirm serviceB = this.confirm;
        // The same ServiceConfirm instance fills three constructor slots besides the URL and the
        // parameters. requestData then starts the request.
        new app.results.ResponseHandler(serviceB, serviceB, ApiUrls.SERVICE_CONFIRM_URL, params, serviceB).requestData();
    }
}
