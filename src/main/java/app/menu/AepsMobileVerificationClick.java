/*
 * Click handler that opens EkoMobileVerification from MoneyTransferAEPS. It has no dialog to
 * dismiss and passes no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public final class AepsMobileVerificationClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsMobileVerificationClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // AepsMobileVerificationDmtClick builds the same intent, but from a MoneyTransferAEPS2
        // activity.
        Intent mobileVerification = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(mobileVerification);
    }
}
