package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.MobileActivity;

/**
 * Closes the dialog first and then ends the activity, so no dialog stays tied to a finished
 * screen.
 */
public final class MobileFinishClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final b_2 dialog;

    public MobileFinishClickListener(MobileActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
