package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.ElectricityEuronet;

/**
 * Closes the dialog first and then ends the activity, so no dialog stays tied to a finished
 * screen.
 */
public final class EuronetFinishClickListener implements View.OnClickListener {
    public final ElectricityEuronet euronet;
    public final b_2 dialog;

    public EuronetFinishClickListener(ElectricityEuronet euronet, b_2 dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        euronet.finish();
    }
}
