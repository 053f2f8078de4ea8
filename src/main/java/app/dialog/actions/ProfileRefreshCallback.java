/*
 * Dialog button handler that closes the dialog, sends a logout request with an empty parameter
 * map, and then logs the user out locally.
 */
package app.dialog.actions;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.ui.ProfileFragmentNew;

import java.util.HashMap;

import dialog.ActionHost;

public final class ProfileRefreshCallback
  implements ActionHost.DialogButtonListener {
  public final ProfileFragmentNew profile;

  public ProfileRefreshCallback(ProfileFragmentNew profileFragmentNew) {
    profile = profileFragmentNew;
  }

  @Override
  public final void onClick(ActionHost actionHost) {
    actionHost.dismiss();
    HashMap hashMap = new HashMap();
    ProfileFragmentNew profileFragment = profile;
    ApiRequestTask apiRequestTask = new ApiRequestTask(profileFragment.requireContext(), profileFragment.requireActivity(), ApiUrls.LOGOUT, hashMap, profileFragment, Boolean.TRUE);
    apiRequestTask.send();
    // The local logout runs straight after send returns, in the same click, not in a response
    // handler. The fragment must stay attached for every requireContext call.
    AppUtils.logout(profileFragment.requireContext());
  }
}
