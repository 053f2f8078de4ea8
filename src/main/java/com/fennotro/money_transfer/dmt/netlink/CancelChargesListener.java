/*
 * A dialog button listener whose only action is to dismiss its dialog; NetlinkMoneyTransfer uses
 * it for the No button.
 */
package com.fennotro.money_transfer.dmt.netlink;

import dialog.ActionHost;

public final class CancelChargesListener
        implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
