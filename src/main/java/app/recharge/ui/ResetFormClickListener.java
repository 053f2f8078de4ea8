package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.ArrayList;

/**
 * Confirm action for the reset dialog. It closes the dialog, clears every form field, swaps in an
 * empty plan list and redraws.
 */
public final class ResetFormClickListener implements View.OnClickListener {

    public final AdisMobileActivity activity;
    public final b_2 dialog;
    public ResetFormClickListener(AdisMobileActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The count is set to "0" to match the empty plan list assigned below.
        activity.countView.setText("0");
        activity.numberInput.setText("");
        activity.operatorInput.setText("");
        activity.circleInput.setText("");
        activity.amountInput.setText("");
        activity.planList = new ArrayList<>();
        activity.refreshViews();
    }
}
