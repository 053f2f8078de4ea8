/*
 * Banking hub screen that shows money-transfer, AePS and micro-ATM tiles and the main and AePS
 * wallet balances, choosing what to show from the launching intent's service ID and the shared
 * HomeActivity.serviceStatuses list. onCreate only keeps the service ID. Each onResume rebuilds
 * the screen: it looks up the views, fills the grids, starts a ResponseHandler request and sends a
 * wallet-balance request whose JSON reply comes back through onResult. onResult picks its parser
 * from currentRequest. A balance reply fills the carousel once and formats the balances; an
 * add-money reply builds a bottom sheet of funding options. A separate location path
 * (showLocationDialog, onRequestPermissionsResult, startLocationUpdates, CoreLocationCallback)
 * stores one fix, which onCredentialsReceived sends to the onboarding HostActivity along with
 * partner credentials.
 */
package com.fennotro.money_transfer;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.fennotro.data.TextFormat;
import com.fennotro.data.MemberFlagsRequest;

import app.menu.ActivateClickListener;
import app.menu.AepsBeneficiaryDialogClick;
import app.menu.AepsNewMenuClick;
import app.menu.MatmItemClickListener;
import app.menu.SettlementTransferClick;
import app.menu.SettlementTransferAltClick;
import app.results.ResponseHandler;
import app.wallet.menu.AddMoneyIciciOption;
import app.wallet.menu.AddMoneyOption;
import app.wallet.menu.AddMoneyPaytmOption;
import app.wallet.menu.CollectPayOption;
import app.wallet.menu.DepositHistoryOption;
import app.wallet.menu.FundRequestOption;
import app.wallet.menu.PayUMoneyMode7Option;
import app.wallet.menu.PayUMoneyMode8Option;
import app.wallet.menu.PayUMoneyMode9Option;
import app.wallet.menu.PayUMoneyMode10Option;
import app.wallet.menu.PayUMoneyMode11Option;
import app.wallet.menu.SelectUpiAppOption;
import app.wallet.menu.WalletMenuArgs;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.fennotro.data.MenuItem2;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jama.carouselview.CarouselViewListener;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import onboarding.OnboardingListener;

/**
 * The view fields below stay null until onResume looks them up in its activated branch.
 * loadDmtServices, onToggle and onResult write to those views, so they rely on onResume having
 * taken that branch at least once. The activity passes itself as context and as listener to the
 * request helpers it creates, so their replies arrive in the callback methods of this class.
 */
public class MoneyTransferAEPSNew extends AppCompatActivity implements FlagsCallback, BooleanCallback, ResponseListener, OnboardingListener {

    /**
     * Set from the intent's "ServiceID" extra. onResume and loadDmtServices compare it with the
     * string forms of 9, 27, 16, 29 and 28 to choose cards and tiles, so when the extra is absent
     * every service card stays hidden.
     */
    public String serviceId = "";
    /**
     * serviceActive records which branch the last onResume took and gates the wallet-balance
     * request. sliderPending is set in onCreate and cleared only after a balance reply is fully
     * parsed, so the carousel is filled once per activity instance.
     */
    public Boolean serviceActive = false, sliderPending = false;
    public TextView memberName, displayId, dmtWalletBalance, dmtWalletLabel, messageText;
    public CarouselView carouselView;
    public LinearLayout notActivatedLayout, dmtWalletLayout, aepsWalletLayout, activateLayout;
    public ScrollView activatedLayout;
    public CardView dmtLayout, aepsLayout, matmLayout;
    public ImageView photoView;
    public GridLayout dmtGrid, aepsGrid, matmGrid;

    /**
     * Filled by onFlagsChanged. When either flag is true, loadDmtServices adds the add-debit-fund
     * tile, and that tile passes both values to FundTransfer when it is clicked.
     */
    public Boolean isCredit = false, isDebit = false;
    public TextView aepsWalletBalance;

