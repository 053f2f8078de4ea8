/*
 * Shows the signed-in user's name, id, mobile and email from AppUtils.currentUser, routes each
 * menu row to a profile activity, and puts logout behind a confirmation dialog. onCreateView fills
 * the views, starts a ResponseHandler request with this fragment as listener, and sets the Refer &
 * Earn row from the service status list. When onToggle reports a connection while the fragment is
 * attached, AppUtils.loadAppImage puts the photo into photoView. The context field is set in
 * onAttach and cleared in onDetach, and it serves as the attached test.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;

import app.dialog.actions.DismissDialogSimpleCallback;
import app.dialog.actions.ProfileRefreshCallback;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import app.results.ResponseHandler;

public class ProfileFragmentNew extends Fragment implements BooleanCallback, ResponseListener {
    public TextView customerNameView, userIdView, mobileView, emailView, updateProfileButton;
    public ImageView photoView;
    public RelativeLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout;
    public Context context;

    @Override
    public void onToggle(Boolean isConnected) {
        // A file name of only spaces counts as blank; unlike ProfileFragment, this passes the bare
        // file name to AppUtils.loadAppImage instead of building a URL here.
        if (isConnected && (context != null) && (!AppUtils.currentUser.getPhoto_file().trim().equals(""))) {
            AppUtils.loadAppImage(requireContext(), photoView, AppUtils.currentUser.getPhoto_file());
        }
    }

    /**
     * Responses are ignored; no result text is read here.
     */
    @Override
    public void onResult(String result, boolean isSuccess) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it keeps onToggle from reaching requireContext, which would throw while the
        // fragment is detached.
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates fragment_profile_new, whose menu rows are RelativeLayouts, without attaching
        // it, because the framework adds the returned view.
        View v = inflater.inflate(R.layout.fragment_profile_new, container, false);

        photoView = v.findViewById(R.id.ivPhoto);
        customerNameView = v.findViewById(R.id.tvCustomerName);
        userIdView = v.findViewById(R.id.tvUserID);
        mobileView = v.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = v.findViewById(R.id.change_password_layout);
        changePinLayout = v.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = v.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = v.findViewById(R.id.logout_layout);
        updateProfileButton = v.findViewById(R.id.btnUpdateProfile);
        rateAppLayout = v.findViewById(R.id.rate_app_layout);
        emailView = v.findViewById(R.id.tvEmailAddress);

        // The name is first and last joined by one space.
        customerNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userIdView.setText(AppUtils.currentUser.getId());
        mobileView.setText(AppUtils.currentUser.getMobile());
        emailView.setText(AppUtils.currentUser.getEmail());

        // Makes the same request as ProfileFragment, with this fragment as the listener and the
        // arguments false and 3.
        new ResponseHandler(requireContext(), requireActivity(), ProfileFragmentNew.this, false, 3).requestData();

        //clickListeners

        updateProfileButton.setOnClickListener(view -> {
            // Update Profile opens EKYCProfile directly, with no extras.
            startActivity(new Intent(requireContext(), EKYCProfile.class));
        });

        changePasswordLayout.setOnClickListener(view -> {
            startActivity(new Intent(requireContext(), ChangePassword.class));
        });

        changePinLayout.setOnClickListener(view -> {
            startActivity(new Intent(requireContext(), ChangePIN.class));
        });

        referAndEarnLayout.setOnClickListener(view -> {
            startActivity(new Intent(requireContext(), ReferAndEarn.class));
        });


        logoutLayout.setOnClickListener(view -> {
            // Confirming logout runs ProfileRefreshCallback bound to this fragment; the no button
            // uses DismissDialogSimpleCallback.
            DialogButton yes = new DialogButton(getResources().getString(R.string.logout), R.drawable.ic_baseline_power_settings_new_24, new ProfileRefreshCallback(this));
            DialogButton no = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissDialogSimpleCallback());
            new ConfirmDialog(requireActivity(), getResources().getString(R.string.logout), getResources().getString(R.string.are_you_sure_you_want_to_logout), false, yes, no).show();
        });

        rateAppLayout.setOnClickListener(view -> {
            // The rate row opens the store listing with this fragment's context.
            Context appContext = requireContext();
            requireActivity();
            AppUtils.openPlayStore(appContext);
        });

        // The row shows only when the service named exactly "Refer & Earn" is on in HomeActivity's
        // status list.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }

        return v;
    }
}
