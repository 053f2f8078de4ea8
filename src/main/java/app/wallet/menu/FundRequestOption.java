/*
 * Handles a tap on the fund-request menu entry: the bottom sheet is closed and the FundRequest
 * screen is started with the DMT flag from the shared WalletMenuArgs.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.FundRequest;

public final class FundRequestOption implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public FundRequestOption(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, FundRequest.class);
        // isDmt is passed as a Boolean object, so this line does no unboxing and a null flag does
        // not throw here.
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
