/*
 * Dismisses the bottom sheet and opens AddMoneyPayUMoney, passing the DMT flag from the shared
 * WalletMenuArgs plus a fixed "paymentMode" extra of 8.
 */
package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;

public final class PayUMoneyMode8Option implements View.OnClickListener {
    public final BottomSheetDialog sheet;
    public final WalletMenuArgs options;

    public PayUMoneyMode8Option(WalletMenuArgs options, BottomSheetDialog sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, AddMoneyPayUMoney.class);
        intent.putExtra("isDMT", args.isDmt);
        // Only this number differs from the sibling PayUMoney options, which send 7, 9, 10 and 11
        // to the same screen under the same key.
        intent.putExtra("paymentMode", 8);
        args.context.startActivity(intent);
    }
}
