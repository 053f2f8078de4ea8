/*
 * Opens the details screen for a Google Play Store recharge, chosen by its status. Failed or
 * request-status entries go to TransactionHistory, and every other status goes to
 * TransactionReport. Both screens get the recharge id.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GooglePlayStoreTransactionListener implements View.OnClickListener {

    private final GooglePlayStore store;
    private final String type, rechargeId;

    public GooglePlayStoreTransactionListener(GooglePlayStore store, String type, String rechargeId) {
        this.store = store;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // type is matched against the enum constants' toString text, so it must be non-null and
        // match exactly; any other string, including an empty one, opens the report screen.
        if (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(store, TransactionHistory.class);
        } else {
            intent = new Intent(store, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        store.startActivity(intent);
    }
}
