/*
 * Opens the details screen for a tapped wallet summary row, passing the chosen Wallet to
 * WalletSummaryDetails.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Wallet;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

public final class WalletSummaryItemListener implements AdapterView.OnItemClickListener {
    public final WalletSummary summary;

    public WalletSummaryItemListener(WalletSummary summary) {
        this.summary = summary;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        WalletSummary walletSummary = this.summary;
        // WalletSummary itself serves as the Context, both for this intent and for startActivity.
        Intent intent = new Intent(walletSummary, WalletSummaryDetails.class);
        Object itemAtPosition = walletSummary.lvWalletSummary.getAdapter().getItem(index);
        // The row object is taken from lvWalletSummary's adapter by index and must be a Wallet, or
        // the cast throws ClassCastException.
        intent.putExtra("Wallet", (Wallet) itemAtPosition);
        walletSummary.startActivity(intent);
    }
}
