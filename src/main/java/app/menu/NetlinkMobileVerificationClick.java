/*
 * Click handler that opens NetlinkMobileVerification from MoneyTransferAEPS2. It starts the screen
 * directly, with no dialog to dismiss and no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

public final class NetlinkMobileVerificationClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public NetlinkMobileVerificationClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The pattern matches AepsMobileVerificationDmtClick, but the target is the Netlink
        // verification screen.
        Intent intent = new Intent(activity, NetlinkMobileVerification.class);
        activity.startActivity(intent);
    }
}
