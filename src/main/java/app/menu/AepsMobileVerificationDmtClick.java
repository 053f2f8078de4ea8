/*
 * Click handler that opens EkoMobileVerification from MoneyTransferAEPS2, launching it directly
 * with no dialog and no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public final class AepsMobileVerificationDmtClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AepsMobileVerificationDmtClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The intent has the same target as in AepsMobileVerificationClick; only the host activity
        // type differs.
        Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }
}
