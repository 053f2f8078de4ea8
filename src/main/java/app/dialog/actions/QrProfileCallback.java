/*
 * Dialog button callback for HomeFragment3: it dismisses the ActionHost, then opens Profile1 with
 * the "is_qr_view" extra set to true.
 */
package app.dialog.actions;

import android.content.Intent;

import com.fennotro.profile.Profile1;
import com.fennotro.ui.HomeFragment3;

import dialog.ActionHost;

public final class QrProfileCallback implements ActionHost.DialogButtonListener {
    public final HomeFragment3 fragment;

    public QrProfileCallback(HomeFragment3 homeFragment3) {
        this.fragment = homeFragment3;
    }

    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
        // requireContext() needs the fragment to be attached when the button is pressed.
        Intent intent = new Intent(fragment.requireContext(), Profile1.class);
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
