/*
 * Dialog button callback from ProfileFragment that dismisses the host, sends a request to
 * ApiUrls.LOGOUT through ApiRequestTask, and then calls AppUtils.logout on the fragment's context.
 */
package app.dialog.actions;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ui.ProfileFragment;

import java.util.HashMap;

import dialog.ActionHost;

public final class RefreshBalanceCallback implements ActionHost.DialogButtonListener {
    public final ProfileFragment fragment;

    public RefreshBalanceCallback(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
        // No parameters are supplied from this callback; the map is empty.
        HashMap<String, String> hashMap = new HashMap<>();
        new ApiRequestTask(this.fragment.requireContext(), this.fragment.requireActivity(), ApiUrls.LOGOUT, hashMap, this.fragment, true).send();
        // Called right after send() in code order, without waiting on any result here.
        AppUtils.logout(this.fragment.requireContext());
    }
}
