/*
 * Watches the activity lifecycle of the whole process: the class registers itself as the lifecycle
 * callback in onCreate, counts started activities to detect when the app goes to the background
 * and comes back, and at each transition sends a request to the background or foreground URL.
 * pinLockRequired links the two transitions: a background transition sets it, and the next
 * qualifying foreground transition clears it. The session fields held in AppUtils are written into
 * every activity's saved state and read back when an activity is recreated. A listed set of
 * transfer screens get FLAG_SECURE. While an activity is resumed, local "RechargePopup" broadcasts
 * are turned into a dialog with a sound shown over that activity.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.wallet.AddMoney;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class is its own ActivityLifecycleCallbacks and ResponseListener, so onCreate can register
 * this and each ApiRequestTask can report back to onResult.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, ResponseListener {

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so reaching 1 marks the first
     * visible activity and reaching 0 marks none visible. Example: A is started (1) and launches
     * B; B starts (2) before A stops (1), so switching screens never passes through 0.
     */
    public int startedActivityCount = 0;
    /**
     * Copied from the stopping activity. On a rotation the stop takes the count to 0, but this
     * flag is true, so no background call is made, and the restart that brings the count back to 1
     * is skipped for the same reason.
     */
    public boolean changingConfigurations = false;
    /**
     * Set on every resume and not cleared on pause or destroy, so it holds the most recently
     * resumed activity; paymentReceiver builds its dialogs on it.
     */
    public Activity currentActivity;

    /**
     * Holds the handler that was installed before onCreate replaced it; forwardingExceptionHandler
     * passes every uncaught exception on to it.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public final Thread.UncaughtExceptionHandler forwardingExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    };

    /**
     * Starts false, so a cold start sends no foreground request; only a prior background
     * transition arms it.
     */
    public Boolean pinLockRequired = false;
    /**
     * 0 until the first request, which matches neither constant below; it is set to stoppedState
     * or startedState just before each request so onResult can tell which reply it received.
     */
    public Integer lockState = 0;

    /**
     * Boxed constants that are compared with compareTo in onResult, not with ==.
     */
    public final Integer stoppedState = 1;
    public final Integer startedState = 2;

    /**
     * Every lifecycle method below runs only because of the registration made here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The current default must be captured before the forwarder is installed; otherwise the
        // forwarder would end up calling itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(forwardingExceptionHandler);
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * A non-null bundle means the activity is being recreated, possibly in a fresh process where
     * the AppUtils statics have started over, so they are refilled from what
     * onActivitySaveInstanceState wrote.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The keys must match the save side exactly: authToken is stored under "USER_ID" and
            // sessionKey under "TOKEN".
            AppUtils.authToken = savedInstanceState.getString("USER_ID");
            AppUtils.sessionKey = savedInstanceState.getString("TOKEN");
            AppUtils.currentUser = (User) savedInstanceState.getSerializable("USER");
            // Unchecked raw cast; whatever list was saved under "NEWS" comes back as is.
            AppUtils.newsPanels = (ArrayList) savedInstanceState.getSerializable("NEWS");
            AppUtils.deviceToken = savedInstanceState.getString("FIREBASE_TOKEN");
        }

        // Uses instanceof, so subclasses of these screens are matched as well. A new transfer
        // screen that should be protected has to be added to this list.
        if (activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions || activity instanceof MoneyTransferRequest ||
                activity instanceof DMTAddBeneficiary || activity instanceof DMTBeneficiaries ||
                activity instanceof DMTCharges || activity instanceof DMTMobileVerification ||
                activity instanceof DMTMoneyTransfer || activity instanceof DMTMyEarning ||
                activity instanceof DMTReceipt || activity instanceof DMTSenderRegistration ||
                activity instanceof DMTTransactionHistory || activity instanceof DMTTransactionHistoryDetails ||
                activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary ||
                activity instanceof GPAddBeneficiary || activity instanceof GPAddBeneficiaryVerificationCode ||
                activity instanceof GPBeneficiaries || activity instanceof GPBeneficiaryVerificationCode ||
                activity instanceof GPMobileVerification || activity instanceof GPMoneyTransfer ||
                activity instanceof GPSenderRegistration || activity instanceof GPTransferVerificationCode ||
                activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode ||
                activity instanceof AEPSAddBeneficiary || activity instanceof AEPSBeneficiaries ||
                activity instanceof AEPSFundTransfer || activity instanceof AEPSTransactionHistory ||
                activity instanceof AEPSTransactionHistoryDetails || activity instanceof AEPSWalletSummary ||
                activity instanceof SettlementTransfer || activity instanceof InternalPaymentTransfer ||
                activity instanceof AEPSActivity || activity instanceof AEPSMenu ||
                activity instanceof AEPSSettlement || activity instanceof BarcodeScanner ||
                activity instanceof SelectBank || activity instanceof ViewStatement ||
                activity instanceof INSTPayAddBeneficiary || activity instanceof INSTPayBeneficiaries ||
                activity instanceof INSTPayMobileVerification || activity instanceof INSTPayMoneyTransfer ||
                activity instanceof INSTPayRemitterRegistration || activity instanceof INSTPayRemitterVerificationCode ||
                activity instanceof AEPSReceipt || activity instanceof EkoAddRecipient ||
                activity instanceof EkoCustomerRegistration || activity instanceof EkoMobileVerification ||
                activity instanceof EkoMoneyTransfer || activity instanceof EkoRecipients ||
                activity instanceof EkoVerifyOTP || activity instanceof EkoAEPSAddBeneficiary ||
                activity instanceof NetlinkAddBeneficiary || activity instanceof NetlinkBeneficiaries ||
                activity instanceof NetlinkMobileVerification || activity instanceof NetlinkMoneyTransfer ||
                activity instanceof NetlinkSenderRegistration || activity instanceof MoneyTransferAEPS ||
                activity instanceof MoneyTransferAEPS2 || activity instanceof MoneyTransferAEPS3 ||
                activity instanceof MoneyTransferAEPSNew || activity instanceof TeldevikAEPSActivity ||
                activity instanceof TeldevikAEPSMenu || activity instanceof TeldevikSelectBank ||
                activity instanceof TeldevikAddBeneficiary || activity instanceof TeldevikBeneficiaries ||
                activity instanceof TeldevikMobileVerification || activity instanceof TeldevikMoneyTransfer ||
                activity instanceof TeldevikRemitterRegistration || activity instanceof TeldevikVerifyBeneficiary ||
                activity instanceof MATMActivity || activity instanceof MATMMenu ||
                activity instanceof MATMReceipt || activity instanceof MATMTransactionHistory ||
                activity instanceof MATMTransactionHistoryDetails || activity instanceof DMTTransactionHistory1 ||
                activity instanceof TeldevikAEPSAddBeneficiary || activity instanceof TeldevikAEPSBeneficiaries ||
                activity instanceof TeldevikAEPSSettlement || activity instanceof TeldevikAEPSUploadDocuments ||
                activity instanceof EkoOfflineBankTransfer || activity instanceof EkoOfflineBankTransferReport)
        {
            // FLAG_SECURE stops screenshots and screen recording of the window and keeps its
            // content out of the recent-apps thumbnail. The flag is set from the activity's own
            // onCreate, before its window is shown.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
        // The next activity resumes only after the previous one has paused, so the receiver is
        // normally registered once, for the activity currently in front.
        LocalBroadcastManager.getInstance(activity).registerReceiver(paymentReceiver, new IntentFilter("RechargePopup"));
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Paired with the registration in onActivityResumed; a broadcast sent while no activity is
        // resumed is not delivered here.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentReceiver);

        // The soft keyboard is hidden using the focused view's window token, so it does not stay
        // up over the next screen. If nothing has focus, this step is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Runs for every activity that saves state and writes all five AppUtils fields each time;
        // onActivityCreated reads them back. currentUser and newsPanels must be Serializable for
        // this to work.
        outState.putString("USER_ID", AppUtils.authToken);
        outState.putString("TOKEN", AppUtils.sessionKey);
        outState.putSerializable("USER", AppUtils.currentUser);
        outState.putSerializable("NEWS", AppUtils.newsPanels);
        outState.putString("FIREBASE_TOKEN", AppUtils.deviceToken);
    }

    /**
     * A foreground request is sent only when all of these hold: the count has just reached 1, no
     * configuration change is in progress, a background transition armed pinLockRequired,
     * authToken is non-empty, and the activity is not in the exclusion list. Example: Home pressed
     * on DMTMoneyTransfer takes the count from 1 to 0 and sends the background request; returning
     * takes it from 0 to 1 and sends the foreground request.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // App enters foreground
        startedActivityCount++;
        // If the app comes back on an excluded activity, pinLockRequired stays true. Moving on
        // from there to another activity raises the count to 2, not 1, so the foreground request
        // waits for a later return from the background.
        if (startedActivityCount == 1 && !changingConfigurations && pinLockRequired && !AppUtils.authToken.equals("") &&
                !(activity instanceof Profile) && !(activity instanceof AddMoney) &&
                !(activity instanceof ProfileNew) && !(activity instanceof MobileActivity) &&
                !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) &&
                !(activity instanceof CustomerVerifyMobileOTP) && !(activity instanceof DMTVerificationCode) &&
                !(activity instanceof VerifyEmailOTP) && !(activity instanceof VerifyLoginOTP) &&
                !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) &&
                !(activity instanceof EditMember) && !(activity instanceof GPAddBeneficiaryVerificationCode) &&
                !(activity instanceof GPBeneficiaryVerificationCode) && !(activity instanceof GPTransferVerificationCode) &&
                !(activity instanceof GPVerificationCode) && !(activity instanceof GPVerifyBeneficiaryVerificationCode) &&
                !(activity instanceof VerifyFirebaseMobileOTP) && !(activity instanceof CustomerVerifyOTP) &&
                !(activity instanceof BarcodeScanner) && !(activity instanceof INSTPayRemitterVerificationCode) &&
                !(activity instanceof RetailerQRScanner) && !(activity instanceof EkoVerifyOTP) &&
                !(activity instanceof AdisMobileActivity) && !(activity instanceof VerifyLoginEmailOTP) && !(activity instanceof MATMActivity))
        {
            // Set before send so the reply is read as a foreground reply.
            lockState = startedState;
            HashMap<String, String> map = new HashMap<>();
            // Sends an empty parameter map with this as the listener; the reply arrives in
            // onResult.
            ApiRequestTask apiRequestTask = new ApiRequestTask(activity, activity, ApiUrls.appForegroundUrl, map, this, false);
            apiRequestTask.send();
            // Cleared right after sending rather than in onResult, so at most one foreground
            // request goes out per background period, whatever the reply.
            pinLockRequired = false;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Read before the count is decremented, because the check below needs both values from
        // this same stop.
        changingConfigurations = activity.isChangingConfigurations();
        startedActivityCount--;
        // Uses the same exclusion list as onActivityStarted, and the two lists must be kept in
        // step. If the last activity to stop is excluded, no background request is sent and
        // pinLockRequired keeps its previous value.
        if (startedActivityCount == 0 && !changingConfigurations && !AppUtils.authToken.equals("") &&
                !(activity instanceof Profile) && !(activity instanceof AddMoney) &&
                !(activity instanceof ProfileNew) && !(activity instanceof MobileActivity) &&
                !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) &&
                !(activity instanceof CustomerVerifyMobileOTP) && !(activity instanceof DMTVerificationCode) &&
                !(activity instanceof VerifyEmailOTP) && !(activity instanceof VerifyLoginOTP) &&
                !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) &&
                !(activity instanceof EditMember) && !(activity instanceof GPAddBeneficiaryVerificationCode) &&
                !(activity instanceof GPBeneficiaryVerificationCode) && !(activity instanceof GPTransferVerificationCode) &&
                !(activity instanceof GPVerificationCode) && !(activity instanceof GPVerifyBeneficiaryVerificationCode) &&
                !(activity instanceof VerifyFirebaseMobileOTP) && !(activity instanceof CustomerVerifyOTP) &&
                !(activity instanceof BarcodeScanner) && !(activity instanceof INSTPayRemitterVerificationCode) &&
                !(activity instanceof RetailerQRScanner) && !(activity instanceof EkoVerifyOTP) &&
                !(activity instanceof AdisMobileActivity) && !(activity instanceof VerifyLoginEmailOTP) && !(activity instanceof MATMActivity))
        {
            // App enters background
            pinLockRequired = true;
            // Set before send so that onResult treats the reply as the background reply.
            lockState = stoppedState;
            HashMap<String, String> map = new HashMap<>();
            ApiRequestTask apiRequestTask = new ApiRequestTask(activity, activity, ApiUrls.appBackgroundUrl, map, this, false);
            apiRequestTask.send();
        }
    }

    /**
     * The branch is chosen by lockState, which the last request set. Both branches compare the
     * result with ResponseHolder.SUCCESS; the status flag is not read.
     */
    @Override
    public void onResult(String result, boolean status) {
        if (lockState.compareTo(stoppedState) == 0) {
            if (result.equals(ResponseHolder.SUCCESS.toString())) {
            }
        } else if (lockState.compareTo(startedState) == 0) {
            if (result.equals(ResponseHolder.SUCCESS.toString())) {
            }
        }
    }

    // Define a BroadcastReceiver to receive the intent
    public final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        // Reads title, message and id from the broadcast and chooses among the wallet dialog, the
        // cashback dialog and the generic popup, based on the title and which extras are present.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract the data from the intent
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Defaults to 0 when the extra is absent; only the cashback dialog uses it.
            int id = intent.getIntExtra("id", 0);

            // The dialogs are built on currentActivity because a dialog window needs an activity
            // context, while layouts are inflated and ringtones are resolved from the application.
            Application application = Application.this;
            Activity thisActivity = application.currentActivity;
            // A "PAYMENT ADDED" broadcast without any one of payee_name, upi_id or amount goes to
            // the generic popup instead, where it still gets the green success styling.
            if(title.equals("PAYMENT ADDED") && intent.hasExtra("payee_name") && intent.hasExtra("upi_id") && intent.hasExtra("amount")) {
                String payeeName = intent.getStringExtra("payee_name");
                String upiId = intent.getStringExtra("upi_id");
                String amount = intent.getStringExtra("amount");
                // Any exception while building or showing the dialog is printed and dropped, so a
                // failed popup does not propagate out of onReceive.
                try {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity);
                    // Inflated with no parent; the dialog supplies the layout parameters once it
                    // is shown.
                    View dialogView = LayoutInflater.from(application).inflate(R.layout.add_money_status_dialog, null);

                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
                    TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);
                    RoundRectView app_layout = dialogView.findViewById(R.id.app_layout);
                    // The app_layout section of the shared layout is hidden for this dialog.
                    app_layout.setVisibility(View.GONE);
                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payeeName);
                    tvUPIID.setText(upiId);
                    // The amount extra is shown exactly as sent, with no formatting.
                    tvAmount.setText(amount);

                    // Not cancelable, so back presses and outside touches do not close it; the OK
                    // listener is the way out.
                    builder1.setView(dialogView).setCancelable(false);

                    final AlertDialog dialog = builder1.create();

                    dialog.show();
                    // OK gets a DismissCountdownListener, which takes both the dialog and the host
                    // activity.
                    btnOk.setOnClickListener(new DismissCountdownListener(dialog, thisActivity));

                    // The sound depends on the title. It plays after show and after OK is wired,
                    // so a failure here still leaves a dialog that OK closes.
                    Uri soundUri = AppUtils.getNotificationSoundUri(application, title);
                    // The ringtone is resolved from the application context, so it does not depend
                    // on the host activity.
                    Ringtone ringtone = RingtoneManager.getRingtone(application.getApplicationContext(), soundUri);
                    ringtone.play();

                    // Applied last, after the dialog is showing and the listener is set.
                    ViewUtils.applyButtonEffect(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // CASHBACK broadcasts go to AppUtils.showCashbackDialog, which is the only
                    // path that receives id.
                    if (title.equals("CASHBACK")) {
                        AppUtils.showCashbackDialog(application, thisActivity, title, message, id);
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity);
                        // Set before create, so the dialog built below cannot be cancelled by back
                        // or by an outside touch.
                        builder1.setCancelable(false);
                        // Uses popup_view, not the wallet layout, for every title other than
                        // CASHBACK.
                        View dialogView = LayoutInflater.from(application).inflate(R.layout.popup_view, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);
                        Button btnAddMoney = dialogView.findViewById(R.id.btnAddMoney);

                        // The add-money button is hidden, yet it still gets a DismissListener
                        // below.
                        btnAddMoney.setVisibility(View.GONE);

                        tvTitle.setText(title);
                        // The message is rendered as HTML through AppUtils.toSpannedHtml, so
                        // markup in the extra is formatted, not printed as text.
                        tvMessage.setText(AppUtils.toSpannedHtml(message));
                        // Only these two exact titles get green text and a check icon; every other
                        // title gets red text and an error icon.
                        if (title.equals("RECHARGE SUCCESS") || title.equals("PAYMENT ADDED")) {
                            tvTitle.setTextColor(application.getResources().getColor(R.color.green));
                            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                        } else {
                            tvTitle.setTextColor(application.getResources().getColor(android.R.color.holo_red_dark));
                            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                        }

                        builder1.setView(dialogView);

                        final AlertDialog dialog = builder1.create();
                        // A transparent window background lets the shape of the inflated layout
                        // show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // OK gets a DismissAndFinishListener with the host activity, unlike the
                        // wallet dialog's countdown listener.
                        btnOk.setOnClickListener(new DismissAndFinishListener(dialog, thisActivity));
                        // Built with the application and the dialog, not the activity.
                        btnAddMoney.setOnClickListener(new DismissListener(application, dialog));

                        // As in the wallet dialog, the sound is chosen by title and is played
                        // after show, once OK is wired.
                        Uri soundUri = AppUtils.getNotificationSoundUri(application, title);
                        Ringtone ringtone = RingtoneManager.getRingtone(application.getApplicationContext(), soundUri);
                        ringtone.play();

                        ViewUtils.applyButtonEffect(btnOk);
                    }
                } catch (Exception e) {
                    // As in the other branch, any failure is printed and the broadcast is
                    // otherwise dropped.
                    e.printStackTrace();
                }
            }
        }
    };
}
