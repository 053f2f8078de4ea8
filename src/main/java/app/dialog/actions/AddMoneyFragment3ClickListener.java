package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;

import com.fennotro.ui.HomeFragment3;
import com.fennotro.wallet.AddMoney;

/**
 * Closes the held dialog, then opens AddMoney from HomeFragment3, with no KYC check.
 */
public final class AddMoneyFragment3ClickListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final b_2 dialog;

    public AddMoneyFragment3ClickListener(HomeFragment3 homeFragment3, b_2 dialog) {
        this.fragment = homeFragment3;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws if the fragment has been detached meanwhile.
        fragment.startActivity(new Intent(fragment.requireContext(), AddMoney.class));
    }
}
