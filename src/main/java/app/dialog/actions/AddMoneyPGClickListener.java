/*
 * Click handler for a dialog button shown from HomeFragment: it dismisses the dialog, then starts
 * the AddMoneyPG activity with no extras.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment;

public final class AddMoneyPGClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyPGClickListener(HomeFragment homeFragment, AlertDialog dialog) {
        this.fragment = homeFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws IllegalStateException if the fragment is detached, so the click
        // must arrive while the fragment is still attached to its activity.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyPG.class));
    }
}
