/*
 * Click handler for an option in a dialog over MoneyTransferAEPS2. It closes the dialog and shows
 * a coming-soon toast in place of opening any screen.
 */
package app.menu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

public final class ComingSoonToastClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    public ComingSoonToastClick(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The text is read from the activity's resources, so it follows the app's localized string
        // for coming_soon.
        AppUtils.showToast(activity, activity.getResources().getString(R.string.coming_soon));
    }
}
