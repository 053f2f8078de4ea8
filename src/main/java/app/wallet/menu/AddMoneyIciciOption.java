/*
 * Handles a tap on a bottom-sheet menu entry by closing the sheet and opening the AddMoneyICICI
 * screen, passing the DMT flag from the shared WalletMenuArgs.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public AddMoneyIciciOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, AddMoneyICICI.class);
        // isDmt is a Boolean object, so no unboxing happens here and a null flag does not throw at
        // this line.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
