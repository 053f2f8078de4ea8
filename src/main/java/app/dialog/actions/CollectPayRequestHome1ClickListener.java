package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.CollectPayRequest;

/**
 * Closes the held dialog, then opens CollectPayRequest from HomeFragment1.
 */
public final class CollectPayRequestHome1ClickListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final b_2 dialog;

    public CollectPayRequestHome1ClickListener(HomeFragment1 homeFragment1, b_2 dialog) {
        this.fragment = homeFragment1;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws if the fragment is detached when the click arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), CollectPayRequest.class));
    }
}
