/*
 * Dialog button handler that dismisses the dialog and opens ProfileNew with "is_qr_view" set to
 * true, from the home fragment.
 */
package app.dialog.actions;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment2;

import dialog.ActionHost;

public final class ProfileQrCallback
  implements ActionHost.DialogButtonListener {
  public final HomeFragment2 fragment;

  public ProfileQrCallback(HomeFragment2 homeFragment2) {
    fragment = homeFragment2;
  }

  @Override
  public final void onClick(ActionHost actionHost) {
    actionHost.dismiss();
    HomeFragment2 homeFragment2 = fragment;
    Intent intent = new Intent(homeFragment2.requireContext(), ProfileNew.class);
    // This flag is the only thing that separates this entry into ProfileNew from one made without
    // it.
    intent.putExtra("is_qr_view", true);
    homeFragment2.startActivity(intent);
  }
}
