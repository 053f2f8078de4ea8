/*
 * Dialog button callback for HomeFragment: it dismisses the ActionHost, then opens ProfileNew with
 * the "is_qr_view" extra set to true.
 */
package app.dialog.actions;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;

import dialog.ActionHost;

public final class ProfileNewQrCallback implements ActionHost.DialogButtonListener {
    public final HomeFragment fragment;

    public ProfileNewQrCallback(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
        // requireContext() needs the fragment to be attached when the button is pressed.
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
