package app.wallet.menu;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.b_2;
import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppOption implements View.OnClickListener {
    public final b_2 sheet;
    public final WalletMenuArgs options;

    public SelectUpiAppOption(WalletMenuArgs options, b_2 sheet) {
        this.options = options;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss before the new screen starts, so the sheet does not linger on return.
        this.sheet.dismiss();
        WalletMenuArgs args = this.options;
        Intent intent = new Intent(args.context, SelectUPIApp.class);
        // The receiving screen must read the flag under "isDMT".
        intent.putExtra("isDMT", args.isDmt);
        args.context.startActivity(intent);
    }
}
