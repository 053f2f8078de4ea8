/*
 * Click handler that, on any tap, passes the AllServices1 activity and the ServiceStatus it was
 * built with to the static AllServices1.openOperatorSelection call.
 */
package app.ui.listeners;

import android.view.View;

import com.fennotro.data.ServiceStatus;
import com.fennotro.services.AllServices1;

public final class ServiceOpenClickListenerF implements View.OnClickListener {

    public final AllServices1 services;
    public final ServiceStatus status;

    public ServiceOpenClickListenerF(AllServices1 services, ServiceStatus status) {
        this.services = services;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        AllServices1.openOperatorSelection(this.services, this.status);
    }
}
