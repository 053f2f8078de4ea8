package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;
import java.util.concurrent.Executor;

import dialogmodel.DialogButton;
import androidx.core.content.ContextCompat;
import dialog.ActionHost;
import dialog.ConfirmDialog;
import org.json.JSONObject;
import androidx.core.os.ExecutorCompat;
import otp.OtpCompletionListener;

/**
 * Gate for both app entry (isLogin) and confirming a service payment (isRecharge with
 * ServiceType). Both the PIN and fingerprint paths store the returned token in AppUtils.sessionKey
 * before proceedAfterAuth routes onward.
 */
public class EnterPIN extends AppCompatActivity implements ResultCallback, ResponseListener {

    public InAppKeyboard keyboard;
    public OtpView pinView;
    public TextView forgotPinView, continueToLoginView, fingerprintLoginView;

    public BiometricPrompt biometricPrompt;
    /**
     * Both default to false; with neither extra, a successful check just finishes the screen
     * without a result.
     */
    public Boolean isLogin = false, isRecharge = false;
    /**
     * The empty default matches no service type, so proceedAfterAuth would keep the screen open.
     */
    public String serviceType = "";
    /**
     * Set just before each request so the shared onResult knows which reply it is parsing. While
     * it is still 0, neither branch there runs.
     */
    public Integer requestType = 0;
    /**
     * These are boxed Integers, so onResult compares them with compareTo rather than ==.
     */
    public final Integer pinRequestType = 1, fingerprintRequestType = 2;
    public static final int initialIndex = 0;

    /**
     * Displays the PIN entry screen and initializes all UI components.
     *
     * <p>This method sets up the OTP PIN input view, custom keyboard, and action buttons.
     * It restores fingerprint login preference, reads navigation extras
     * (isLogin / isRecharge + ServiceType) and registers touch and completion listeners.
     * </p>
     *
     * @param savedInstanceState previously saved state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);

        pinView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        forgotPinView = findViewById(R.id.tvForgotPIN);
        continueToLoginView = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginView = findViewById(R.id.tvLoginUsingFingerprint);

        pinView.setOnTouchListener(new TouchConsumer());

        // Connect custom InAppKeyboard to OTP PIN view
        InputConnection ic = FormFields.openInputConnection(pinView);
        keyboard.setInputConnection(ic);

        // Submit PIN through the custom keyboard's submit action
        keyboard.setSubmitListener(EnterPIN.this);

        // Restore fingerprint preference from SharedPreferences
        SharedPreferences fingerprintPref = getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        // A missing key counts as enabled; only a stored false skips the fingerprint option, and
        // nothing else here shows it. The prompt starts here before the extras below are read, but
        // its result needs user action, so isLogin and serviceType are set by then.
        if (!fingerprintPref.contains("login_using_fingerprint") || Boolean.valueOf(fingerprintPref.getBoolean("login_using_fingerprint", false))) {
            showFingerprintLogin();
        }

        // Read intent extras to determine caller context
        Intent it = getIntent();
        // isLogin takes priority: when it is present, the recharge extras are ignored. Recharge
        // mode needs both isRecharge and ServiceType.
        if (it.hasExtra("isLogin")) {
            isLogin = it.getBooleanExtra("isLogin", false);
        } else if (it.hasExtra("isRecharge") && it.hasExtra("ServiceType")) {
            isRecharge = it.getBooleanExtra("isRecharge", false);
            serviceType = it.getStringExtra("ServiceType");
        }

        // Auto-submit PIN as soon as user fills all digits
        pinView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitPin();
            }
        });

        ViewUtils.setup(forgotPinView, continueToLoginView, fingerprintLoginView);
    }

    /**
     * Opens the Contact Support screen.
     *
     * <p>Triggered when the user taps the contact action
     * from the Enter PIN screen.
     * </p>
     *
     * @param view the view that triggered this action
     */
    public void onContactClick(View view) {
        startActivity(new Intent(EnterPIN.this, Support.class));
    }

    public void onDemoClick(View view) {
    }

