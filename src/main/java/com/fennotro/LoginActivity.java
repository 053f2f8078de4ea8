/*
 * Runs the login screen. It validates the mobile number and password, requires a stored location
 * fix and a checked terms box, fetches the device IP, and then posts an encrypted login request.
 * Every request first sets currentState, and onResult uses that value to choose how to parse the
 * reply. Location is obtained in a fixed order: permission check, then location-settings check,
 * then a single update that removes itself and stores latitude and longitude. onActivityResult
 * handles the answer to the settings dialog and a registration result that is posted to the Google
 * registration endpoint. A successful login stores the session ids in AppUtils static fields and
 * continues either to an OTP screen or through FirebaseTokenLauncher.
 */
package com.fennotro;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.fennotro.data.FormFields;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FirebaseTokenLauncher;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseHolder;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import auth.parcel.TokenPair;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import fingerprint.FingerprintConfig;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ResponseListener, IpCallback {

    public Button loginButton;
    public EditText loginIdField, passwordField;
    public TextView forgotPasswordText, registerText;
    public LinearLayout faqLayout, contactLayout, emailLayout, demoLayout;
    public CheckBox termsCheckBox;
    public AppCompatButton googleSignInButton;

    /**
     * Both stay 0.0 until a location fix arrives. onLoginClick treats the exact pair (0.0, 0.0) as
     * no fix yet and shows the location dialog instead of logging in.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Set from the registration result in onActivityResult and read again when the STATE_REGISTER
     * reply succeeds, so it must keep its value between the request and the reply.
     */
    public String email = "";

    /**
     * Created in startLocationUpdates. removeLocationUpdates, both inside the callback and in
     * onDestroy, must receive this same callback instance to cancel the update.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Records which request the latest ApiRequestTask belongs to, and onResult branches on it. The
     * starting value 0 matches none of the states, so a reply that arrives before any request sets
     * it is ignored.
     */
    public Integer currentState = 0;
    /**
     * These are boxed Integers, but they are compared with compareTo or equals, which compare by
     * value, so object identity never matters.
     */
    public final Integer STATE_LOGIN = 1, STATE_SUPPORT = 2, STATE_PASSWORD_RECOVERY = 3,
            STATE_REGISTER = 4, STATE_LINK = 5, STATE_OTP = 6;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other request code are ignored there.
     */
    public final Integer LOCATION_PERMISSION_REQUEST = 101;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_login);

        loginIdField = findViewById(R.id.txtLoginID);
        passwordField = findViewById(R.id.txtPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        // Hidden as soon as the layout loads, yet it is still passed to ViewUtils.setupViews below
        // along with the other clickable views.
        googleSignInButton.setVisibility(View.GONE);

        String termsAndConditions;
        // Chooses the link phrase by app language code: "hi" and "mr" each get their own phrase,
        // and any other code falls back to English. The phrase is passed with its click handler to
        // AppUtils.setClickableLinks.
        if (AppUtils.getLanguageCode(this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        } else {
            termsAndConditions = "Terms and Conditions";
        }

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{
                new Pair<String, View.OnClickListener>(termsAndConditions, view -> {
                    // Opens the terms page in WebViewActivity, passing the screen title and
                    // AppConstants.TERMS_URL as the "Title" and "Url" extras.
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                    intent.putExtra("Url", AppConstants.TERMS_URL);
                    startActivity(intent);
                })
        });

        // ORs in the underline flag so that paint flags already set on the register text are kept.
        registerText.setPaintFlags(registerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        loginIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs after every edit, not only on submit. Whenever
                // FormFields.isValidMobile rejects the current text, the error is set and focus is
                // pulled back to this field.
                if (!FormFields.isValidMobile(loginIdField)) {
                    loginIdField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    loginIdField.requestFocus();
                }
            }
        });

        ViewUtils.setupViews(forgotPasswordText, registerText, loginButton, faqLayout,
                contactLayout, emailLayout, demoLayout, googleSignInButton);

        // Starts the location flow at creation so that a fix may already be stored by the time the
        // user taps login.
        requestLocationPermission();
    }

    @Override
    public final void onResult(String result, boolean isTaskComplete) {
        // A true flag returns at once, so only calls with isTaskComplete false are parsed.
        if (isTaskComplete) return;

        // Each branch keys off currentState, which is set just before the matching request is
        // sent.
        if (currentState.compareTo(STATE_LOGIN) == 0) {
            // The bare codes 03, 02, 04 and 05 are checked before any JSON parsing; any other text
            // must be a JSON object, or a generic error toast is shown.
            if (result.equals(ResponseHolder.resultCode03.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.account_deactive));
            } else if (result.equals(ResponseHolder.resultCode02.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.something_went_wrong));
            } else if (result.equals(ResponseHolder.resultCode04.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_password));
            } else if (result.equals(ResponseHolder.resultCode05.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.mobile_number_not_found));
            } else {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Only a status equal to resultCode01 continues. Any other status inside a
                    // valid JSON object does nothing and shows no toast.
                    if (jObject.getString("status").equals(ResponseHolder.resultCode01.toString())) {
                        // customer_id and token go into AppUtils static fields for later requests,
                        // before the code decides between an OTP step and direct login.
                        AppUtils.authToken = jObject.getString("customer_id");
                        AppUtils.sessionKey = jObject.getString("token");

                        // auth, otp_type and email are all optional. A missing auth means no OTP
                        // step, a missing otp_type defaults to "1", and a missing email becomes
                        // empty.
                        boolean authRequired = jObject.has("auth") && jObject.getString("auth").equals("1");
                        String otpType = jObject.has("otp_type") ? jObject.getString("otp_type") : "1";
                        String email = jObject.has("email") ? jObject.getString("email") : "";

                        if (authRequired) {
                            Intent intent;
                            // The email OTP screen is chosen only for otp_type "2" with a nonempty
                            // email. For example, otp_type "2" with no email still goes to
                            // VerifyLoginOTP.
                            if (otpType.equals("2") && !email.equals("")) {
                                intent = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                intent.putExtra("MobileNumber", loginIdField.getText().toString().trim());
                                intent.putExtra("Password", passwordField.getText().toString().trim());
                                intent.putExtra("Email", email);
                            } else {
                                intent = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                intent.putExtra("MobileNumber", loginIdField.getText().toString().trim());
                                intent.putExtra("Password", passwordField.getText().toString().trim());
                            }
                            startActivity(intent);
                            // finish removes this screen, so leaving the OTP screen does not
                            // return here.
                            finish();
                        } else {
                            // Credentials are saved only on this path, where no OTP step is
                            // needed.
                            AppUtils.saveLoginCredentials(this,
                                    loginIdField.getText().toString().trim(),
                                    passwordField.getText().toString().trim());
                            new FirebaseTokenLauncher(true, false)
                                    .fetchTokenAndNavigate(this, this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.something_went_wrong));
                }
            }
        } else if (currentState.compareTo(STATE_SUPPORT) == 0) {
            try {
                JSONObject jObject = new JSONObject(result);
                // getString throws JSONException for any missing key. The catch below only logs
                // it, so a partial reply leaves all three support views unchanged.
                String customerSupport = "" + jObject.getString("customer_support");
                String salesSupport = jObject.getString("sales_support");
                String whatsAppSupport = jObject.getString("whatsapp_support");
                String supportEmail = jObject.getString("support_email");
                String salesEmail = jObject.getString("sales_email");
                String address = jObject.getString("address");

                TextView customerCareText = findViewById(R.id.tvCustomerCare);
                TextView whatsappText = findViewById(R.id.tvWhatsAppSupport);
                TextView emailText = findViewById(R.id.tvEmail);

                // Only the first entry of a comma-separated list is shown; for example "111, 222"
                // displays "111".
                if (customerSupport.contains(",")) {
                    customerCareText.setText(customerSupport.split(",")[0].trim());
                } else {
                    customerCareText.setText(customerSupport);
                }
                whatsappText.setText(whatsAppSupport);
                emailText.setText(supportEmail);

                // The WhatsApp click listener is attached only after a fully parsed reply.
                whatsappText.setOnClickListener(new WhatsAppShareListener(this, whatsappText));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (currentState.equals(STATE_PASSWORD_RECOVERY)) {
            // The no-action code is checked before parsing, so it never reaches the JSON parser.
            if (result.equals(ResponseHolder.resultCodeNoAction.toString())) {
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equals("1")) {
                    String userId = object.getString("customer_id");
                    String token = object.getString("token");
                    String password = object.getString("password");

                    // Always fails; the failure is only logged below.
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentState.compareTo(STATE_REGISTER) == 0) {
            try {
                JSONObject jObject = new JSONObject(result);
                // On status "1", the reply's customer_id, token and password are handed to
                // finishGoogleLogin together with the email stored from the registration result.
                // Any other status shows the registration-failed toast.
                if (jObject.getString("status").equals("1")) {
                    String customerId = jObject.getString("customer_id");
                    String authToken = jObject.getString("token");
                    String password = jObject.getString("password");
                    finishGoogleLogin(customerId, authToken, email, password);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentState.compareTo(STATE_LINK) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                // Opens the link from the reply with ACTION_VIEW. A missing key, or no activity
                // able to handle the URI, is caught and only logged.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(object.getString("link")));
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentState.compareTo(STATE_OTP) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                // On status "1", the OTP from the reply is forwarded to VerifyMobileOTPNormal with
                // the typed number and password, flagged as a login OTP. Otherwise the server's
                // message is shown as a toast.
                if (object.getString("status").equals("1")) {
                    String otp = object.getString("otp");
                    Intent intent = new Intent(LoginActivity.this, VerifyMobileOTPNormal.class);
                    intent.putExtra("MobileNumber", loginIdField.getText().toString().trim());
                    intent.putExtra("OTP", otp);
                    intent.putExtra("Password", passwordField.getText().toString().trim());
                    intent.putExtra("isLoginOTP", true);
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.showToast(this, object.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void requestLocationPermission() {
        // Updates start directly only when fine location is already granted. Otherwise the answer
        // arrives in onRequestPermissionsResult, which either starts updates or shows the location
        // dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        } else {
            startLocationUpdates();
        }
    }

    public final void startLocationUpdates() {
        // Each call creates a new client and callback and overwrites both fields, so onDestroy
        // removes only the most recent callback.
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient locationProviderClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Takes the last location of the batch and removes the updates straight away, so
                // each start yields one fix. The listeners on the removal task do not touch the
                // stored coordinates.
                Location location = locationResult.getLastLocation();
                Task removeTask = locationClient.removeLocationUpdates(locationCallback);
                removeTask.addOnCompleteListener(LoginActivity.this, new IgnoreResultListener());
                removeTask.addOnSuccessListener(LoginActivity.this, new FingerprintConfig())
                        .addOnFailureListener(LoginActivity.this, new IgnoreResultListener());
                // A null location keeps the previous coordinates; if those are still 0.0 and 0.0,
                // login keeps showing the location dialog.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest request = DeviceChecks.newLocationRequest();
        // 100 is the Play services PRIORITY_HIGH_ACCURACY value.
        request.setPriority(100);
        Task settingsRequest = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, locationProviderClient);
        // Updates are requested only after the settings check succeeds. Looper.myLooper() delivers
        // the callback on the calling thread, which here is the main thread.
        settingsRequest.addOnSuccessListener(this, response -> {
            locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
        });
        settingsRequest.addOnFailureListener(this, e -> {
            // The failure is cast to ApiException to read its status code. RESOLUTION_REQUIRED
            // opens the system dialog, whose answer returns to onActivityResult under request code
            // 100. SETTINGS_CHANGE_UNAVAILABLE only shows a toast, and any other code is ignored.
            switch (((ApiException) e).getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(LoginActivity.this, 100);
                    } catch (IntentSender.SendIntentException sie) {
                        AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.gps_not_enabled));
                    break;
            }
        });
    }

    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled and has only a positive button, so leaving it always
        // restarts the permission flow.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, (dialog, i) -> {
            requestLocationPermission();
        });
        Dialog dialog = builder.create();
        // An exception thrown by show is logged and otherwise ignored, and the screen continues
        // without the dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Registration result: on RESULT_OK with data, the name, email, mobile and customer
            // type are each encrypted into the request. The address group is added only when all
            // seven address extras are present.
            case 6487:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String fullName = data.getStringExtra("Name");
                    email = data.getStringExtra("Email");
                    String mobileNumber = data.getStringExtra("Mobile");
                    String customerType = data.getStringExtra("CustomerType");

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("first_name", AppUtils.encrypt(fullName));
                    postData.put("email", AppUtils.encrypt(email));
                    postData.put("mobile", AppUtils.encrypt(mobileNumber));
                    postData.put("customer_type", AppUtils.encrypt(customerType));

                    // If even one of the seven keys is missing, none of them is sent. Inside the
                    // group, date_of_birth is optional.
                    if (data.hasExtra("address") && data.hasExtra("village") &&
                            data.hasExtra("pincode") && data.hasExtra("taluka") &&
                            data.hasExtra("district") && data.hasExtra("state") &&
                            data.hasExtra("business_name")) {
                        postData.put("address", AppUtils.encrypt(data.getStringExtra("address")));
                        postData.put("village", AppUtils.encrypt(data.getStringExtra("village")));
                        postData.put("pincode", AppUtils.encrypt(data.getStringExtra("pincode")));
                        postData.put("taluka", AppUtils.encrypt(data.getStringExtra("taluka")));
                        postData.put("district", AppUtils.encrypt(data.getStringExtra("district")));
                        postData.put("state", AppUtils.encrypt(data.getStringExtra("state")));
                        postData.put("business_name", AppUtils.encrypt(data.getStringExtra("business_name")));

                        if (data.hasExtra("date_of_birth")) {
                            postData.put("date_of_birth", AppUtils.encrypt(data.getStringExtra("date_of_birth")));
                        }
                    }

                    // Set before send so the reply is routed to the STATE_REGISTER branch of
                    // onResult.
                    currentState = STATE_REGISTER;
                    ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GOOGLE_REGISTER, postData, this, true);
                    task.send();
                }
                break;
            case 100:
                // Answer to the location-settings resolution started in startLocationUpdates. OK
                // retries the updates, cancel shows the blocking location dialog, and any other
                // result code does nothing.
                switch (resultCode) {
                    case RESULT_OK:
                        startLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        showLocationDialog();
                        break;
                }
                break;
            case 1:
                GoogleSignInResult signInResult;
                // Builds a GoogleSignInResult from the returned extras. An account means success;
                // otherwise the returned status is used, or RESULT_INTERNAL_ERROR when that status
                // or the whole intent is missing.
                if (data == null) {
                    signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
                } else {
                    Status status;
                    Status resultStatus = (Status) data.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");

                    if (account != null) {
                        signInResult = new GoogleSignInResult(account, Status.RESULT_SUCCESS);
                    } else {
                        if (resultStatus != null) {
                            status = resultStatus;
                        } else {
                            status = Status.RESULT_INTERNAL_ERROR;
                        }
                        signInResult = new GoogleSignInResult(null, status);
                    }
                }

                Status status2 = signInResult.getStatus();
                Task<GoogleSignInAccount> task;
                // Wrapped as a completed Task so that getResult(ApiException.class) either yields
                // the account or throws an ApiException built from the failure status, which is
                // caught below.
                if (status2.isSuccess() && signInResult.getSignInAccount() != null) {
                    task = Tasks.forResult(signInResult.getSignInAccount());
                } else {
                    task = Tasks.forException(ApiExceptionUtil.fromStatus(status2));
                }
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String idToken = account.getIdToken();
                    TokenPair tp = new TokenPair(idToken, null);
                    // Always fails here; the credential is never used.
                    throw new NullPointerException();
                } catch (ApiException error) {
                    error.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back does not close the screen directly; it first asks for confirmation in a
        // ConfirmDialog that cannot be cancelled.
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        DialogButton yesButton = new DialogButton(yes, R.drawable.ic_baseline_exit_to_app_24,
                host -> {
                    // Yes dismisses the dialog, brings up the home screen, finishes this activity
                    // and then ends the process with System.exit(0).
                    host.dismiss();
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    System.exit(0);
                });
        DialogButton noButton = new DialogButton(no, R.drawable.ic_baseline_close_24,
                new DismissDialogListener());
        new ConfirmDialog(this, title, message, false, yesButton, noButton).show();
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(this, VerifyMobile.class));
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, CustomerMobileVerification.class));
    }

    public void onLoginClick(View view) {
        String loginId = FormFields.trimmedText(loginIdField);
        String password = FormFields.trimmedText(passwordField);

        // Checks run in a fixed order and stop at the first failure: location fix, empty number,
        // length of exactly 10, AppUtils.isValidMobile, empty password, password shorter than 8,
        // then the terms box. For example, "98765" fails the length check, and a valid number with
        // the password "abc123" (6 characters) fails the password check.
        boolean flag = false;
        // Exact 0.0 for both coordinates means no fix has been stored; in that case the form is
        // not validated at all.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else {
            if (loginId.equals("")) {
                loginIdField.setError(getString(R.string.please_enter_mobile_number));
                loginIdField.requestFocus();
            } else if (loginId.length() == 10) {
                if (!AppUtils.isValidMobile(loginId)) {
                    loginIdField.setError(getString(R.string.please_enter_valid_mobile_number));
                    loginIdField.requestFocus();
                } else if (password.equals("")) {
                    passwordField.setError(getString(R.string.enter_password));
                    passwordField.requestFocus();
                } else if (password.length() < 8) {
                    passwordField.setError(getResources().getString(R.string.please_enter_valid_password));
                    passwordField.requestFocus();
                } else if (termsCheckBox.isChecked()) {
                    flag = true;
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
                }
            } else {
                loginIdField.setError(getString(R.string.please_enter_valid_mobile_number));
                loginIdField.requestFocus();
            }
        }

        if (flag) {
            // Only a fully valid form gets here. The login request itself is sent from
            // onIpReceived once the IP is known.
            new IpAddressFetcher(this, this, this)
                    .fetchIpAddress();
        }
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(this, FAQ.class));
    }

    public void onHelpClick(View view) {
        startActivity(new Intent(this, Support.class));
    }

    public void onContactClick(View view) {
        startActivity(new Intent(this, Support.class));
    }

    public void onEmailClick(View view) {
        Intent intent = new Intent(this, Support.class);
        // The extra marks the email entry point for Support; the help and contact handlers open
        // Support without it.
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onDemoClick(View view) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults array counts as a denial and shows the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Both fields stay null when updates were never started, for example when permission was
        // never granted, so the removal is skipped.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onIpReceived(String ipAddress) {
        HashMap<String, String> postData = new HashMap<>();
        // Every value is encrypted with AppUtils.encrypt before it goes into the map. The
        // coordinates are the last stored fix, written in Double.toString form such as "18.52".
        FormFields.putEncryptedText(loginIdField, postData, "mobile_number");
        postData.put("password", AppUtils.encrypt(
                passwordField.getText().toString().trim()));
        postData.put("ip", AppUtils.encrypt(ipAddress));
        postData.put("latitude", AppUtils.encrypt(latitude.toString()));
        postData.put("longitude", AppUtils.encrypt(longitude.toString()));
        postData.put("device_name", AppUtils.encrypt(Build.MODEL));

        // Must be STATE_LOGIN before send so the reply is parsed by the login branch of onResult.
        currentState = STATE_LOGIN;
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.LOGIN, postData, this, true);
        task.send();
    }

    public void onGoogleSignInClick(View view) {
        // Always fails; the Google sign-in button is hidden in onCreate.
        throw new NullPointerException();
    }

    public final void finishGoogleLogin(String customerId, String token, String emailId, String password) {
        // Sets the same static session fields as the password login. It also records in
        // google_login_pref that this account signed in through Google, with its email and
        // password encrypted.
        AppUtils.authToken = customerId;
        AppUtils.sessionKey = token;
        AppUtils.showToast(this, getResources().getString(R.string.login_successful));
        SharedPreferences pref = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encrypt(emailId));
        editor.putString("pass", AppUtils.encrypt(password));
        // commit writes synchronously, so the preferences are stored before FirebaseTokenLauncher
        // moves on to the next screen.
        editor.commit();
        new FirebaseTokenLauncher(true, false).fetchTokenAndNavigate(this, this);
    }
}
