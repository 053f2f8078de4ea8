/*
 * Dismisses the bottom sheet and opens the CollectPayRequest screen when this menu entry is
 * tapped, carrying the DMT flag from the WalletMenuArgs shared with the other menu listeners.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public CollectPayOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, CollectPayRequest.class);
        // isDmt is stored under "isDMT"; being a Boolean object, it is not unboxed here, so null
        // does not throw at this point.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
