/*
 * Click handler for a dialog button shown from HomeFragment3: it dismisses the dialog, then starts
 * the AddMoney activity using the fragment's context.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyFragment3ClickListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public AddMoneyFragment3ClickListener(HomeFragment3 homeFragment3, AlertDialog dialog) {
        this.fragment = homeFragment3;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws IllegalStateException if the fragment is detached, so the click
        // must arrive while the fragment is still attached.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
    }
}
