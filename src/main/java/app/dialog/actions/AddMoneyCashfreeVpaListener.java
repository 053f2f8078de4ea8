/*
 * Closes the dialog and opens AddMoneyCashfreeVPA, passing the VPA string given at construction as
 * the "vpa" extra. Unlike the debit-card, net-banking and wallet listeners, it does not check the
 * user's KYC status first.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.ui.HomeFragment3;

public final class AddMoneyCashfreeVpaListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;
    /**
     * Passed on as given, so a null vpa becomes a null "vpa" extra.
     */
    public final String vpa;

    public AddMoneyCashfreeVpaListener(HomeFragment3 homeFragment3, AlertDialog dialog, String vpa) {
        this.fragment = homeFragment3;
        this.dialog = dialog;
        this.vpa = vpa;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.fragment.requireContext(), AddMoneyCashfreeVPA.class);
        intent.putExtra("vpa", this.vpa);
        this.fragment.startActivity(intent);
    }
}
