/*
 * Closes the bottom sheet when its entry is tapped and starts the AddMoney screen with the "isDMT"
 * extra copied from the WalletMenuArgs this listener was built with.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public AddMoneyOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, AddMoney.class);
        // The key "isDMT" is what the started screen must read; isDmt is passed as a Boolean
        // object, so a null value is not unboxed here.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
