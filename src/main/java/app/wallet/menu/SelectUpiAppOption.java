/*
 * Closes the bottom sheet and starts the SelectUPIApp screen when this menu entry is tapped,
 * forwarding the DMT flag from the shared WalletMenuArgs.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public SelectUpiAppOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, SelectUPIApp.class);
        // The flag goes in as a Boolean object, so no unboxing occurs and a null isDmt does not
        // throw at this line.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
