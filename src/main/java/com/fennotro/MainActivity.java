/*
 * Launch screen that walks a chain of checks, each step either stopping with a dialog or calling
 * the next. Replies from ApiRequestTask come back through onResult, and loginStep tells it which
 * request they answer. The IP reply arrives in onIpReceived, which sends the password login. Login
 * state is kept in SharedPreferences files read here and written by saveGoogleLogin. Returns from
 * settings or other screens come back through onActivityResult and restart the chain.
 */
package com.fennotro;

import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import dialog.ActionHost;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FirebaseTokenLauncher;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.DeviceChecks;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Launch screen. It checks connectivity, then the remote "turn_app_off" flag, then tries a stored
 * Google login, then a stored password login, and otherwise routes to the start or login screen.
 * It receives API replies through ResponseListener and the device IP through IpCallback.
 */
public class MainActivity extends AppCompatActivity implements ResponseListener, IpCallback {

    /**
     * Plain-text email of the stored Google login, kept so that saveGoogleLogin can store it again
     * after the reply.
     */
    public String googleEmail = "";

    /**
     * Passed on to FirebaseTokenLauncher, so the next screen knows whether a notification launched
     * the app.
     */
    public Boolean fromNotification = false;

    /**
     * Which request is in flight: 0 before any request, then stepPassword or stepGoogle; onResult
     * ignores a reply while it is 0.
     */
    public Integer loginStep = 0;
    public final Integer
            stepPassword = 1,
            stepGoogle = 2;

