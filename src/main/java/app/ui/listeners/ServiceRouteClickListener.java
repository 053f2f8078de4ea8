/*
 * Click handler that routes a service tile either straight to the MoneyTransferAEPSNew activity or
 * to a flags request. Five service ids (9, 27, 16, 29 and 28) each map to a feature name that is
 * checked against HomeActivity.serviceStatuses. When that feature is on, the activity opens with
 * the id as its "ServiceID" extra. When it is off, control falls through, the id is stored on the
 * AllServices1 activity, and a FlagsRequestTask is sent. Any other id does nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.services.AllServices1;

import java.util.HashMap;

public final class ServiceRouteClickListener implements View.OnClickListener {

    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceRouteClickListener(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public void onClick(View view) {
        String serviceId = this.status.getService_id();
        // String.valueOf(9) gives "9", so ids are compared as plain decimal text. An id such as
        // "09" matches no branch and is ignored.
        if (serviceId.equals(String.valueOf(9))) {
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                Intent intent = new Intent(this.services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", this.status.getService_id());
                this.services.startActivity(intent);
                // Returning here skips the flags request at the end. A disabled feature leaves its
                // branch without returning and reaches that request instead.
                return;
            }
        } else if (serviceId.equals(String.valueOf(27))) {
            if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                Intent intent = new Intent(this.services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", this.status.getService_id());
                this.services.startActivity(intent);
                return;
            }
        } else if (serviceId.equals(String.valueOf(16))) {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                Intent intent = new Intent(this.services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", this.status.getService_id());
                this.services.startActivity(intent);
                return;
            }
        } else if (serviceId.equals(String.valueOf(29))) {
            if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                Intent intent = new Intent(this.services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", this.status.getService_id());
                this.services.startActivity(intent);
                return;
            }
        } else {
            // Any other service is not routed here
            if (!serviceId.equals(String.valueOf(28))) {
                // For example, id "5" ends here with no screen opened and no request sent.
                return;
            }
            if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                Intent intent = new Intent(this.services, MoneyTransferAEPSNew.class);
                intent.putExtra("ServiceID", this.status.getService_id());
                this.services.startActivity(intent);
                return;
            }
        }
        AllServices1 serviceA = this.services;
        String service_id = this.status.getService_id();
        // The id is set on the activity before the request is built, and the request receives an
        // empty parameter map.
        serviceA.serviceId = service_id;
        new requests.FlagsRequestTask(serviceA, serviceA, new HashMap(), serviceA, Boolean.TRUE).send();
    }
}
