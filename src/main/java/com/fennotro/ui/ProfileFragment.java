/*
 * Shows the signed-in user's name, id and mobile from AppUtils.currentUser, routes each menu row
 * to a profile activity, and puts logout behind a confirmation dialog. onCreateView fills the
 * views, hides both KYC sections, starts a ResponseHandler request with this fragment as listener,
 * and sets the Refer & Earn row from the service status list. When onToggle reports a connection,
 * PhotoLoadTask downloads and decodes the photo on a background thread, then sets it on photoView
 * on the main thread. The context field is set in onAttach and cleared in onDetach, and it tells
 * onToggle whether the fragment is attached.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.HomeActivity;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;

import app.dialog.actions.DismissDialogPlainCallback;
import app.dialog.actions.RefreshBalanceCallback;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import app.results.ResponseHandler;

import java.io.InputStream;
import java.net.URL;

/**
 * Acts both as the connection-flag callback through onToggle and as a response listener whose
 * onResult does nothing with the result.
 */
public class ProfileFragment extends Fragment implements BooleanCallback, ResponseListener {
    public TextView customerNameView, userIdView, mobileView, updateKycView;
    public ImageView photoView;
    public LinearLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout, kycLayout, ekycLayout, certificateLayout;
    public FloatingActionButton editFab;
    /**
     * Holds the attached Context, or null while detached; onToggle reads it as its attached test.
     */
    public Context context;

    @Override
    public void onToggle(Boolean isConnected) {
        // The photo is fetched only when the device is online, the fragment is attached and the
        // file name is not blank. A name made only of spaces counts as blank. The URL is
        // AppConstants.PHOTO_URL with the file name appended, so a file "p1.jpg" gives photoUrl +
        // "p1.jpg".
        if (isConnected && (context != null) && (!AppUtils.currentUser.getPhoto_file().trim().equals(""))) {
            new PhotoLoadTask().execute(new String[]{AppConstants.PHOTO_URL + AppUtils.currentUser.getPhoto_file()});
        }
    }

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
        // Clearing the reference makes any onToggle that arrives after detach skip the photo load.
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The cast requires HomeActivity as the host; under any other activity this line throws
     * ClassCastException.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_profile_1, container, false);
        photoView = v.findViewById(R.id.ivPhoto);
        customerNameView = v.findViewById(R.id.tvCustomerName);
        userIdView = v.findViewById(R.id.tvUserID);
        mobileView = v.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = v.findViewById(R.id.change_password_layout);
        changePinLayout = v.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = v.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = v.findViewById(R.id.logout_layout);
        editFab = v.findViewById(R.id.fabEdit);
        rateAppLayout = v.findViewById(R.id.rate_app_layout);
        updateKycView = v.findViewById(R.id.tvUpdateKYC);
        kycLayout = v.findViewById(R.id.kycLayout);
        ekycLayout = v.findViewById(R.id.ekyc_layout);
        certificateLayout = v.findViewById(R.id.certificate_layout);

        // ORing in the underline flag keeps whatever paint flags the view already has.
        updateKycView.setPaintFlags(updateKycView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        kycLayout.setVisibility(View.GONE);
        ekycLayout.setVisibility(View.GONE);

        // Joins first and last name with one space, so "Ana" and "Ray" show as "Ana Ray"; an empty
        // last name leaves a trailing space.
        customerNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userIdView.setText(AppUtils.currentUser.getId());
        mobileView.setText(AppUtils.currentUser.getMobile());

        // Passes this fragment as the listener; the false and 3 arguments go to ResponseHandler as
        // given.
        new ResponseHandler(requireContext(), requireActivity(), ProfileFragment.this, false, 3).requestData();

        editFab.setOnClickListener(view -> startActivity(new Intent(requireContext(), ProfileNew.class)));

        changePasswordLayout.setOnClickListener(view -> startActivity(new Intent(requireContext(), ChangePassword.class)));

        changePinLayout.setOnClickListener(view -> startActivity(new Intent(requireContext(), ChangePIN.class)));

        referAndEarnLayout.setOnClickListener(view -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        logoutLayout.setOnClickListener(view -> {
            // Confirming logout runs RefreshBalanceCallback bound to this fragment, while the no
            // button only dismisses; a new dialog is built on each click.
            DialogButton yes = new DialogButton(getResources().getString(R.string.logout), R.drawable.ic_baseline_power_settings_new_24, new RefreshBalanceCallback(this));
            DialogButton no = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissDialogPlainCallback());
            new ConfirmDialog(requireActivity(), getResources().getString(R.string.logout), getResources().getString(R.string.are_you_sure_you_want_to_logout), false, yes, no).show();
        });

        rateAppLayout.setOnClickListener(view -> {
            Context appContext = requireContext();
            requireActivity();
            AppUtils.openPlayStore(appContext);
        });

        // Looks up the service by the exact name "Refer & Earn" in HomeActivity's status list and
        // hides the row when that service is off.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }

        updateKycView.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), ProfileNew.class);
            // Opens the same ProfileNew screen as the edit button; the only difference is the
            // UpdateKYC extra set to true.
            intent.putExtra("UpdateKYC", true);
            startActivity(intent);
        });

        ekycLayout.setOnClickListener(view -> startActivity(new Intent(requireContext(), EKYC.class)));

        certificateLayout.setOnClickListener(view -> startActivity(new Intent(requireContext(), ViewCertificate.class)));

        return v;
    }

    /**
     * Raw AsyncTask: the input is a String array with the photo URL at index 0, and the result is
     * a Bitmap or null.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            // The cast holds because onToggle passes a String[] to execute, and that array arrives
            // here as the varargs array.
            String urlDisplay = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlDisplay);
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, is logged and leaves
                // the bitmap null.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null bitmap clears whatever image the view held.
            photoView.setImageBitmap(bitmap);
        }

    }
}
