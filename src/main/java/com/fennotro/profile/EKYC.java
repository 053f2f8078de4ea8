/*
 * Runs the eKYC screen: it gets a single location fix, fills the identity fields from the current
 * user's profile, then sends an OTP request and verifies the OTP the user enters. Location goes
 * through a permission request, a settings check and a self-cancelling location callback, and the
 * result lands in the latitude and longitude fields that the send-OTP request later reads. Both
 * server calls first fetch the public IP with a Volley GET and only then post encrypted parameters
 * through ApiRequestTask. The shared pendingRequest field records which call is in flight so that
 * onResult knows how to read the reply. The send-OTP call must succeed before verification,
 * because it supplies the reference id and hash that the verify call sends back.
 */
package com.fennotro.profile;

import app.results.ResponseHandler;
import com.fennotro.data.IgnoreResultListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import dialog.ActionHost;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class EKYC extends AppCompatActivity implements BooleanCallback, ResponseListener {

    /**
     * Value of pendingRequest before any server call is made; onResult matches neither branch for
     * it, so any response that arrives in this state is ignored.
     */
    public static final int DEFAULT_STATE = 0;
    public FusedLocationProviderClient gpsClient;
    public LocationCallback gpsLocationCallback;
    public TextInputEditText aadharInput, panInput, emailInput, mobileInput;
    public Button verifyButton, verifyOtpButton;
    public LinearLayout otpLayout;
    public OtpView otpView;
    public TextView verifiedTextView;

    /**
     * Set just before each ApiRequestTask is sent and read in onResult to choose how to parse the
     * reply; compareTo compares Integer values rather than object identity.
     */
    public Integer pendingRequest = DEFAULT_STATE;
    public final Integer sendOtpRequest = 1;
    public final Integer verifyOtpRequest = 2;

    /**
     * Both are filled from the data object of a successful send-OTP reply and are sent back
     * unchanged in the verify-OTP request.
     */
    public String otpReferenceId = "";
    public String hash = "";

    /**
     * Stay at 0.0 until the first location fix arrives; onVerifyClick formats whatever values are
     * present when the user taps Verify.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;

    /**
     * Makes the action-bar up arrow act the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the startResolutionForResult call in startLocationUpdates; any
        // other request code or result code is ignored.
        switch (requestCode) {
            // result of the location settings resolution
            case 1:
                switch (resultCode) {
                    // Once the user turns location on, the settings check is run again and should
                    // now pass; a refusal brings back the blocking dialog.
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        showLocationSettingsDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 12 matches requestLocationPermission; an empty grantResults array, which arrives
        // when the request is interrupted, is handled as a denial.
        switch (requestCode) {
            // location permission request
            case 12:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startLocationUpdates();
                } else {
                    showLocationSettingsDialog();
                }
                break;
        }
    }

    /**
     * If the fine-location permission is missing, it is requested with code 12 and the answer
     * comes back in onRequestPermissionsResult; if it is already granted, updates start at once.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(EKYC.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Each call creates a new client and callback and stores them in the fields, then checks the
     * location settings; updates are only requested after that check succeeds.
     */
    public void startLocationUpdates() {
        gpsClient = new FusedLocationProviderClient(EKYC.this);
        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(100);

        SettingsClient settingsClient = new SettingsClient(EKYC.this);
        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        // Removes itself on the first result, so at most one fix is taken per call to
        // startLocationUpdates.
        gpsLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult location) {
                Location gpsLocation = location.getLastLocation();

                Task removeTask = gpsClient.removeLocationUpdates(gpsLocationCallback);
                // The outcome of unsubscribing is not acted on; these listeners only absorb it.
                removeTask.addOnCompleteListener(EKYC.this, new IgnoreResultListener());
                removeTask.addOnSuccessListener(EKYC.this, new IgnoreResultListener()).addOnFailureListener(EKYC.this, new IgnoreResultListener());

                // A null last location leaves the previous coordinates in place (0.0 on the first
                // attempt) and only tells the user.
                if (gpsLocation != null) {
                    longitude = gpsLocation.getLongitude();
                    latitude = gpsLocation.getLatitude();
                } else {
                    AppUtils.showToast(EKYC.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        task.addOnSuccessListener(EKYC.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                // Results are delivered on the looper of the thread running this success listener.
                gpsClient.requestLocationUpdates(locationRequest, gpsLocationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(EKYC.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // A resolvable settings problem opens the system dialog, whose answer returns to
                // onActivityResult with code 1; an unavailable settings change only shows a
                // message; other status codes do nothing.
                switch (((ApiException) exception).getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable =  (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(EKYC.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            AppUtils.showToast(EKYC.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(EKYC.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled and its only button restarts the permission flow, so the user
     * keeps seeing it until location is available. Any exception from show is printed rather than
     * thrown.
     */
    public void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYC.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies flagged as errors are ignored. A status of "1" counts as success, and every other
     * status only shows the server message. Missing keys or malformed JSON are printed and leave
     * the screen as it was.
     */
    @Override
    public void onResult(String response, boolean isError) {
        if (!isError) {
            if (pendingRequest.compareTo(sendOtpRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("1")){
                        AppUtils.showToast(EKYC.this, message);

                        // Stores the values the verify call needs, then swaps the Verify button
                        // for the OTP entry area.
                        JSONObject dataObject = object.getJSONObject("data");
                        otpReferenceId = dataObject.getString("otpReferenceID");
                        hash = dataObject.getString("hash");

                        verifyButton.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showToast(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequest.compareTo(verifyOtpRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("1")){
                        AppUtils.showToast(EKYC.this, message);
                        // A successful verification closes the screen.
                        finish();
                    } else {
                        AppUtils.showToast(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a true value has any effect. If any of Aadhaar, PAN, email or mobile is empty in the
     * profile, a dialog sends the user to the profile editor, and both of its buttons close this
     * screen. Otherwise the fields are pre-filled.
     */
    @Override
    public void onToggle(Boolean isChecked) {
        if (isChecked) {
            if (AppUtils.currentUser.getAdhar_no().equals("") || AppUtils.currentUser.getPan_no().equals("") || AppUtils.currentUser.getEmail().equals("") || AppUtils.currentUser.getMobile().equals("")) {
                String title = getResources().getString(R.string.update_profile);
                String positiveText = getResources().getString(R.string.update_profile);
                DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, new ActionHost.DialogButtonListener() {
                    @Override
                    public void onClick(ActionHost dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(EKYC.this, ProfileNew.class));
                        finish();
                    }
                });
                String negativeText = getResources().getString(R.string.cancel);
                DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, new ActionHost.DialogButtonListener() {
                    @Override
                    public void onClick(ActionHost dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });

                new ConfirmDialog(EKYC.this, title, "Please update for profile first before proceeding with eKYC verification.", false, positiveButton, negativeButton).show();
            } else {
                aadharInput.setText(AppUtils.currentUser.getAdhar_no());
                panInput.setText(AppUtils.currentUser.getPan_no());
                emailInput.setText(AppUtils.currentUser.getEmail());
                mobileInput.setText(AppUtils.currentUser.getMobile());

                // When the eKYC status string equals TYPE_TWO, the Verify button is hidden and the
                // verified label is shown instead.
                if (AppUtils.currentUser.getEkyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                    verifyButton.setVisibility(View.GONE);
                    verifiedTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds the views and hides the OTP area and verified label until the profile state is known.
     * It then passes this activity to ResponseHandler as its callbacks and starts the location
     * flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);

        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aadharInput = (TextInputEditText) findViewById(R.id.txtAadharNumber);
        panInput = (TextInputEditText) findViewById(R.id.txtPANNumber);
        emailInput = (TextInputEditText) findViewById(R.id.txtEmailID);
        mobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        otpLayout = (LinearLayout) findViewById(R.id.otp_layout);
        otpView = (OtpView) findViewById(R.id.otp_view);
        verifyOtpButton = (Button) findViewById(R.id.btnVerifyOTP);
        verifiedTextView = (TextView) findViewById(R.id.tveKYCVerified);

        otpLayout.setVisibility(View.GONE);
        verifiedTextView.setVisibility(View.GONE);
        ViewUtils.setupButtons(verifyButton, verifyOtpButton);

        new ResponseHandler(EKYC.this, EKYC.this, EKYC.this, Boolean.TRUE, 3).requestData();

        requestLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes in case the screen closes before a fix arrives; the callback only removes
        // itself after its first result.
        if (gpsClient != null && gpsLocationCallback != null) {
            gpsClient.removeLocationUpdates(gpsLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Step one of the OTP request: get the public IP with a GET. Only after that succeeds does it
     * post the encrypted form values, coordinates and IP to the send-OTP endpoint.
     */
    public void onVerifyClick(View view) {
        com.android.volley.RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
        // the public IP address is sent along with the request
        String url = com.fennotro.data.ServerSettings.ipLookupUrl();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String ipAddress = (String) response;

                // Coordinates always carry exactly four decimals, e.g. 18.5204303 becomes
                // "18.5204" and 0.0 becomes "0.0000". The decimal separator is always a period.
                DecimalFormat decimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                decimal.setMinimumFractionDigits(4);
                decimal.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();
                // Each form field goes through FormFields.putEncryptedText under the key that the
                // endpoint expects.
                FormFields.putEncryptedText(mobileInput, params, "mobile");
                FormFields.putEncryptedText(panInput, params, "pan");
                FormFields.putEncryptedText(emailInput, params, "email");
                FormFields.putEncryptedText(aadharInput, params, "aadhaar");
                params.put("latitude", AppUtils.encrypt(decimal.format(latitude)));
                params.put("longitude", AppUtils.encrypt(decimal.format(longitude)));
                params.put("ip", AppUtils.encrypt(ipAddress.trim()));

                // Must be set before sending so that the reply is parsed as a send-OTP response.
                pendingRequest = sendOtpRequest;

                new ApiRequestTask(EKYC.this, EKYC.this, ApiUrls.EKYC_SEND_OTP, params, EKYC.this, true).send();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the IP lookup fails, no OTP request is sent; the lookup URL and the error are
                // logged to Crashlytics.
                AppUtils.showToast(EKYC.this, "Error fetching IP Address.");
                FirebaseCrashlytics.getInstance().log(url);
                FirebaseCrashlytics.getInstance().log("IP Address Error");
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        // Volley retry policy: a 60-second timeout, zero retries and a backoff multiplier of 1.0,
        // so a slow lookup fails once and is not repeated.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Requires an OTP length of exactly 6 from FormFields.trimmedLength; for example, a
     * 5-character entry only shows the invalid-OTP message. It then does the same IP lookup before
     * posting to the verify endpoint.
     */
    public void onVerifyOTPClick(View view) {
        if (FormFields.trimmedLength(otpView) == 6) {
            com.android.volley.RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            String url = com.fennotro.data.ServerSettings.ipLookupUrl();
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String ipAddress = (String) response;

                    HashMap<String, String> params = new HashMap<>();
                    // The reference id and hash saved from the send-OTP reply are encrypted and
                    // sent back together with the trimmed OTP.
                    params.put("otpReferenceID", AppUtils.encrypt(otpReferenceId));
                    params.put("hash", AppUtils.encrypt(hash));
                    params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
                    params.put("ip", AppUtils.encrypt(ipAddress.trim()));

                    // Makes onResult treat the next reply as a verification result.
                    pendingRequest = verifyOtpRequest;

                    new ApiRequestTask(EKYC.this, EKYC.this, ApiUrls.EKYC_VERIFY_OTP, params, EKYC.this, true).send();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(EKYC.this, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log(url);
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(stringRequest);
        } else {
            AppUtils.showToast(EKYC.this, getResources().getString(R.string.please_enter_valid_otp));
        }
    }
}
