/*
 * Builds the banking hub screen, which lists money transfer (DMT), AePS and micro ATM options. It
 * decides which cards, grid entries, options-menu items and activation banner to show from the
 * shared HomeActivity.serviceStatuses list. onCreate sends a flags request. Each onResume rebuilds
 * the three grids, sends a ResponseHandler request and a wallet-balance request, and, when the
 * second-provider activation banner is shown, starts the chain of location permission, then
 * settings check, then a single location fix that fills latitude and longitude. Replies come back
 * through the implemented callbacks: onFlags and onFlagsChanged refresh the options menu and the
 * DMT grid, onToggle fills the profile header, onResult renders the slider and balances, and
 * onCredentialsReceived launches onboarding with the stored coordinates, whose outcome returns to
 * onActivityResult under request code 999.
 */
package com.fennotro.money_transfer;

import app.results.ResponseHandler;
import com.fennotro.data.IgnoreResultListener;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.fennotro.data.MemberFlagsRequest;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.MenuItem2;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.WalletSummary;

import app.menu.ActivateClickListener;
import app.menu.AepsItemClickListener;
import app.menu.MatmItemClickListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;


import onboarding.OnboardingListener;
import requests.FlagsRequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyTransferAEPS3 extends AppCompatActivity implements BooleanCallback, FlagsCallback, FlagsCallback2, ResponseListener, OnboardingListener {

    /**
     * Bound by findViewById in onResume's active branch, so they stay null until a resume finds an
     * active service; messageText is bound only in the inactive branch.
     */
    public TextView messageText, dmtBalanceText, memberNameText, aepsBalanceText, displayIdText;

    public GridLayout dmtGrid,aepsGrid,matmGrid;
    public ImageView profileImage;
    public LinearLayout notActivatedLayout, activateLayout, dmtWalletLayout, aepsWalletLayout;
    public ScrollView activatedLayout;
    public CardView dmtLayout, aepsLayout,matmLayout;
    public CarouselView carouselView;
    /**
     * activated is set on every onResume and decides whether the balance request is sent.
     * sliderPending is set in onCreate and cleared once a balance response parses fully, so the
     * carousel is built once per activity instance. isCredit and isDebit come from onFlagsChanged
     * and decide whether the fund entry appears in the DMT grid.
     */
    public Boolean activated = false, sliderPending = false, isCredit = false,isDebit = false;
    public FusedLocationProviderClient locationClient;

    /**
     * Set to requestBalance just before the wallet-balance request, so onResult can tell that the
     * response belongs to it; no other value is assigned in this class.
     */
    public Integer requestType = 0;
    public final Integer requestBalance = 1;

    /**
     * Filled by onFlags; a true value hides the matching activation item in the options menu on
     * its next rebuild.
     */
    public Boolean dmtActivationFlag = false,aepsActivationFlag=false,matmActivationFlag=false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to pick out the
     * location permission reply.
     */
    public final Integer locationRequestCode=101;
    /**
     * Stay 0.0 until a location result arrives; onCredentialsReceived sends them as strings, so
     * onboarding started before a fix sends "0.0".
     */
    public Double latitude=0.0, longitude=0.0;
    /**
     * Kept as a field so the same callback instance can be removed on a later request and in
     * onDestroy.
     */
    public LocationCallback locationCallback;

    /**
     * Rebuilds the DMT grid. Each provider's two entries (transfer and charges) are added only
     * when both its service name and its service code are active. Four common entries always
     * follow, and the fund entry is added when either credit or debit is allowed. Example: only
     * the first provider active and both flags false gives 2 + 4 = 6 tiles; both providers active
     * with isDebit true gives 2 + 2 + 4 + 1 = 9.
     */
    public final void loadServiceOptions() {
        try{
            ArrayList<MenuItem2> menu = new ArrayList<>();
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)){
                menu.add(new MenuItem2(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_1_DMT)));
                menu.add(new MenuItem2(R.drawable.ic_charges, getResources().getString(R.string.bank_1_DMT_charges)));
            }

            if(ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)){
                menu.add(new MenuItem2(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_2_DMT)));
                menu.add(new MenuItem2(R.drawable.ic_charges, getResources().getString(R.string.bank_2_DMT_charges)));
            }
            menu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            menu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            menu.add(new MenuItem2(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            menu.add(new MenuItem2(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));

            if (isCredit || isDebit)
                menu.add(new MenuItem2(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));

            // Cleared first because this runs from onResume and again from onFlagsChanged; without
            // this, each call would append a second set of tiles.
            dmtGrid.removeAllViews();

            if (menu.size() > 0){
                for (int i = 0; i < menu.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    MenuItem2 item = menu.get(i);
                    imageView.setImageResource(item.icon);
                    textView.setText(item.title);

                    // Routing compares the tile's title with string resources, so changing a title
                    // string changes which screen opens. Both charges tiles open DMTCharges, and
                    // only the second adds isSecondDMT. A title that matches no branch leaves
                    // intent null, and nothing starts.
                    view.setOnClickListener(v -> {
                        Intent intent = null;
                        if (item.title.equals(getResources().getString(R.string.bank_1_DMT))) {
                            intent = new Intent(MoneyTransferAEPS3.this, INSTPayMobileVerification.class);
                        }else if (item.title.equals(getResources().getString(R.string.bank_1_DMT_charges))){
                            intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);

                        }else if (item.title.equals(getResources().getString(R.string.bank_2_DMT))) {
                            intent = new Intent(MoneyTransferAEPS3.this, TeldevikMobileVerification.class);
                        } else if (item.title.equals(getResources().getString(R.string.bank_2_DMT_charges))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                            // Marks the charges screen as the second provider's; the first
                            // provider's charges tile opens the same screen without this extra.
                            intent.putExtra("isSecondDMT", true);
                        } else if (item.title.equals(getResources().getString(R.string.transaction_history))){
                            intent = new Intent(MoneyTransferAEPS3.this, DMTTransactionHistory1.class);

                        } else if (item.title.equals(getResources().getString(R.string.wallet_summary))){
                            intent = new Intent(MoneyTransferAEPS3.this, WalletSummary.class);

                        }else if (item.title.equals(getResources().getString(R.string.my_earning))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DMTMyEarning.class);
                        }else if (item.title.equals(getResources().getString(R.string.raise_dispute_summary))){
                            intent = new Intent(MoneyTransferAEPS3.this, DisputeSummary.class);
                            intent.putExtra("isDMT",true);
                        }else if (item.title.equals(getResources().getString(R.string.add_debit_fund))) {

                            intent = new Intent(MoneyTransferAEPS3.this, FundTransfer.class);
                            // The fund screen receives both flags and is told it acts on the DMT
                            // wallet.
                            intent.putExtra("is_credit", isCredit);
                            intent.putExtra("is_debit", isDebit);
                            intent.putExtra("is_dmt_wallet", true);

                        }
                        if (intent != null) startActivity(intent);
                    });

                    ViewUtils.applyItemStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // A weight of 1 with width 0 makes every tile in a row share the width
                    // equally; the number of columns comes from the layout.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    dmtGrid.addView(view, params);
                }
            }

        }catch(Exception e){
            // An exception stops the loop, so the grid keeps only the tiles added before it.
            e.printStackTrace();
        }

    }

    /**
     * Gets a single location fix. Any earlier callback is removed, a new client is created, and a
     * callback is registered that unregisters itself on its first result. Location settings are
     * checked first. On success, updates are requested on the calling thread's looper. When the
     * settings are resolvable, the system prompt starts under request code 100, and
     * onActivityResult calls this method again after RESULT_OK.
     */
    public final void requestLocationUpdates() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);

        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removing the callback on its first result makes each call deliver at most one
                // fix; IgnoreResultListener receives the completion of the removal task.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(MoneyTransferAEPS3.this, new IgnoreResultListener());
                // A null location leaves the previous coordinates in place (0.0 if none arrived
                // yet) and only shows a toast.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest request = DeviceChecks.newLocationRequest();
        // The priority is set before the settings check so the check tests the same request that
        // is later registered.
        request.setPriority(100);

        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, settingsClient);
        // Looper.myLooper() delivers results on the thread that made this call; every caller in
        // this class runs on the main thread.
        task.addOnSuccessListener(this, (OnSuccessListener) locationSettingsResponse -> locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper()));
        task.addOnFailureListener(this, e -> {
            // Failure status codes other than the two handled below show nothing to the user.
            switch (((ApiException) e).getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(MoneyTransferAEPS3.this, 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        AppUtils.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    AppUtils.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.gps_not_enabled));
                    break;
            }
        });
    }

    /**
     * When fine location is already granted, this goes straight to requestLocationUpdates;
     * otherwise the system permission request is shown and its answer arrives in
     * onRequestPermissionsResult.
     */
    public final void checkLocationPermission() {
        int status = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (status != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(MoneyTransferAEPS3.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(MoneyTransferAEPS3.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button runs the permission check again. A
     * denial therefore brings the user back to this dialog until permission is granted. A failure
     * to show the dialog is only logged.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MoneyTransferAEPS3.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> checkLocationPermission());
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the new flags hide activation
     * items right away.
     */
    @Override
    public final void onFlags(boolean b, boolean b1,boolean b2) {
        dmtActivationFlag = b;
        aepsActivationFlag = b1;
        matmActivationFlag = b2;
        MoneyTransferAEPS3.this.invalidateOptionsMenu();
    }

    /**
     * Only is_credit and is_debit are used here; the DMT grid is rebuilt so the fund entry appears
     * or disappears to match them.
     */
    @Override
    public final void onFlagsChanged(Boolean is_activation_request_for_credit, Boolean is_activation_request_for_debit, Boolean show_dmt_menus, Boolean show_assisted_services, Boolean is_credit, Boolean is_debit, Boolean show_matm_menus) {
        this.isCredit = is_credit;
        this.isDebit = is_debit;
        loadServiceOptions();

    }

    @Override
    public final void onToggle(Boolean toggle) {
        // Reads AppUtils.currentUser into the header views bound in onResume. The photo is fetched
        // only when the file name is not blank, from PROFILE_PHOTO_URL followed by that file name.
        if (toggle) {
            String userName = AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname();
            memberNameText.setText(userName);

            String id = AppUtils.currentUser.getId();
            displayIdText.setText(id);

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                PhotoLoadTask photoLoadTask = new PhotoLoadTask();
                photoLoadTask.execute(AppConstants.PROFILE_PHOTO_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Downloads the profile photo off the main thread and sets it on profileImage. Any download or
     * decode failure returns null, which clears the image view.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... arg0) {

            String url = arg0[0];
            Bitmap bitmap = null;

            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            profileImage.setImageBitmap(result);
        }
    }

    /**
     * Handles the wallet-balance response. On the first pass the slider images are read and the
     * carousel is built; then the DMT balance and, if present, the AePS balance are shown with two
     * decimals rounded HALF_UP. Example: "1234.5" shows "₹ 1234.50", "10.005" shows "₹ 10.01", and
     * an unparsable value shows "₹ 0.00".
     */
    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {
            if (requestType.compareTo(requestBalance) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (sliderPending) {
                        // A missing "slider" array throws before the balances are read, so neither
                        // balance updates and sliderPending stays true.
                        final JSONArray Slider = jsonObject.getJSONArray("slider");
                        final ArrayList<String> sliderImages = new ArrayList<>();

                        for (int i = 0; i < Slider.length(); i++) {
                            JSONObject jo = Slider.getJSONObject(i);
                            sliderImages.add(jo.getString("slider_image"));
                        }

                        if (sliderImages.size() > 0) {
                            carouselView.setSize(sliderImages.size());
                            // The listener runs for each page the carousel binds, and each run
                            // starts its own ImageLoadTask, so a page downloads its image again
                            // every time it is bound.
                            carouselView.setCarouselViewListener((view, position) -> {
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                MoneyTransferAEPS3.ImageLoadTask imageLoadTask = new MoneyTransferAEPS3.ImageLoadTask(imageView);
                                imageLoadTask.execute(AppConstants.SLIDER_IMAGE_URL + sliderImages.get(position));
                            });

                            carouselView.show();
                        }
                    }

                    // getString throws when "dmt_balance" is missing, which skips the AePS balance
                    // and leaves sliderPending set; "aeps_balance" is optional.
                    String dmtWalletBalance = jsonObject.getString("dmt_balance");

                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(dmtWalletBalance);
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }
                    String balance = "₹ " + walletBalance.setScale(2, RoundingMode.HALF_UP);
                    dmtBalanceText.setText(balance);

                    if (jsonObject.has("aeps_balance")) {
                        String aepsWalletBalance = jsonObject.getString("aeps_balance");

                        BigDecimal aepsBalance;
                        try {
                            aepsBalance = new BigDecimal(aepsWalletBalance);
                        } catch (Exception e) {
                            aepsBalance = BigDecimal.ZERO;
                        }
                        String aepsBalanceStr = "₹ " + aepsBalance.setScale(2, RoundingMode.HALF_UP);
                        aepsBalanceText.setText(aepsBalanceStr);
                    }

                    // Cleared only after the whole response parses, so a failed parse builds the
                    // slider again from the next balance response.
                    sliderPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like PhotoLoadTask, except that the target view is given to the constructor, so each
     * carousel page receives its own bitmap.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;

        public ImageLoadTask(ImageView image) {
            this.imageView = image;
        }

        @Override
        public final Bitmap doInBackground(String... arg0) {

            String url = arg0[0];
            Bitmap bitmap = null;

            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    @Override
    public final void onCredentialsReceived(String partnerId, String partnerApiKey, String partnerKey) {
        // Starts the onboarding host with the partner values, the current user's contact details
        // and the last known coordinates; request code 999 is matched in onActivityResult.
        Intent intent = new Intent(MoneyTransferAEPS3.this, HostActivity.class);
        intent.putExtra("pId", partnerId);
        intent.putExtra("pApiKey", partnerApiKey);
        intent.putExtra("mCode", partnerKey);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Only the two top-level layouts are bound here; the remaining views are bound in
        // onResume, which toggles between these two.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps3);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set once per instance, so only the first successful balance response builds the
        // carousel.
        sliderPending = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // This activity serves as all three callbacks of the flags request, which is sent with an
        // empty parameter map.
        FlagsRequestTask profileRequest = new FlagsRequestTask(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, new HashMap<String, String>(), MoneyTransferAEPS3.this, true);
        profileRequest.send();
    }

    @Override
    public final void onResume() {
        // Runs on every resume, so visibility, the grids and the requests are all redone each time
        // the user returns to the screen. Any one of the five provider codes being active counts
        // as activated.
        super.onResume();

        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) ||
                ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)||
                ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)||
                ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) ||
                ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {

            activated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            memberNameText = findViewById(R.id.tvMemberName);
            profileImage = findViewById(R.id.ivPhoto);
            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);


            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);

            displayIdText = findViewById(R.id.tvDisplayID);

            matmLayout=findViewById(R.id.matm_layout);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmGrid = findViewById(R.id.glMATM);

            //Check for DMT
            if (
                    (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) &&
                            (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses))) {
                // The card needs only some name and some code, which is looser than the
                // per-provider pairs in loadServiceOptions. With "Money Transfer" and
                // "TELDEVIK_DMT" active, the card appears, but it holds only the common entries.
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);

                // IDs starting with "DT" or "MD" go through MemberFlagsRequest with this activity as the
                // callback. All other IDs build the DMT grid at once, using whatever isCredit and
                // isDebit currently hold.
                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                    MemberFlagsRequest callback = new MemberFlagsRequest(MoneyTransferAEPS3.this, 4, MoneyTransferAEPS3.this, MoneyTransferAEPS3.this);
                    callback.send();
                } else {
                    loadServiceOptions();
                }
            } else {
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            //Check for AEPS
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) &&
                    (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                // Same looser test as for DMT; "AEPS" and "AePS" are separate status names, each
                // checked exactly as written.
                aepsLayout.setVisibility(View.VISIBLE);
                try{
                    ArrayList<MenuItem2> menu = new ArrayList<>();

                    // Only the first provider adds a settlement entry; the second provider adds
                    // just its AePS entry.
                    if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)){
                        menu.add(new MenuItem2(R.drawable.aeps, getResources().getString(R.string.bank_1_AEPS)));
                        menu.add(new MenuItem2(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement)));
                    }

                    if(ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)){
                        menu.add(new MenuItem2(R.drawable.aeps, getResources().getString(R.string.bank_2_AEPS)));
                    }
                    menu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    menu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));


                    aepsGrid.removeAllViews();

                    if (menu.size() > 0){
                        for (int i = 0; i < menu.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);

                            MenuItem2 item = menu.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.title);
                            // Adjust logo size based on the title

                            if (item.title.equals(getResources().getString(R.string.bank_1_AEPS)) || item.title.equals(getResources().getString(R.string.bank_2_AEPS))) {
                                imageView.getLayoutParams().width = 300; // Set preferred logo width
                                // Tint is removed so the provider logo draws in its own colours
                                // rather than the grid's tint.
                                imageView.setImageTintList(null);
                            }
                            // Click handling for AePS tiles is left to AepsItemClickListener,
                            // which receives the tapped item.
                            view.setOnClickListener(new AepsItemClickListener(MoneyTransferAEPS3.this, item));
                            ViewUtils.applyItemStyle(view);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;

                            aepsGrid.addView(view, params);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            //Check for MATM
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmLayout.setVisibility(View.VISIBLE);
                try{
                    ArrayList<MenuItem2> menu = new ArrayList<>();
                    menu.add(new MenuItem2(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    menu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    menu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    matmGrid.removeAllViews();

                    if (menu.size() > 0){
                        for (int i = 0; i < menu.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);

                            MenuItem2 item = menu.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.title);
                            // Keep the original colours of the micro ATM logo

                            if (item.title.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }
                            // Click handling for micro ATM tiles is left to MatmItemClickListener,
                            // which receives the tapped item.
                            view.setOnClickListener(new MatmItemClickListener(MoneyTransferAEPS3.this, item));
                            ViewUtils.applyItemStyle(view);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;

                            matmGrid.addView(view, params);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                matmLayout.setVisibility(View.GONE);
            }

            // && binds tighter than ||, so the first group is the negation of the AePS card
            // condition and the second is the negation of the micro ATM condition. The AePS wallet
            // is therefore shown exactly when the AePS card or the micro ATM card is shown.
            // Example: micro ATM active and no AePS service gives a visible wallet.
            if ((!ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)
                    || !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) &&
                    (!ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) || !ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))      ) {
                aepsWalletLayout.setVisibility(View.GONE);
            } else {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            }

            // Sent on every resume, with this activity serving as its three callbacks.
            ResponseHandler verifyOnboarding = new ResponseHandler(this,this, this, false, 3);
            verifyOnboarding.requestData();

            // The activation banner shows only when the user is not onboarded ("1"), a
            // second-provider service is configured, and neither TELDEVIK service is active yet.
            // Location is requested here so that latitude and longitude are filled before
            // startTeldevikOnboarding sends them.
            if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1") && (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) &&
                    (!ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                activateLayout.setVisibility(View.VISIBLE);
                checkLocationPermission();
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // Set every time whether or not the banner is visible; a GONE view receives no taps.
            activateLayout.setOnClickListener(new ActivateClickListener(this));

        } else {
            activated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // The not-activated message has the app name formatted into its placeholder.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (activated) {
            // Set before sending so onResult recognises the reply; the request carries an empty
            // parameter map.
            requestType = requestBalance;
            ApiRequestTask requestTask = new ApiRequestTask(this, this, ApiUrls.WALLET_BALANCE, new HashMap<>(), this, false);
            requestTask.send();
        }
    }

    /**
     * Each activation item is first shown when its service name is configured, then hidden when
     * its onFlags flag is true or a provider code is already active. Example: "Money Transfer" on,
     * "DMT" and "TELDEVIK_DMT" off, and dmtActivationFlag false leaves Activate DMT visible. The
     * AePS status item is only ever hidden here; otherwise it keeps its visibility from the menu
     * resource.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem dmt = menu.findItem(R.id.miActivateDMT);
        MenuItem aeps = menu.findItem(R.id.miActivateAEPS);
        MenuItem aepsStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem matm = menu.findItem(R.id.miActivateMATM);

        dmt.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)|| ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses));
        aeps.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)||ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses));
        matm.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));

        if (dmtActivationFlag || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
            dmt.setVisible(false);
        }
        if (aepsActivationFlag || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)||
                ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            aeps.setVisible(false);
            aepsStatus.setVisible(false);
        }
        if (matmActivationFlag || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            matm.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent;
        // Each activation item closes this screen and opens the instructions screen with one
        // boolean extra naming the service; other items, such as home, fall through to super.
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Unregisters the pending single-fix callback so no location result reaches a destroyed
        // activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {
            // An empty grantResults array, as on a cancelled request, counts as a denial and shows
            // the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the static list saved in onSaveInstanceState; this replaces HomeActivity's list
        // for the whole app. It runs before onResume, so the service checks there see the restored
        // list.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the shared status list so it survives this activity being recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from onboarding is handled. A cancelled onboarding shows nothing
        // and leaves the banner visible. An OK from the location settings prompt (100) asks for
        // updates again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestLocationUpdates();
        }
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The message is shown either way, and only a true status hides the activation banner.
            Boolean success = data.getBooleanExtra("status", false);
            int response = data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");
            if (success) {
                AppUtils.showToast(MoneyTransferAEPS3.this, message);
                activateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(MoneyTransferAEPS3.this, message);
            }
        }
    }
}