    /**
     * Opens the Contact Support screen in email support mode.
     *
     * <p>Triggered when the user taps the email action
     * from the Enter PIN screen.
     * </p>
     *
     * @param view the view that triggered this action
     */
    public void onEmailClick(View view) {
        Intent intent = new Intent(EnterPIN.this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    /**
     * Opens the FAQ screen.
     *
     * <p>Triggered when the user taps the FAQ option
     * from the Enter PIN screen.
     * </p>
     *
     * @param view the view that triggered this action
     */
    public void onFAQClick(View view) {
        startActivity(new Intent(EnterPIN.this, FAQ.class));
    }

    /**
     * Starts the fingerprint authentication flow.
     *
     * <p>Triggered when the user taps the fingerprint login option
     * from the Enter PIN screen.
     * </p>
     *
     * @param view the view that triggered this action
     */
    public void onFingerprintLoginClick(View view) {
        try {
            checkBiometricSupport(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Forgot PIN screen.
     *
     * <p>Triggered when the user taps the "Forgot PIN" option
     * from the Enter PIN screen.
     * </p>
     *
     * @param view the view that triggered this action
     */
    public void onForgotPINClick(View view) {
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    /**
     * Makes the fingerprint login option visible
     * and checks biometric capability on the device.
     */
    public void showFingerprintLogin() {
        // Shown first; the check below hides it again when biometric hardware is missing or
        // unavailable.
        fingerprintLoginView.setVisibility(View.VISIBLE);
        checkBiometricSupport(true);
    }

    /**
     * Checks whether device supports biometric authentication and optionally starts authentication.
     *
     * <p>Uses {@link BiometricManager} to validate availability of biometric hardware and
     * enrolled credentials. If authentication is possible, it optionally launches the
     * fingerprint authentication flow. If biometrics are not enrolled, it prompts the user
     * to enroll fingerprint from device settings.
     *
     * @param authentication whether to immediately start biometric authentication
     *                       (true = start authentication, false = only check availability)
     */
    public void checkBiometricSupport(Boolean authentication) {
        try {
            BiometricManager biometricManager = BiometricManager.from(EnterPIN.this);
            // Only these three results are handled. Any other result leaves the fingerprint view
            // unchanged and starts nothing.
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    if (authentication) {
                        authenticateWithFingerprint();
                    }
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    // Only showFingerprintLogin makes the view visible again, and only onCreate
                    // calls it, so the option stays hidden for the rest of this screen.
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // Both callers pass true, so this dialog shows whenever no biometric is
                    // enrolled. With false, nothing would happen and the option would stay
                    // visible.
                    if (authentication) {
                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.fingerprint_message);
                        String RegisterFingerprint = getResources().getString(R.string.register);
                        DialogButton registerButton = new DialogButton(RegisterFingerprint, R.drawable.ic_baseline_add_task_24, new ActionHost.DialogButtonListener() {
                            @Override
                            public void onClick(ActionHost dialog) {
                                dialog.dismiss();
                                try {
                                    Intent intent;
                                    // Pick the most specific enrollment screen per API level:
                                    // biometric enroll from R, fingerprint enroll from P, else the
                                    // general security settings.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                                        intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 32783);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                                    } else {
                                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                    }
                                    // If no activity handles the intent, the exception is caught
                                    // and a toast is shown instead.
                                    startActivityForResult(intent, 1234);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.unable_to_open_settings));
                                }
                            }
                        });

                        String No = getResources().getString(R.string.no);
                        DialogButton noButton = new DialogButton(No, R.drawable.ic_baseline_close_24, new EnrollDialogNoListener());

                        ConfirmDialog dialog = new ConfirmDialog(EnterPIN.this, title, message, false, registerButton, noButton);
                        dialog.show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts biometric (fingerprint) authentication using system BiometricPrompt.
     *
     * <p>Initializes a {@link BiometricPrompt} with a callback that handles
     * authentication success and failure. Builds prompt UI
     * using {@link BiometricPrompt.PromptInfo} and starts the authentication request.
     *
     * <p>On successful fingerprint authentication, the flow sets the request type
     * as {@code fingerprintRequestType} and fetches updated token through API.
     */
    public void authenticateWithFingerprint() {
        try {
            Executor executor;
            // Below P, a Handler on the main looper runs the prompt callbacks on the UI thread,
            // where toasts and requests are started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                executor = ContextCompat.getMainExecutor(EnterPIN.this);
            } else {
                Handler handler = new Handler(getMainLooper());
                executor = ExecutorCompat.create(handler);
            }
            biometricPrompt = new BiometricPrompt(EnterPIN.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Intentionally left blank
                }

                // Fingerprint accepted: regenerate the session token
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // Must be set before sending, so the reply is parsed as a token regeneration
                    // rather than a PIN check.
                    requestType = fingerprintRequestType;
                    HashMap<String, String> data = new HashMap<String, String>();
                    // No PIN is sent here; the request carries only the encrypted "1" flag.
                    data.put("regenerate_token", AppUtils.encrypt("1"));
                    ApiRequestTask task = new ApiRequestTask(EnterPIN.this, EnterPIN.this, ApiUrls.REGENERATE_TOKEN, data, EnterPIN.this, true);
                    task.send();
                }

                @Override
                public void onAuthenticationFailed() {
                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.authentication_failed));
                }
            });

            // The negative button text is required: build() fails without it unless device
            // credentials are allowed. Tapping it closes the prompt and leaves the user on PIN
            // entry.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getResources().getString(R.string.login_using_fingerprint))
                    .setSubtitle(getResources().getString(R.string.login_using_your_fingerprint_registered_on_device))
                    .setNegativeButtonText(getResources().getString(R.string.login_using_pin))
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the entered PIN and sends it to the server for verification.
     */
    public void submitPin() {
        // Called from the completion listener and from onResult(Boolean); each valid call sends a
        // new VALIDATE_PIN request.
        Boolean cancel = false;
        View focusView = null;

        // Input is rejected unless it passes both checks, the second needing exactly 4; in that
        // case nothing is sent.
        if (FormFields.trimmedTextEquals(pinView, "") || FormFields.trimmedLength(pinView) != 4) {
            cancel = true;
            AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.please_enter_valid_pin));
            focusView = pinView;
        }

