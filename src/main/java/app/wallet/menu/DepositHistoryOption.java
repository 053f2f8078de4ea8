/*
 * Closes the bottom sheet and opens the DepositHistory screen when this menu entry is tapped,
 * using the context from the shared WalletMenuArgs.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.DepositHistory;

public final class DepositHistoryOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public DepositHistoryOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        // Unlike the other menu options, this intent carries no "isDMT" extra; only the context is
        // read from args.
        Intent intent = new Intent(args.context, DepositHistory.class);
        args.context.startActivity(intent);
    }
}
