/*
 * Builds a grid of service tiles and handles the route into money-transfer and onboarding screens.
 * onCreate reads HomeActivity.serviceStatuses, sorts enabled entries into seven cards by their
 * type string, and hides any card whose grid stays empty. As FlagsCallback2, onFlags picks a
 * target screen from serviceId and the three flags. For ids 27 and 29, when the user's onboard
 * flag is not "1", it starts a location chain instead: permission request, settings check, a
 * one-shot fix, then proceedWithLocation sends the onboarding request, and onCredentialsReceived
 * opens HostActivity for result 999. The stored coordinates and the client/callback pair are
 * shared across these steps, and 0.0 for both coordinates means no fix yet.
 */
package com.fennotro.services;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.ui.listeners.ServiceOpenClickListenerB;
import app.ui.listeners.ServiceOpenClickListenerD;
import app.ui.listeners.ServiceOpenClickListenerC;
import app.ui.listeners.ServiceOpenClickListenerG;
import app.ui.listeners.ServiceOpenClickListenerA;
import app.ui.listeners.ServiceRouteClickListener;
import app.ui.listeners.ServiceOpenClickListenerF;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;

import onboarding.OnboardingListener;

import java.util.HashMap;

/**
 * One activity instance plays three roles: it is the screen, the FlagsCallback2 that receives
 * onFlags, and the OnboardingListener that receives onCredentialsReceived. For that reason it
 * passes itself as both context and listener to ResponseHandler.
 */
public class AllServices1 extends AppCompatActivity implements FlagsCallback2, OnboardingListener {

    /**
     * The client and callback are replaced as a pair on every startLocationUpdates call, and
     * onDestroy unregisters them. They are null until the first call.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Each card wraps the grid of the same name, and a card is hidden when its grid ends up with
     * no tiles.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard,
            financialServicesCard, paymentCard;
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid,
            financialServicesGrid, paymentGrid;
    /**
     * onFlags compares this against 9, 27, 16, 29 and 28. The initial empty value matches none of
     * them, so onFlags then returns without starting a screen.
     */
    public String serviceId = "";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use this same value.
     */
    public final Integer locationRequestCode = 101;
    /**
     * A value of 0.0 for both coordinates means "no fix yet". The location callback, onFlags and
     * proceedWithLocation all test this, so a real fix at exactly 0.0, 0.0 would also count as no
     * fix.
     */
    public Double longitude = 0.0, latitude = 0.0;

    // Opens the operator selection screen for the given service
    public static void openOperatorSelection(AllServices1 services, ServiceStatus status) {
        // The status object travels as the "ServiceStatus" extra, so its type has to be one that
        // Intent.putExtra accepts.
        Intent intent = new Intent(services, SelectOperatorNew1.class);
        intent.putExtra("ServiceStatus", status);
        services.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services1);

        // These action-bar calls run outside the try below. The up arrow they enable leads to
        // onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each card and grid pair is looked up once here. The seven sections below fill the grids
        // and set the card visibility.
        rechargeCard = (CardView) findViewById(R.id.cvRecharge);
        billPaymentCard = (CardView) findViewById(R.id.cvBillPayment);
        bookingCard = (CardView) findViewById(R.id.cvBooking);
        othersCard = (CardView) findViewById(R.id.cvOthers);
        utilitiesCard = (CardView) findViewById(R.id.cvUtilities);
        rechargeGrid = (GridLayout) findViewById(R.id.glRecharge);
        billPaymentGrid = (GridLayout) findViewById(R.id.glBillPayment);
        bookingGrid = (GridLayout) findViewById(R.id.glBooking);
        othersGrid = (GridLayout) findViewById(R.id.glOthers);
        utilitiesGrid = (GridLayout) findViewById(R.id.glUtilities);
        financialServicesCard = (CardView) findViewById(R.id.cvFinancialServices);
        financialServicesGrid = (GridLayout) findViewById(R.id.glFinancialServices);
        paymentCard = (CardView) findViewById(R.id.cvPayment);
        paymentGrid = (GridLayout) findViewById(R.id.glPayment);

