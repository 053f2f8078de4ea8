/*
 * Handles a tap on a home-screen offer item by its type. The FIRST_CODE type opens
 * AddMoneyOptions, the SECOND_CODE type opens the item's service through
 * HomeFragment2.openService, and any other type does nothing.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.OfferItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToggleCodes;
import com.fennotro.ui.HomeFragment2;
import com.fennotro.wallet.AddMoneyOptions;

public final class ServiceClickListener
  implements View.OnClickListener {
  public final HomeFragment2 fragment;
  public final OfferItem service;

  public ServiceClickListener(HomeFragment2 homeFragment2, OfferItem item) {
    fragment = homeFragment2;
    service = item;
  }

  @Override
  public final void onClick(View view) {
    OfferItem offerItem = service;
    String type = offerItem.type;
    // The item's type must be non-null, since equals is called on it.
    boolean isFirstCode = type.equals(ToggleCodes.FIRST_CODE.toString());
    HomeFragment2 homeFragment2 = fragment;
    if (isFirstCode) {
      homeFragment2.startActivity(new Intent(homeFragment2.requireContext(), AddMoneyOptions.class));
    } else if (offerItem.type.equals(ToggleCodes.SECOND_CODE.toString())) {
      // The service status is built from the item's ID and name, with its flag set to TRUE.
      HomeFragment2.openService(homeFragment2, new ServiceStatus(offerItem.serviceId, Boolean.TRUE, offerItem.serviceName));
    }
  }
}
