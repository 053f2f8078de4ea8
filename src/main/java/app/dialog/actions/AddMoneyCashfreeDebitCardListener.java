/*
 * Handles the debit-card option of a dialog opened from HomeFragment3. It closes the dialog, then
 * opens AddMoneyCashfree with a "debit_card" flag only when the current user's getKyc_status()
 * string equals DashboardItemType.TYPE_TWO. Any other status shows the fragment's KYC-not-verified
 * dialog instead.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.AppUtils;
import com.fennotro.data.DashboardItemType;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.ui.HomeFragment3;

public final class AddMoneyCashfreeDebitCardListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public AddMoneyCashfreeDebitCardListener(HomeFragment3 homeFragment3, AlertDialog dialog) {
        this.fragment = homeFragment3;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();

        // equals is called on the returned status, so getKyc_status() must not be null here; the
        // match is exact and case-sensitive.
        if (AppUtils.currentUser.getKyc_status().equals(
                DashboardItemType.TYPE_TWO.toString())) {
            Intent intent = new Intent(fragment.requireContext(), AddMoneyCashfree.class);
            intent.putExtra("debit_card", true);
            fragment.startActivity(intent);
        } else {
            HomeFragment3.showKycNotVerifiedDialog(fragment);
        }
    }
}