    /**
     * The same code is used for the permission request in showLocationDialog and for the match in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    public final Integer permissionRequestCode = 101;
    public FusedLocationProviderClient locationClient;
    /**
     * Last fix written by CoreLocationCallback. Both stay 0.0 until a fix arrives, and
     * onCredentialsReceived then sends them as the string "0.0".
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Replaced by a new instance on each startLocationUpdates call. CoreLocationCallback
     * unregisters whatever instance this field holds at that moment.
     */
    public CoreLocationCallback locationCallback;

    /**
     * currentRequest tells onResult how to read the next reply. onResume sets it to
     * balanceRequestCode (1) before the wallet-balance call, and a value equal to
     * addMoneyRequestCode (4) makes onResult build the add-money sheet. Any other value makes
     * onResult drop the reply.
     */
    public final Integer balanceRequestCode = 1;
    public final Integer addMoneyRequestCode = 4;
    public Integer currentRequest = 0;

    /**
     * Static, so callers holding an activity reference can open the settlement menu. It inflates
     * the settlement layout into an AlertDialog and wires three tiles. Each click handler receives
     * the activity and this dialog, and the bank tile's handler also receives isMatm.
     */
    public static void showSettlementMenu(MoneyTransferAEPSNew activity, Boolean isMatm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        RoundRectView rechargeLayout = view.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = view.findViewById(R.id.dmt_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        TextView rechargeBalanceLabel = view.findViewById(R.id.tvRechargeWalletLabel);
        // The recharge tile's label is changed to the main-wallet string.
        rechargeBalanceLabel.setText(R.string.main_wallet);

        // The DMT tile is hidden, but it still gets its SettlementTransferAltClick listener below,
        // so that wiring stays in place if the tile is shown again.
        dmtLayout.setVisibility(View.GONE);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's rounded views show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(), so each handler holds the same dialog instance the
        // user sees.
        rechargeLayout.setOnClickListener(new SettlementTransferClick(activity, dialog));
        dmtLayout.setOnClickListener(new SettlementTransferAltClick(activity, dialog));
        bankLayout.setOnClickListener(new AepsBeneficiaryDialogClick(activity, dialog, isMatm));
        ViewUtils.applyTouchEffect(rechargeLayout, dmtLayout, bankLayout);
    }

    @Override
    public final void onFlagsChanged(Boolean isPg, Boolean isUpi, Boolean isDepositHistory, Boolean isIcici, Boolean isCredit, Boolean isDebit, Boolean isPaytm) {
        this.isCredit = isCredit;
        this.isDebit = isDebit;

        loadDmtServices();
    }

    @Override
    public final void onToggle(Boolean enable) {
        if (enable) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayId.setText(AppUtils.currentUser.getId());
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new ProfilePhotoLoader().execute(new String[]{AppConstants.PROFILE_PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final void onCredentialsReceived(String partnerId, String partnerApiKey, String merchantCode) {
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("pId", partnerId);
        intent.putExtra("pApiKey", partnerApiKey);
        intent.putExtra("mCode", merchantCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == RESULT_OK) {
            boolean success = data.getBooleanExtra("status", false);
            int getResponseCode = data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            if (success) {
                AppUtils.showToast(this, message);
                activateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(this, message);
            }
        }
    }

    /**
     * Raw AsyncTask that takes a one-element String array holding the photo URL. It downloads and
     * decodes the image on a background thread, then sets it on photoView on the main thread.
     */
    public final class ProfilePhotoLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String URL = ((String[]) objects)[0];
            Bitmap bitmap = null;
            // A bad URL or network error is printed and the task returns null. decodeStream also
            // returns null for data it cannot decode, and setImageBitmap(null) then clears the
            // image.
            try {
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring. Try-with-resources
                // closes the stream after decoding.
                try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(URL))) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            photoView.setImageBitmap((Bitmap) result);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aepsnew);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sliderPending = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        Intent intent = getIntent();
        // Without this extra, serviceId keeps its initial value and onResume shows no service
        // card.
        if (intent.hasExtra("ServiceID")) {
            serviceId = intent.getStringExtra("ServiceID");
        }
    }

    /**
     * Checks that the device location settings allow a high-accuracy request and, if so, registers
     * CoreLocationCallback for updates. That callback removes itself on its first result, so each
     * call yields a single fix. Every call builds a new client, settings client and callback and
     * overwrites the fields.
     */
    public final void startLocationUpdates() {

        Api<Api.ApiOptions.NoOptions> locationApi = LocationServices.API;

        locationClient = new FusedLocationProviderClient(MoneyTransferAEPSNew.this);
        SettingsClient settingsClient = new SettingsClient(MoneyTransferAEPSNew.this);

        locationCallback = new CoreLocationCallback();

        final LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        // 100 = high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // DeviceChecks.checkLocationSettings returns a Play services Task. Both listeners are
        // scoped to this activity, so the Task library drops them if the activity stops before the
        // check finishes.
        Task checkLocationSettings = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);
        checkLocationSettings.addOnSuccessListener(MoneyTransferAEPSNew.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // Activity-scoped listeners run on the main thread, so Looper.myLooper() here is
                // the main looper and location results are delivered on the UI thread.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        checkLocationSettings.addOnFailureListener(MoneyTransferAEPSNew.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The cast assumes the failure is an ApiException carrying a location-settings
                // status code. RESOLUTION_REQUIRED launches the system dialog for turning location
                // on, with request code 100. SETTINGS_CHANGE_UNAVAILABLE means the settings cannot
                // be changed from here, so only a toast is shown. Any other code does nothing.
                switch (((ApiException) exception).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) exception;
                            rae.startResolutionForResult(MoneyTransferAEPSNew.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            String message = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(MoneyTransferAEPSNew.this, message);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MoneyTransferAEPSNew.this, message);
                        break;
                }
            }
        });
    }

    /**
     * Non-cancelable prompt with a single button. If fine location permission is missing, the
     * button requests it, and the answer arrives in onRequestPermissionsResult under
     * permissionRequestCode. Otherwise it starts location updates directly. Each denial reopens
     * this dialog, so the user cannot dismiss it without granting.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // not cancelable
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ContextCompat.checkSelfPermission(MoneyTransferAEPSNew.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    ActivityCompat.requestPermissions(MoneyTransferAEPSNew.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
                } else {
                    startLocationUpdates();
                }
            }
        });

        Dialog dialog = alertDialog.create();
        // show() can throw when the activity's window is no longer valid, for example after
        // finishing; the exception is printed instead of crashing.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the DMT grid from scratch, adding one tile per menu entry. A click is routed to its
     * screen by comparing the tile's title with string resources. Called from onResume directly or
     * from onFlagsChanged once the member flags arrive, and it needs dmtGrid from onResume.
     */
    public final void loadDmtServices() {
        try {

            ArrayList<MenuItem2> dmtMenu = new ArrayList<>();
            // The first transfer pair needs serviceId "9" plus both the "Money Transfer" and "DMT"
            // statuses. The second pair below needs "27" plus its own two statuses. serviceId can
            // equal only one of them, so at most one pair is added.
            if (serviceId.equals(String.valueOf(9)) && ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtMenu.add(new MenuItem2(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_1)));
                dmtMenu.add(new MenuItem2(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));
            }

            if (serviceId.equals(String.valueOf(27)) && ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                dmtMenu.add(new MenuItem2(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_2)));
                dmtMenu.add(new MenuItem2(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_2)));
            }

            // These four tiles are added unconditionally, so the list always holds at least four
            // entries. Example: serviceId "27" with both its statuses on and isDebit true gives 2
            // + 4 + 1 = 7 tiles.
            dmtMenu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            dmtMenu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            dmtMenu.add(new MenuItem2(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            dmtMenu.add(new MenuItem2(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            if (isCredit || isDebit)
                dmtMenu.add(new MenuItem2(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));

            // Clearing first means a second call, such as from onFlagsChanged after onResume,
            // replaces the tiles instead of duplicating them.
            dmtGrid.removeAllViews();
            if (dmtMenu.size() > 0) {
                for (int i = 0; i < dmtMenu.size(); i++) {
                    View view = LayoutInflater.from(MoneyTransferAEPSNew.this).inflate(R.layout.gridlayout_item_2, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    MenuItem2 item = dmtMenu.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.title);

                    // The listener captures this iteration's item and reads isCredit and isDebit
                    // at click time. Matching on titles instead of positions makes the routing
                    // independent of tile order. A title with no matching branch leaves intent
                    // null, and the click is ignored.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            String title = item.title;


                            if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_1, title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);

                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.upi_money_transfer, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.dmt_charges_1, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);

                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_2, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, TeldevikMobileVerification.class);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.dmt_charges_2, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.transaction_history, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTTransactionHistory.class);

                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.add_money, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, AddMoneyOptions.class);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.wallet_summary, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, WalletSummary.class);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.my_earning, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTMyEarning.class);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.raise_dispute_summary, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                            } else if (TextFormat.equalsStringResource(MoneyTransferAEPSNew.this, R.string.add_debit_fund, item.title)) {
                                // FundTransfer gets both flags as they stand when the tile is
                                // tapped, plus is_dmt_wallet set to true.
                                intent = new Intent(MoneyTransferAEPSNew.this, FundTransfer.class);
                                intent.putExtra("is_credit", isCredit);
                                intent.putExtra("is_debit", isDebit);
                                intent.putExtra("is_dmt_wallet", true);
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyTouchEffect(view);
                    // Each tile uses column weight 1 with width 0, so tiles in a row share the row
                    // width equally instead of sizing to their content. Margins are 5 pixels on
                    // each side.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;
                    dmtGrid.addView(view, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same download-and-decode as ProfilePhotoLoader, but it writes into the ImageView given at
     * construction, so each carousel page gets its own task and target.
     */
    public final class SliderImageLoader extends AsyncTask {

        public final ImageView imageView;

        public SliderImageLoader(ImageView imageView) {
            super();
            this.imageView = imageView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String URL = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(URL))) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            imageView.setImageBitmap((Bitmap) result);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            serviceActive = true;

            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // These lookups happen on every resume but only in this branch. In the other branch
            // the fields keep their earlier values, which are null if this branch has never run.
            dmtWalletBalance = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            aepsWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayId = findViewById(R.id.tvDisplayID);
            dmtWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmLayout = findViewById(R.id.matm_layout);
            matmGrid = findViewById(R.id.glMATM);

            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            // Start DMT Services
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) && (serviceId.equals(String.valueOf(9)) || serviceId.equals(String.valueOf(27)))) {
                // Reached when at least one transfer status is on, at least one DMT status is on,
                // and serviceId is 9 or 27. The two groups need not pair up: serviceId "9" with
                // "Money Transfer" off, "Money Transfer 2" on and "DMT" on shows this card, yet
                // loadDmtServices adds no transfer tile, so only the common tiles appear.
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtWalletLabel.setText(R.string.main_wallet);
                // IDs starting with "DT" or "MD" go through MemberFlagsRequest with this activity as the
                // callbacks. Every other ID builds the menu right away, with isCredit and isDebit
                // still at their current values (false by default), so "add debit fund" stays
                // hidden.
                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {

                    new MemberFlagsRequest(MoneyTransferAEPSNew.this, 4, MoneyTransferAEPSNew.this, MoneyTransferAEPSNew.this).send();
                } else {
                    loadDmtServices();
                }
            } else {
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }
            // End DMT Services

            // Start AEPS Services
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) && (serviceId.equals(String.valueOf(16)) || serviceId.equals(String.valueOf(29)))) {
                // Shown when a status from each AEPS group is on and serviceId is 16 or 29. The
                // list then follows the loadDmtServices pattern: the AEPS and settlement tiles
                // appear only for 16, and a single AEPS tile only for 29.
                aepsLayout.setVisibility(View.VISIBLE);

                try {
                    ArrayList<MenuItem2> aepsMenu = new ArrayList<>();
                    if (serviceId.equals(String.valueOf(16)) && ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                        aepsMenu.add(new MenuItem2(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                        aepsMenu.add(new MenuItem2(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
                    }

                    if (serviceId.equals(String.valueOf(29)) && ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                        aepsMenu.add(new MenuItem2(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                    }

                    // History and wallet summary are always added, so this grid is never empty
                    // while its card is shown.
                    aepsMenu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    aepsMenu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    aepsGrid.removeAllViews();
                    if (aepsMenu.size() > 0) {
                        for (int i = 0; i < aepsMenu.size(); i++) {
                            View view = LayoutInflater.from(MoneyTransferAEPSNew.this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);

                            MenuItem2 item = aepsMenu.get(i);
                            imageView.setImageResource(item.iconRes);
                            textView.setText(item.title);

                            // AEPS logo tiles are widened to 300 pixels and have their tint
                            // removed so the logo keeps its own colours; every other icon keeps
                            // the tint from the item layout.
                            if (item.title.equals(getResources().getString(R.string.aeps_1)) || item.title.equals(getResources().getString(R.string.aeps_2))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }

                            // AepsNewMenuClick receives the item and does its own routing, unlike
                            // the DMT grid, which routes inside this class.
                            view.setOnClickListener(new AepsNewMenuClick(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyTouchEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            aepsGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsLayout.setVisibility(View.GONE);
            }
            // End AEPS Services

            // Start Micro ATM Services
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) && serviceId.equals(String.valueOf(28))) {
                // Needs both "Micro ATM" and "MATM" plus serviceId 28; the three tiles are the
                // same every time.
                matmLayout.setVisibility(View.VISIBLE);

                try {
                    ArrayList<MenuItem2> matmMenu = new ArrayList<>();
                    matmMenu.add(new MenuItem2(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    matmMenu.add(new MenuItem2(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    matmMenu.add(new MenuItem2(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    matmGrid.removeAllViews();
                    if (matmMenu.size() > 0) {
                        for (int i = 0; i < matmMenu.size(); i++) {
                            View view = LayoutInflater.from(MoneyTransferAEPSNew.this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);

                            MenuItem2 item = matmMenu.get(i);
                            imageView.setImageResource(item.iconRes);
                            textView.setText(item.title);

                            // Both clearColorFilter and setImageTintList(null) are called so that
                            // neither a color filter nor a tint list recolours the micro ATM icon.
                            if (item.title.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }

                            view.setOnClickListener(new MatmItemClickListener(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyTouchEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            matmGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                matmLayout.setVisibility(View.GONE);
            }
            // End Micro ATM Services

            if (((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) && (serviceId.equals(String.valueOf(16)) || serviceId.equals(String.valueOf(29)) || serviceId.equals(String.valueOf(28)))) {
                // In the test above, && binds tighter than ||. It reads as (AEPS group check) or
                // (both micro ATM statuses on), and then also requires serviceId 16, 29 or 28.
                // Example: "Micro ATM" and "MATM" on, every AEPS status off and serviceId 28 shows
                // the AePS wallet.
                aepsWalletLayout.setVisibility(View.VISIBLE);

            } else {
                aepsWalletLayout.setVisibility(View.GONE);

            }
            // A new ResponseHandler request starts on every activated resume, with this activity
            // passed as context and as both listener arguments.
            new ResponseHandler(MoneyTransferAEPSNew.this, this, this, false, 3).requestData();


            // The activate banner starts hidden on each resume. setOnClickListener replaces any
            // listener set on a previous resume, so repeated resumes do not stack handlers.
            activateLayout.setVisibility(View.GONE);
            activateLayout.setOnClickListener(new ActivateClickListener(MoneyTransferAEPSNew.this));
        } else {
            serviceActive = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            messageText = findViewById(R.id.tvMessage);
            // The not-activated message is a format string whose argument is the app name.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (serviceActive) {
            // The balance request is sent only after the activated branch. currentRequest is set
            // before sending so onResult reads the reply as a balance reply.
            currentRequest = balanceRequestCode;
            new ApiRequestTask(MoneyTransferAEPSNew.this, this, ApiUrls.WALLET_BALANCE, new HashMap<>(), this, false).send();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the static HomeActivity.serviceStatuses list into the bundle;
        // onRestoreInstanceState reads it back with a cast to ArrayList, so the list must be
        // Serializable.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like back: onBackPressed normally finishes the activity, and the
        // base class's result is then returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only permissionRequestCode is handled. An empty grantResults array, which Android
        // delivers when the request is interrupted, counts as a denial and shows the location
        // dialog again.
        if (requestCode == permissionRequestCode) {
            // Checking the request code of our request
            // If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final void onResult(String result, boolean isLoading) {
        // Replies that arrive with isLoading true are ignored. The branch depends on the value of
        // currentRequest when the reply arrives.
        if (!isLoading) {
            if (currentRequest.compareTo(balanceRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The carousel is filled only while sliderPending is true. If a reply has no
                    // "slider" array, getJSONArray throws, which skips the balance update and
                    // leaves sliderPending true, so the next balance reply tries again.
                    if (sliderPending) {
                        JSONArray array = jsonObject.getJSONArray("slider");
                        final ArrayList<String> slideList = new ArrayList<>();
                        for (int i2 = 0; i2 < array.length(); i2++) {
                            JSONObject jObject = array.getJSONObject(i2);
                            slideList.add(jObject.getString("slider_image"));
                        }
                        // With an empty slider array the carousel is left unconfigured.
                        if (slideList.size() > 0) {
                            carouselView.setSize(slideList.size());
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView imageView = view.findViewById(R.id.slider_image);
                                    SliderImageLoader sliderImageLoader = new SliderImageLoader(imageView);
                                    sliderImageLoader.execute(new String[]{AppConstants.SLIDER_BASE_URL + slideList.get(position)});
                                }
                            });
                            carouselView.show();
                        }
                    }
                    // The main balance comes from "main_balance" when present, otherwise from
                    // "dmt_balance". If neither key exists, getString throws and the rest of this
                    // reply is skipped.
                    String walletBalance = jsonObject.has("main_balance") ? jsonObject.getString("main_balance") : jsonObject.getString("dmt_balance");

                    BigDecimal balanceAmount;
                    // An unparseable amount is shown as zero instead of failing. Example:
                    // "1234.565" becomes "₹ 1234.57" with HALF_UP rounding, and "abc" becomes "₹
                    // 0.00".
                    try {
                        balanceAmount = new BigDecimal(walletBalance);
                    } catch (Exception ex) {
                        balanceAmount = BigDecimal.ZERO;
                    }
                    walletBalance = "₹ " + balanceAmount.setScale(2, RoundingMode.HALF_UP);


                    dmtWalletBalance.setText(walletBalance);
                    // The AEPS balance is optional: when the key is absent, aepsWalletBalance
                    // keeps its previous text.
                    if (jsonObject.has("aeps_balance")) {
                        String aepsBalance = jsonObject.getString("aeps_balance");
                        BigDecimal aepsAmount;
                        try {
                            aepsAmount = new BigDecimal(aepsBalance);
                        } catch (Exception ex) {
                            aepsAmount = BigDecimal.ZERO;
                        }
                        aepsBalance = "₹ " + aepsAmount.setScale(2, RoundingMode.HALF_UP);
                        aepsWalletBalance.setText(aepsBalance);
                    }
                    // Reached only if every step above succeeded, so a failed parse keeps the
                    // carousel eligible for the next reply.
                    sliderPending = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(addMoneyRequestCode) == 0) {
                try {
                    // Every key is read with getString, so one missing key throws JSONException
                    // and no sheet appears. A flag counts as on only when its value is exactly
                    // "1"; any other string turns it off.
                    JSONObject response = new JSONObject(result);
                    Boolean isPgw = response.getString("pgw_status").equals("1");
                    Boolean isUpi = response.getString("upi").equals("1");
                    Boolean isUpiApp = response.getString("upi_apps").equals("1");

                    String pgwUpdate = response.getString("pgw_msg");
                    String upiUpdate = response.getString("upi_msg");
                    String upiAppUpdate = response.getString("upi_app_msg");
                    Boolean isIcici = response.getString("icici_bank").equals("1");
                    String iciciUpdate = response.getString("icici_bank_msg");
                    Boolean isCollectPay = response.getString("collect_pay").equals("1");
                    Boolean isQr = response.getString("qr").equals("1");
                    Boolean isNetBanking = response.getString("pgw_netbanking").equals("1");
                    Boolean isPgwCards = response.getString("pgw_card").equals("1");
                    Boolean isPgwUpi = response.getString("pgw_upi").equals("1");
                    Boolean isWallet = response.getString("pgw_wallet").equals("1");
                    Boolean isCreditCard = response.getString("pgw_credit_card").equals("1");


                    String nbMessage = response.getString("pgw_nb_msg");
                    String wlMessage = response.getString("pgw_wallet_msg");
                    String upiReq = response.getString("pgw_upi_msg");
                    String ccMessage = response.getString("pgw_cc_msg");
                    String dcMessage = response.getString("pgw_dc_msg");

                    Boolean isPaytm = response.getString("paytm").equals("1");
                    String paytmMessage = response.getString("paytm_message");

                    String icici_update = iciciUpdate;
                    // Fixed to false here, so the deposit-history row below keeps the visibility
                    // set in the layout file.
                    Boolean hideDepositHistory = false;
                    WalletMenuArgs args = new WalletMenuArgs(
                            this, isUpi, isUpiApp, isPgw, isIcici, isCollectPay, upiUpdate,
                            upiAppUpdate, icici_update, hideDepositHistory, isNetBanking,
                            isPgwCards, isPgwUpi, isWallet, isCreditCard, nbMessage,
                            wlMessage, upiReq, ccMessage, dcMessage,
                            isPaytm, paytmMessage
                    );

                    // A new sheet is inflated for every reply. This method never changes the bank
                    // row's visibility, so that row keeps its layout value.
                    View view = LayoutInflater.from(this).inflate(R.layout.add_money_bottom_sheet_dialog, null);
                    RelativeLayout upiLayout = view.findViewById(R.id.upi_layout);
                    RelativeLayout bankLayout = view.findViewById(R.id.bank_layout);
                    RelativeLayout upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
                    RelativeLayout iciciLayout = view.findViewById(R.id.icici_layout);
                    RelativeLayout collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
                    TextView upiMsgTxt = view.findViewById(R.id.tvUPIMsg);
                    TextView upiAppMsg = view.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciMsgTxt = view.findViewById(R.id.tvICICIMsg);
                    RelativeLayout depositHistoryLayout = view.findViewById(R.id.deposit_history_layout);
                    RelativeLayout paytmLayout = view.findViewById(R.id.paytm_layout);
                    TextView paytmMsg = view.findViewById(R.id.tvPaytmMsg);

                    RelativeLayout netbankingLayout = view.findViewById(R.id.netbanking_layout);
                    RelativeLayout walletLayout = view.findViewById(R.id.wallet_layout);
                    RelativeLayout upiRequestLayout = view.findViewById(R.id.pg_upi_layout);
                    RelativeLayout creditCardLayout = view.findViewById(R.id.credit_card_layout);
                    RelativeLayout debitCardLayout = view.findViewById(R.id.debit_card_layout);
                    TextView netbankingMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
                    TextView walletMsg = view.findViewById(R.id.tvPaymentGatewayMsg1);
                    TextView upiPaymentMsg = view.findViewById(R.id.tvPaymentGatewayMsg2);
                    TextView creditCardMsg = view.findViewById(R.id.tvPaymentGatewayMsg3);
                    TextView debitCardMsg = view.findViewById(R.id.tvPaymentGatewayMsg4);

                    upiMsgTxt.setText(upiUpdate);
                    upiAppMsg.setText(upiAppUpdate);
                    netbankingMsg.setText(nbMessage);
                    walletMsg.setText(wlMessage);
                    upiPaymentMsg.setText(upiReq);
                    creditCardMsg.setText(ccMessage);
                    debitCardMsg.setText(dcMessage);
                    iciciMsgTxt.setText(icici_update);
                    paytmMsg.setText(paytmMessage);

                    if (isUpi) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }

                    if (isUpiApp) {
                        upiAppsLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiAppsLayout.setVisibility(View.GONE);
                    }

                    // pgw_status gates all five payment-gateway rows: when it is off, all five are
                    // hidden whatever their own flags say. Example: pgw_status "1", pgw_card "0"
                    // and pgw_credit_card "1" shows the credit-card row and hides the debit-card
                    // row.
                    if (isPgw) {
                        if (isNetBanking) {
                            netbankingLayout.setVisibility(View.VISIBLE);
                        } else {
                            netbankingLayout.setVisibility(View.GONE);
                        }

                        if (isWallet) {
                            walletLayout.setVisibility(View.VISIBLE);
                        } else {
                            walletLayout.setVisibility(View.GONE);
                        }

                        if (isPgwUpi) {
                            upiRequestLayout.setVisibility(View.VISIBLE);
                        } else {
                            upiRequestLayout.setVisibility(View.GONE);
                        }

                        if (isCreditCard) {
                            creditCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            creditCardLayout.setVisibility(View.GONE);
                        }

                        if (isPgwCards) {
                            debitCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            debitCardLayout.setVisibility(View.GONE);
                        }
                    } else {
                        netbankingLayout.setVisibility(View.GONE);
                        walletLayout.setVisibility(View.GONE);
                        upiRequestLayout.setVisibility(View.GONE);
                        creditCardLayout.setVisibility(View.GONE);
                        debitCardLayout.setVisibility(View.GONE);
                    }

                    if (isIcici) {
                        iciciLayout.setVisibility(View.VISIBLE);
                    } else {
                        iciciLayout.setVisibility(View.GONE);
                    }

                    if (isCollectPay) {
                        collectPayLayout.setVisibility(View.VISIBLE);
                    } else {
                        collectPayLayout.setVisibility(View.GONE);
                    }

                    if (hideDepositHistory) {
                        depositHistoryLayout.setVisibility(View.GONE);
                    }

                    if (isPaytm) {
                        paytmLayout.setVisibility(View.VISIBLE);
                    } else {
                        paytmLayout.setVisibility(View.GONE);
                    }


                    // Listeners are attached after show(). Each option object receives the shared
                    // WalletMenuArgs and this sheet instance.
                    BottomSheetDialog addMoneyOptions = new BottomSheetDialog(MoneyTransferAEPSNew.this);
                    addMoneyOptions.setContentView(view);
                    addMoneyOptions.show();

                    upiLayout.setOnClickListener(new AddMoneyOption(args, addMoneyOptions));
                    bankLayout.setOnClickListener(new FundRequestOption(args, addMoneyOptions));
                    upiAppsLayout.setOnClickListener(new SelectUpiAppOption(args, addMoneyOptions));

                    // Rows hidden above still get listeners, but a view with GONE visibility
                    // cannot be tapped, so those listeners fire only if the row is later shown.
                    netbankingLayout.setOnClickListener(new PayUMoneyMode7Option(args, addMoneyOptions));
                    walletLayout.setOnClickListener(new PayUMoneyMode8Option(args, addMoneyOptions));
                    upiRequestLayout.setOnClickListener(new PayUMoneyMode9Option(args, addMoneyOptions));
                    creditCardLayout.setOnClickListener(new PayUMoneyMode10Option(args, addMoneyOptions));
                    debitCardLayout.setOnClickListener(new PayUMoneyMode11Option(args, addMoneyOptions));

                    iciciLayout.setOnClickListener(new AddMoneyIciciOption(args, addMoneyOptions));
                    collectPayLayout.setOnClickListener(new CollectPayOption(args, addMoneyOptions));
                    depositHistoryLayout.setOnClickListener(new DepositHistoryOption(args, addMoneyOptions));
                    paytmLayout.setOnClickListener(new AddMoneyPaytmOption(args, addMoneyOptions));


                    ViewUtils.applyTouchEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, netbankingLayout, walletLayout, upiRequestLayout, creditCardLayout, debitCardLayout, paytmLayout);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One-shot receiver. On its first result it starts unregistering the activity's current
     * callback, then writes the last location into latitude and longitude. The removal Task gets
     * IgnoreResultListener, so its outcome is not used. A null location leaves the previous
     * coordinates unchanged and shows a toast.
     */
    public final class CoreLocationCallback extends LocationCallback {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();

            locationClient.removeLocationUpdates(MoneyTransferAEPSNew.this.locationCallback).addOnCompleteListener(MoneyTransferAEPSNew.this, new IgnoreResultListener());

            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            } else {
                String message = getResources().getString(R.string.unable_to_fetch_location);
                AppUtils.showToast(MoneyTransferAEPSNew.this, message);
            }
        }
    }
}