        // A single try covers all seven sections. An exception in any one of them, such as a
        // NullPointerException from a null type, tag or id, is printed and every later section is
        // skipped.
        try {
            /* Initialize Recharge Service Layout Implementation */

            rechargeGrid.removeAllViews();

            // Each section rescans the whole HomeActivity.serviceStatuses list and keeps only
            // enabled entries whose type matches one string; this one matches "1". The grids are
            // built only in onCreate, so a change to the list shows up only when the activity is
            // created again.
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("1")) {
                    // The item is inflated with no parent, so its root layout params are dropped.
                    // The GridLayout.LayoutParams built below supply them instead.
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    // A tag that is empty or is the literal text "null" hides the badge. INVISIBLE
                    // still reserves the badge's space, so tagged and untagged tiles stay the same
                    // size.
                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    // Each section attaches its own listener class and passes it this activity and
                    // the tile's status. The listener is what runs when the tile is tapped.
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerA(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    // A column weight of 1 with a width of 0 makes the tiles split the row width
                    // evenly. For example, with three columns each tile gets a third of the width.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    rechargeGrid.addView(gridLayout, param);
                }
            }

            // The recharge and bill-payment cards are only ever hidden here and are never set to
            // VISIBLE. When tiles exist, they keep the visibility the layout gives them.
            if (rechargeGrid.getChildCount() == 0) {
                rechargeCard.setVisibility(View.GONE);
            }

            /* Initialize Bill Payment Service Layout Implementation */

            billPaymentGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // Bill-payment tiles are the entries whose type is "2".
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("2")) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerB(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    billPaymentGrid.addView(gridLayout, param);
                }
            }

            if (billPaymentGrid.getChildCount() == 0) {
                billPaymentCard.setVisibility(View.GONE);
            }

            /* Initialize Others Services Layout Implementation */

            othersGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // The others section matches type "4", and unlike the first two sections it sets
                // its card's visibility in both directions.
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("4")) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerC(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    othersGrid.addView(gridLayout, param);
                }
            }

            if (othersGrid.getChildCount() == 0) {
                othersCard.setVisibility(View.GONE);
            } else {
                othersCard.setVisibility(View.VISIBLE);
            }

            /* Initialize Booking Service Layout Implementation */

            bookingGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // The booking section matches type "5".
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("5")) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerD(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    bookingGrid.addView(gridLayout, param);
                }
            }

            if (bookingGrid.getChildCount() == 0) {
                bookingCard.setVisibility(View.GONE);
            } else {
                bookingCard.setVisibility(View.VISIBLE);
            }

            /* Initialize Financial Service Layout Implementation */

            financialServicesGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // The financial section matches type "3" but leaves out the entry whose service id
                // is "30", even when that entry is enabled. Its tiles use
                // ServiceRouteClickListener rather than one of the open-listener classes.
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("3") && !serviceStatus.getService_id().equals(String.valueOf(30))) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceRouteClickListener(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    financialServicesGrid.addView(gridLayout, param);
                }
            }

            if (financialServicesGrid.getChildCount() == 0) {
                financialServicesCard.setVisibility(View.GONE);
            } else {
                financialServicesCard.setVisibility(View.VISIBLE);
            }

            /* Initialize Utilities Service Layout Implementation */

            utilitiesGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // The utilities section matches type "6".
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("6")) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerF(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    utilitiesGrid.addView(gridLayout, param);
                }
            }

            if (utilitiesGrid.getChildCount() == 0) {
                utilitiesCard.setVisibility(View.GONE);
            } else {
                utilitiesCard.setVisibility(View.VISIBLE);
            }

            /* Initialize Payment Service Layout Implementation */

            paymentGrid.removeAllViews();

            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // The payment section matches type "7".
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("7")) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView serviceIcon = (ImageView) gridLayout.findViewById(R.id.imageView);
                    TextView serviceName = (TextView) gridLayout.findViewById(R.id.textView);
                    RoundRectView tagView = (RoundRectView) gridLayout.findViewById(R.id.tagView);

                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.loadAppImage(this, serviceIcon, ApiUrls.SERVICE_IMAGE_URL + serviceStatus.getImage());
                    serviceName.setText(serviceStatus.getService_name());
                    gridLayout.setOnClickListener(new ServiceOpenClickListenerG(this, serviceStatus));
                    ViewUtils.applyClickEffect(gridLayout);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    paymentGrid.addView(gridLayout, param);
                }
            }

            if (paymentGrid.getChildCount() == 0) {
                paymentCard.setVisibility(View.GONE);
            } else {
                paymentCard.setVisibility(View.VISIBLE);
            }
            
        } catch (Exception e) {
            // The failure is only printed. The user sees whatever part of the grids was built
            // before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the onboarding screen started with request code 999, where only the
     * message is shown to the user, and of the location settings prompt started with 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 comes from the RESOLUTION_REQUIRED branch in startLocationUpdates. On
        // RESULT_OK the whole setup runs again with a new client and callback. A cancelled
        // resolution ends the chain with no message.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            startLocationUpdates();
        }

        // Request code 999 matches the startActivityForResult call in onCredentialsReceived.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                Boolean status = data.getBooleanExtra("status", false);
                int responseCode = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");

                AppUtils.showToast(this, message);
            }
        }
    }

    /**
     * Gets a single fresh location fix. It first checks the location settings, then registers a
     * callback that removes itself on the first result. It is reached from
     * requestLocationPermission, from onRequestPermissionsResult and from a successful settings
     * resolution.
     */
    public void startLocationUpdates() {
        // Unregistering the old callback before both fields are replaced stops an earlier callback
        // from delivering fixes that nothing would later remove.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removing updates on the first result is what makes each start yield only one
                // fix. The completion listener is tied to this activity's lifecycle.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AllServices1.this, new IgnoreResultListener());

                // A null location leaves the previous coordinates in place. If none were stored,
                // they stay 0.0 and onboarding waits for a later fix.
                if (location != null) {
                    // Example: stored 0.0/0.0 with a new fix of 77.2/28.6 gives firstFix true, so
                    // onboarding starts. A later fix only overwrites the coordinates, because
                    // onFlags itself calls proceedWithLocation when coordinates already exist.
                    // This keeps onboarding to one start per tap.
                    boolean firstFix = longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0;
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    if (firstFix) proceedWithLocation();
                } else {
					AppUtils.showToast(AllServices1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest request = DeviceChecks.newLocationRequest();
        request.setPriority(100);

        // The settings check runs on the same request object that is later passed to
        // requestLocationUpdates.
        Task<LocationSettingsResponse> task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, settingsClient);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Task listeners registered without an executor run on the main thread, so
                // Looper.myLooper() here delivers location results on the main looper.
                fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(@NonNull Exception exception) {
                // The code assumes the failure is an ApiException. Status codes other than the two
                // handled here produce no message and no retry.
                switch (((ApiException) exception).getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
						AppUtils.showToast(AllServices1.this, errorMessage);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // The outcome of the system dialog comes back in onActivityResult with
                            // request code 100.
                            resolvable.startResolutionForResult(AllServices1.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                            errorMessage = getResources().getString(R.string.unable_to_execute_request);
							AppUtils.showToast(AllServices1.this, errorMessage);
                        }
                        break;
                }
            }
        });
    }

    /**
     * With permission already granted, this goes straight to startLocationUpdates. Otherwise the
     * answer arrives in onRequestPermissionsResult under locationRequestCode.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // Both branches make the same request, and no rationale is shown before it.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(permission, locationRequestCode);
            } else{
                requestPermissions(permission, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and that button restarts
     * the permission request. Each denial therefore brings the dialog back.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        try {
            // If showing the dialog throws, the exception is printed and the location chain stops
            // there.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {
            // An empty grantResults array counts as a denial and leads to the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * The callback calls this only after storing a fix, and onFlags calls it only when a fix
     * already exists. The dialog branch catches the case where that fix is exactly 0.0, 0.0.
     */
    public void proceedWithLocation() {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else {
            // The onboarding request is sent with an empty parameter map. This activity is passed
            // twice, once as the context and once as the callback object.
            ResponseHandler handler = new ResponseHandler(this, this, ApiUrls.ONBOARDING_URL, new HashMap<>(), this, true,2);
            handler.start();
        }
    }

    @Override
    public void onCredentialsReceived(String pId, String pApiKey, String mCode) {
        // Opens the onboarding host with the received credentials, the current user's mobile, firm
        // and email, and the last stored coordinates. A null AppUtils.currentUser would throw
        // here.
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        // Coordinates are sent as Double.toString text, so a latitude of 28.6 becomes "28.6".
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result comes back in onActivityResult under 999, which shows its message as a toast.
        startActivityForResult(intent, 999);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops a pending fix from reaching a destroyed activity. The callback
        // would otherwise have removed itself only after its first result.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen, and the return value comes from the superclass.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onFlags(boolean dmtStatus, boolean aepsStatus, boolean matmStatus) {
        // Every branch that reaches the end assigns route. Branches that return early, whether for
        // the location chain or an unknown id, never call startActivity.
        Intent route;
        // For id 9, dmtStatus decides the screen. When it is false, the instructions screen is
        // opened with "DMTStatus" set to true.
        if (serviceId.equals(String.valueOf(9))) {
            if (dmtStatus) {
                route = new Intent(this, MoneyTransferRequest.class);
                route.putExtra("ServiceID", serviceId);
            } else {
                route = new Intent(this, MoneyTransferInstructions.class);
                route.putExtra("ServiceID", serviceId);
                route.putExtra("DMTStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(27))) {
            if (dmtStatus) {
                if (AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    route = new Intent(this, MoneyTransferRequest.class);
                    route.putExtra("ServiceID", serviceId);
                } else {
                    // The fix requested here arrives later through the callback. With a fix from
                    // an earlier request onboarding starts here; with none yet, the first fix starts it.
                    requestLocationPermission();
                    if (longitude.compareTo(0.0) != 0 || latitude.compareTo(0.0) != 0) proceedWithLocation();
                    return;
                }
            } else {
                route = new Intent(this, MoneyTransferInstructions.class);
                route.putExtra("ServiceID", serviceId);
                route.putExtra("DMTStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(16))) {
            if (aepsStatus) {
                route = new Intent(this, MoneyTransferRequest.class);
                route.putExtra("ServiceID", serviceId);
            } else {
                route = new Intent(this, MoneyTransferInstructions.class);
                route.putExtra("ServiceID", serviceId);
                route.putExtra("AEPSStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(29))) {
            if (aepsStatus) {
                if (AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    route = new Intent(this, MoneyTransferRequest.class);
                    route.putExtra("ServiceID", serviceId);
                } else {
                    requestLocationPermission();
                    if (longitude.compareTo(0.0) != 0 || latitude.compareTo(0.0) != 0) proceedWithLocation();
                    return;
                }
            } else {
                route = new Intent(this, MoneyTransferInstructions.class);
                route.putExtra("ServiceID", serviceId);
                route.putExtra("AEPSStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(28))) {
            if (matmStatus) {
                route = new Intent(this, MoneyTransferRequest.class);
                route.putExtra("ServiceID", serviceId);
            } else {
                route = new Intent(this, MoneyTransferInstructions.class);
                route.putExtra("ServiceID", serviceId);
                route.putExtra("MATMStatus", true);
            }
        } else {
            // Any other id, including the initial empty serviceId, does nothing.
            return;
        }
        startActivity(route);
    }
}
