package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.Landline;

/**
 * Closes the dialog, then finishes the Landline activity.
 */
public final class LandlineDismissFinishListener implements View.OnClickListener {
    public final Landline landline;
    public final b_2 dialog;

    public LandlineDismissFinishListener(Landline landline, b_2 dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.landline.finish();
    }
}
