/*
 * Click handler that opens AEPSWalletSummary. It accepts any Activity, so it is not tied to one
 * host screen, and it passes no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class AepsWalletSummaryClick implements View.OnClickListener {
    public final Activity activity;

    public AepsWalletSummaryClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The host activity serves as the launch context for the new screen.
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }
}
