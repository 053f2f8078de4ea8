package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment;

/**
 * Closes the held dialog, then opens the Razorpay AddMoneyPG screen from the home fragment.
 */
public final class AddMoneyPGClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final b_2 dialog;

    public AddMoneyPGClickListener(HomeFragment homeFragment, b_2 dialog) {
        this.fragment = homeFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws if the fragment has been detached meanwhile.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoneyPG.class));
    }
}
