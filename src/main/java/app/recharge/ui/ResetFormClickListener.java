/*
 * Click handler for a dialog that dismisses the dialog and then clears the AdisMobileActivity
 * recharge form. The operator id goes back to "0", the number, operator, circle and amount fields
 * are emptied, and the operator image is refreshed.
 */
package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.ArrayList;

public final class ResetFormClickListener implements View.OnClickListener {

    public final AdisMobileActivity activity;
    public final AlertDialog dialog;
    public ResetFormClickListener(AdisMobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.operatorIdView.setText("0");
        activity.mobileNumberField.setText("");
        activity.operatorField.setText("");
        activity.circleField.setText("");
        activity.amountField.setText("");
        // A new empty list replaces plans rather than clearing the old one, so any other holder of
        // the old list keeps its contents.
        activity.plans = new ArrayList<>();
        // Runs after every field is reset, so the refresh sees the cleared form.
        AdisMobileActivity.updateOperatorImage(activity);
    }
}
