/*
 * Reacts to a tap on a bottom-sheet entry by dismissing the sheet and launching AddMoneyPaytm,
 * forwarding the DMT flag held in the shared WalletMenuArgs.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;

public final class AddMoneyPaytmOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public AddMoneyPaytmOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, AddMoneyPaytm.class);
        // Because isDmt is a Boolean rather than a boolean, this call needs no unboxing, so a null
        // flag passes this line without throwing.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
