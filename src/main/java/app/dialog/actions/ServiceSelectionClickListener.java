/*
 * Routes a tap on a HomeFragment service item to the next screen. An item whose type equals
 * ToggleCodes.FIRST_CODE opens AddMoneyOptions. An item matching SECOND_CODE is wrapped in a
 * ServiceStatus, and its id picks the target: SelectOperator with a ServiceType label,
 * SelectCircle in state view, the fragment's openMoneyTransfer flow, or SelectOperatorNew by
 * default. An item matching neither code does nothing.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ServiceStatus;
import com.fennotro.data.OfferItem;
import com.fennotro.data.ToggleCodes;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoneyOptions;

public final class ServiceSelectionClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final OfferItem service;

    public ServiceSelectionClickListener(HomeFragment homeFragment, OfferItem offerItem) {
        this.fragment = homeFragment;
        this.service = offerItem;
    }

    @Override
    public final void onClick(View view) {
        // service.type must be non-null, since equals is called on it.
        if (this.service.type.equals(ToggleCodes.FIRST_CODE.toString())) {
            fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyOptions.class));
        } else if (this.service.type.equals(ToggleCodes.SECOND_CODE.toString())) {
            // Only the id and name of this ServiceStatus are read below; the Boolean.TRUE argument
            // plays no part in the routing.
            ServiceStatus status = new ServiceStatus(
                    this.service.serviceId, Boolean.TRUE, this.service.serviceName);
            Intent intent;
            // Ids are compared as exact strings: "4" selects the DTH operator list, while "04" or
            // " 4" would fall through to SelectOperatorNew.
            if (status.getService_id().equals(String.valueOf(1))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Prepaid-Mobile");
            } else if (status.getService_id().equals(String.valueOf(2))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Postpaid-Mobile");
            } else if (status.getService_id().equals(String.valueOf(4))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
            } else if (status.getService_id().equals(String.valueOf(6))) {
                // This id goes to SelectCircle with isStateView=true and no service id or name
                // extra.
                intent = new Intent(fragment.requireContext(), SelectCircle.class);
                intent.putExtra("isStateView", true);
            } else if (status.getService_id().equals(String.valueOf(9))
                    || status.getService_id().equals(String.valueOf(27))
                    || status.getService_id().equals(String.valueOf(16))
                    || status.getService_id().equals(String.valueOf(29))
                    || status.getService_id().equals(String.valueOf(28))
                    || status.getService_id().equals(String.valueOf(30))) {
                // These services are opened by the fragment itself
                fragment.openMoneyTransfer();
                // Returning here skips the shared startActivity call below, because no intent was
                // built on this branch.
                return;
            } else {
                // Any id not listed above, such as "3", opens SelectOperatorNew carrying both the
                // id and the name as extras.
                intent = new Intent(fragment.requireContext(), SelectOperatorNew.class);
                intent.putExtra("ServiceID", status.getService_id());
                intent.putExtra("ServiceName", status.getService_name());
            }
            // Every branch that reaches this line has assigned intent, so it is never null here.
            fragment.startActivity(intent);
        }
    }
}