        if (cancel) {
            // focusView is always set together with cancel, so it is not null here.
            focusView.requestFocus();
        } else {
            // Set before sending so onResult treats the reply as a PIN check.
            requestType = pinRequestType;
            HashMap<String, String> data = new HashMap<String, String>();
            // The trimmed PIN is encrypted before it is put in the request.
            data.put("pin", AppUtils.encrypt(pinView.getText().toString().trim()));
            ApiRequestTask task = new ApiRequestTask(EnterPIN.this, EnterPIN.this, ApiUrls.VALIDATE_PIN, data, EnterPIN.this, true);
            task.send();
        }

    }

    @Override
    public void onResult(Boolean success) {
        // Only a true result submits; false is ignored.
        if (success) {
            submitPin();
        }
    }

    @Override
    public void onResult(String result, boolean flag) {
        // Replies with the flag set are not handled.
        if (!flag) {
            if (requestType.compareTo(pinRequestType) == 0) {
                // A bare "2" body gets the invalid-PIN toast; any other body is parsed as JSON.
                if (result.equals("2")) {
                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.please_enter_valid_pin));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Only resultCode01 is accepted. Any other status, or a parse error,
                        // leaves the user on this screen with no message.
                        if (status.equals(ResultCodes.resultCode01.toString())) {
                            // The token is stored before routing, so whatever opens next already
                            // has it.
                            AppUtils.sessionKey = jsonObject.getString("token");
                            proceedAfterAuth();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(fingerprintRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only resultCodeFingerprintOk counts; other statuses show the failure toast,
                    // while a parse error is only logged.
                    if (status.equals(ResultCodes.resultCodeFingerprintOk.toString())) {
                        AppUtils.sessionKey = jsonObject.getString("token");
                        proceedAfterAuth();
                    } else {
                        AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.failed_to_validate_fingerprint));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Routes user to appropriate destination after PIN/fingerprint authentication succeeds.
     *
     * <p>The method works in two modes:
     * -For login flow (isLogin = true), it directly opens HomeActivity
     * -Otherwise it closes this screen; for service authentication (isRecharge = true)
     * it first returns a result intent for the matching service type to the caller
     */
    public void proceedAfterAuth() {
        // Finishing after starting HomeActivity drops the PIN screen from the back stack.
        if (isLogin) {
            startActivity(new Intent(EnterPIN.this, HomeActivity.class));
            finish();
        } else {
            // Neither login nor recharge: finish with no result set, so the caller receives
            // RESULT_CANCELED.
            if (isRecharge) {
                Intent intent = null;

                // Matching is exact and case-sensitive; the ServiceType extra must use these
                // strings.
                if (serviceType.equals("Mobile")) {
                    intent = new Intent(EnterPIN.this, MobileRechargeConfirm.class);

                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(EnterPIN.this, DTHCustomerInfo.class);

                } else if (serviceType.equals("Landline")) {
                    intent = new Intent(EnterPIN.this, LandlineBillConfirm.class);

                } else if (serviceType.equals("Electricity")) {
                    intent = new Intent(EnterPIN.this, ElectricityBill.class);

                } else if (serviceType.equals("GAS")) {
                    intent = new Intent(EnterPIN.this, GasBillConfirm.class);

                } else if (serviceType.equals("Insurance")) {
                    intent = new Intent(EnterPIN.this, InsuranceConfirm.class);

                } else if (serviceType.equals("DMT")) {
                    intent = new Intent(EnterPIN.this, DMTMoneyTransfer.class);

                } else if (serviceType.equals("GP_DMT")) {
                    intent = new Intent(EnterPIN.this, GPMoneyTransfer.class);

                } else if (serviceType.equals("AePS Transfer")) {
                    intent = new Intent(EnterPIN.this, AEPSFundTransfer.class);

                } else if (serviceType.equals("AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, SettlementTransfer.class);

                } else if (serviceType.equals("Internal Payment Transfer")) {
                    intent = new Intent(EnterPIN.this, InternalPaymentTransfer.class);

                } else if (serviceType.equals("InstantPay AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, AEPSSettlement.class);

                } else if (serviceType.equals("INST_PAY_DMT")) {
                    intent = new Intent(EnterPIN.this, INSTPayMoneyTransfer.class);

                } else if (serviceType.equals("FasTag")) {
                    intent = new Intent(EnterPIN.this, FastagConfirm.class);

                } else if (serviceType.equals("EKO_DMT")) {
                    intent = new Intent(EnterPIN.this, EkoMoneyTransfer.class);

                } else if (serviceType.equals("Loan Emi")) {
                    intent = new Intent(EnterPIN.this, LoanConfirm.class);

                } else if (serviceType.equals("Google Play")) {
                    intent = new Intent(EnterPIN.this, GooglePlayStoreConfirm.class);

                } else if (serviceType.equals("Water")) {
                    intent = new Intent(EnterPIN.this, WaterConfirm.class);

                } else if (serviceType.equals("BroadBand")) {
                    intent = new Intent(EnterPIN.this, BroadbandConfirm.class);

                } else if (serviceType.equals("Utilities Payments")) {
                    intent = new Intent(EnterPIN.this, UtilitiesPaymentsConfirm.class);

                } else if (serviceType.equals("Gift Vouchers")) {
                    intent = new Intent(EnterPIN.this, GiftVouchersConfirm.class);

                } else if (serviceType.equals("Metro")) {
                    intent = new Intent(EnterPIN.this, MetroConfirm.class);

                } else if (serviceType.equals("NETLINK_DMT")) {
                    intent = new Intent(EnterPIN.this, NetlinkMoneyTransfer.class);

                } else if (serviceType.equals("TELDEVIK_DMT")) {
                    intent = new Intent(EnterPIN.this, TeldevikMoneyTransfer.class);

                } else if (serviceType.equals("Teldevik AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, TeldevikAEPSSettlement.class);

                } else if (serviceType.equals("Offline Bank Transfer")) {
                    intent = new Intent(EnterPIN.this, EkoOfflineBankTransfer.class);

                } else if (serviceType.equals("IFT")) {
                    intent = new Intent(EnterPIN.this, RTToRTTransferPayment.class);
                }
                // A service type not named here (the generic services send their service id)
                // gets the same Status result, without a target class.
                if (intent == null) {
                    intent = new Intent();
                }
                // This intent is never started here; it only carries the target class and
                // Status=true back to the caller.
                intent.putExtra("Status", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Handles back button press on PIN screen.
     *
     * <p>When the user is in login context, pressing back shows a confirmation
     * dialog to exit the application completely.
     *
     * <p>The dialog contains two actions:
     * <ul>
     *   <li>Yes - Closes the application using home intent and terminates the process</li>
     *   <li>No - Dismisses the dialog and keeps user on PIN screen</li>
     * </ul>
     *
     * <p>For non-login flow, it follows default back navigation behavior.
     */
    @Override
    public void onBackPressed() {
        // Back asks to exit only in login mode. Otherwise the default closes the screen, and since
        // no result was set, the caller gets RESULT_CANCELED.
        if (isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
            String yes = getResources().getString(R.string.yes);
            DialogButton yesButton = new DialogButton(yes, R.drawable.ic_baseline_exit_to_app_24, new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost dialog) {
                    dialog.dismiss();
                    // Go to the launcher, finish, then end the process, which also drops the
                    // static AppUtils.sessionKey.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            });

            String No = getResources().getString(R.string.no);
            DialogButton noButton = new DialogButton(No, R.drawable.ic_baseline_close_24, new ExitDialogNoListener());

            ConfirmDialog dialog = new ConfirmDialog(EnterPIN.this, title, message, false, yesButton, noButton);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows confirmation dialog before navigating user from PIN screen to login screen.
     *
     * <p>This method triggers when the user selects "Continue to Login" option.
     *
     * <p>The dialog contains:
     * <ul>
     *   <li>Continue button - confirms going to the login screen</li>
     *   <li>No button - Dismisses dialog and keeps user on PIN screen</li>
     * </ul>
     *
     * @param view the view that triggered this action
     */
    public void onContinueToLoginClick(View view) {
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);
        String yes = getResources().getString(R.string.continue_1);
        DialogButton continueButton = new DialogButton(yes, R.drawable.ic_baseline_exit_to_app_24, new EnterPinCallback(EnterPIN.this));

        String No = getResources().getString(R.string.no);
        DialogButton noButton = new DialogButton(No, R.drawable.ic_baseline_close_24, new ActionDismissCallback());

        ConfirmDialog dialog = new ConfirmDialog(EnterPIN.this, title, message, false, continueButton, noButton);
        dialog.show();
    }
}