    /**
     * Queues one background fetch of remote config that waits for a network connection; it may be
     * called on every launch.
     */
    public static void scheduleRemoteConfigWork(Context context) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class);
        workRequestBuilder.setConstraints(constraints);

        WorkManager workManager = WorkManager.getInstance(context);
        // The unique name is the worker's class name, and KEEP leaves an already queued or running
        // request in place, so repeated launches add no duplicates.
        workManager.enqueueUniqueWork(RemoteConfigFetcherWorker.class.getName(),
                ExistingWorkPolicy.KEEP, // runs only if not already scheduled
                Collections.singletonList(workRequestBuilder.build())
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new process starts in the device's language: the language saved by ChooseLanguage or
        // SelectLanguage is set again here, before any screen of the app is shown.
        if (getSharedPreferences("language_pref", MODE_PRIVATE).contains("language_code")) {
            // The locale is set before setContentView so the layout inflates with the saved
            // language's strings.
            AppUtils.setLocale(this, AppUtils.getLanguageCode(this));
        }
        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.tvVersion)).setText("Version v1.1");

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Every install joins the "all" topic on each launch.
        AppUtils.subscribeToTopic("all");

        Intent intent = getIntent();
        // Without the extra, fromNotification stays false.
        if (intent.hasExtra("IsNotification")) {
            fromNotification = intent.getBooleanExtra("IsNotification", false);
        }
        ((TextView) findViewById(R.id.textView)).setVisibility(View.GONE);

        checkInternetAndStart();
    }

    public final void checkInternetAndStart() {
        // When connected, go straight on to the remote flag check; otherwise show a dialog whose
        // buttons both lead back here.
        if (DeviceChecks.isNetworkConnected(this))
            checkAppStatus();
        else {
            String title = getResources().getString(R.string.no_internet);
            String message = getResources().getString(R.string.no_internet_msg);

            // Create the Retry button
            String withttext = getResources().getString(R.string.retry);
            ActionHost.DialogButtonListener withlacl = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(@NonNull ActionHost host) {
                    // Dismiss before re-checking, because a failed check opens a new dialog on
                    // top.
                    host.dismiss();
                    checkInternetAndStart();
                }
            };
            DialogButton withbtn;
            withbtn = new DialogButton(
                    withttext,
                    R.drawable.ic_baseline_replay_24,
                    withlacl
            );

            String withtext = getResources().getString(R.string.go_to_settings);
            ActionHost.DialogButtonListener withlcl = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(@NonNull ActionHost host) {
                    // On Q and later the panel opens over the still-visible dialog, so the user
                    // taps Retry afterwards. On older versions the dialog closes and request code
                    // 101 makes onActivityResult re-run the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // A sweet shortcut on API 29+
                        startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                    } else {
                        host.dismiss();
                        startActivityForResult(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.ACTION_WIRELESS_SETTINGS : Settings.ACTION_SETTINGS), 101);
                    }
                }
            };
            DialogButton withbtn2 = new DialogButton(
                    withtext,
                    R.drawable.ic_baseline_settings_24,
                    withlcl
            );

            new ConfirmDialog(this, title, message, false, withbtn, withbtn2).show();
        }
    }

    public final void checkAppStatus() {
        try {
            com.google.firebase.FirebaseApp.initializeApp(this);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // An interval of 0 lets every fetch go to the server instead of using cached values.
            configSettingsBuilder.setMinimumFetchIntervalInSeconds(0L);
            FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
            remoteConfig.setConfigSettingsAsync(configSettings);

            // The fetch is started but not awaited, so the flag read below comes from config
            // already active in the app.
            remoteConfig.fetch();
            scheduleRemoteConfigWork(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays false if the read throws, so a config error lets the app continue.
        Boolean systemOff = false;
        try {
            systemOff = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (systemOff) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.system_down_view, null);
            builder.setView(dialogView);
            // Not cancelable and with no buttons, so the launch chain stops here while the flag is
            // on.
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            loginWithGoogle();
    }

    public final void loginWithGoogle() {
        SharedPreferences googlePreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        // All three conditions are needed: both keys present and the flag true.
        if (googlePreferences.contains("is_google_login") && googlePreferences.contains("email") && Boolean.valueOf(googlePreferences.getBoolean("is_google_login", false))) {
            // The email is stored encrypted; the decrypted copy goes to googleEmail, and it is
            // encrypted again for the request.
            googleEmail = AppUtils.decrypt(googlePreferences.getString("email", ""));

            HashMap<String, String> params = new HashMap<>();
            params.put("email", AppUtils.encrypt(googleEmail));

            // Set before sending, so the reply is routed to the Google branch of onResult.
            loginStep = stepGoogle;
            new ApiRequestTask(this, this, ApiUrls.GOOGLE_LOGIN, params, this, true).send();
        } else
            autoLoginOrStart();
    }

    public final void autoLoginOrStart() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        // Stored credentials lead to an IP lookup, and the login request is sent from
        // onIpReceived.
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password"))
            new IpAddressFetcher(this, this, this).fetchIpAddress();
        else {
            Intent i;
            SharedPreferences sp = getSharedPreferences("app_open_pref", MODE_PRIVATE);
            // A missing flag counts as a first open: a missing key or true opens StartActivity,
            // and only an explicit false opens LoginActivity.
            if (sp.contains("is_first_app_open")) {
                Boolean is_first_open = sp.getBoolean("is_first_app_open", true);
                if (is_first_open)
                    i = new Intent(MainActivity.this, StartActivity.class);
                else
                    i = new Intent(MainActivity.this, LoginActivity.class);
            } else
                i = new Intent(MainActivity.this, StartActivity.class);
            startActivity(i);
            // finish() removes this screen, so Back does not return to the launch screen.
            finish();
        }
    }

    @Override
    public final void onResult(String result, boolean status) {
        // Every branch runs only on a false status. Known result codes are treated as errors, and
        // any other text is parsed as the JSON login reply.
        if (!status) {
            if (loginStep.compareTo(stepPassword) == 0) {
                // Each known error code shows a toast and then falls through to openLoginAndFinish
                // below.
                if (result.equals(ResultCodes.resultCode03.toString()))
                    AppUtils.showToast(this, getResources().getString(R.string.account_deactive));
                else if (result.equals(ResultCodes.resultCode02.toString()))
                    AppUtils.showToast(this, getResources().getString(R.string.something_went_wrong));
                else if (result.equals(ResultCodes.resultCode04.toString()))
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_password));
                else if (result.equals(ResultCodes.resultCode05.toString()))
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
                else {
                    // This branch returns without opening LoginActivity only when the JSON parses
                    // and its status matches.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals(ResultCodes.resultCode01.toString())) {
                            // customer_id goes into authToken and token into sessionKey; the
                            // Google path in saveGoogleLogin assigns them the same way.
                            AppUtils.authToken = jsonObject.getString("customer_id");
                            AppUtils.sessionKey = jsonObject.getString("token");

                            String fireBaseToken = "";
                            // firebase_token is optional; without it an empty string is passed on.
                            if (jsonObject.has("firebase_token")) fireBaseToken = jsonObject.getString("firebase_token");
                            new FirebaseTokenLauncher(false, fromNotification, fireBaseToken).fetchTokenAndNavigate(this, this);
                            // Returning skips openLoginAndFinish, which every other password
                            // outcome reaches, including a JSON parse failure.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openLoginAndFinish();
            } else if (loginStep.compareTo(stepGoogle) == 0) {
                // resultCode11 from the Google login falls back to the stored password login or
                // the start screens.
                if (result.equals(ResultCodes.resultCode11.toString())) {
                    autoLoginOrStart();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Here the status is compared with the literal "1", not with a ResultCodes
                        // value.
                        if (jsonObject.getString("status").equals("1")) {
                            String customerId = jsonObject.getString("customer_id"), token = jsonObject.getString("token"), password = jsonObject.getString("password");

                            String fireBaseToken = "";
                            if (jsonObject.has("firebase_token")) fireBaseToken = jsonObject.getString("firebase_token");
                            saveGoogleLogin(customerId, token, googleEmail, password, fireBaseToken);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    autoLoginOrStart();
                }
            }
        }
    }

    public final void openLoginAndFinish() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Saves the session in AppUtils and the Google login in preferences, then hands over to
     * FirebaseTokenLauncher for navigation.
     */
    public final void saveGoogleLogin(String customerId, String token, String email, String password, String firebaseToken) {
        AppUtils.authToken = customerId;
        AppUtils.sessionKey = token;

        SharedPreferences googlePreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = googlePreferences.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encrypt(email));
        editor.putString("pass", AppUtils.encrypt(password));
        // commit() writes synchronously, so the preferences are on disk before navigation starts.
        editor.commit();

        new FirebaseTokenLauncher(false, fromNotification, firebaseToken).fetchTokenAndNavigate(this, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 retries the Google login only with RESULT_OK. Request 101 comes from the
        // settings screen and re-checks the connection whatever the result.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK)
                loginWithGoogle();
        } else if (requestCode == 101) {
            checkInternetAndStart();
        }
    }

    @Override
    public final void onIpReceived(String ip) {
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        String mobileNumber = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // The stored values are decrypted and then encrypted again for the request.
        String username = AppUtils.decrypt(mobileNumber);
        String viewPassword = AppUtils.decrypt(password);

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(username));
        params.put("password", AppUtils.encrypt(viewPassword));
        params.put("ip", AppUtils.encrypt(ip));
        // Latitude and longitude are sent as encrypted empty strings.
        params.put("latitude", AppUtils.encrypt(""));
        params.put("longitude", AppUtils.encrypt(""));
        params.put("device_name", AppUtils.encrypt(Build.MODEL));

        // Set before sending, so onResult handles the reply in the password branch.
        loginStep = stepPassword;
        new ApiRequestTask(this, this, ApiUrls.LOGIN, params, this, false).send();
    }
}
