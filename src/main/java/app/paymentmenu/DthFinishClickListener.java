package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.DTHActivity;

/**
 * Closes the dialog first and then ends the activity, so no dialog stays tied to a finished
 * screen.
 */
public final class DthFinishClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final b_2 dialog;

    public DthFinishClickListener(DTHActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
