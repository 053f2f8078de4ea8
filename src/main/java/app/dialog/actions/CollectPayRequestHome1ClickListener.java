/*
 * Click handler for a dialog button shown from HomeFragment1: it dismisses the dialog, then starts
 * the CollectPayRequest activity with no extras.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestHome1ClickListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public CollectPayRequestHome1ClickListener(HomeFragment1 homeFragment1, AlertDialog dialog) {
        this.fragment = homeFragment1;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Fragment fragment = this.fragment;
        // requireContext() throws IllegalStateException if the fragment is detached, so the click
        // must arrive while the fragment is still attached to its activity.
        fragment.startActivity(new Intent(fragment.requireContext(), CollectPayRequest.class));
    }
}
