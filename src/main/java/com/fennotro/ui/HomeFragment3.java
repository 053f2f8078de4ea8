/*
 * Drives the home screen from a chain of requests. Each onResume fetches the balance, and the
 * first balance response after the view is created sends the home-data request. loadHomeData
 * parses that response into AppUtils.currentUser, AppUtils.newsPanels and
 * HomeActivity.serviceStatuses, then fills the ticker, the service grids and the slider. Tapping
 * add money fetches settings and builds a dialog of payment-method rows that are shown or hidden
 * by "1" flags. Financial-service tiles send a flags request whose answer reaches onFlags, which
 * picks the screen to open or first collects a location fix and hands over to an onboarding flow
 * that reports back through onCredentialsReceived and onActivityResult.
 */
package com.fennotro.ui;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.TextFormat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.dialog.actions.AddMoneyCashfreeDebitCardListener;
import app.dialog.actions.AddMoneyCashfreeNetBankingListener;
import app.dialog.actions.AddMoneyCashfreeVpaListener;
import app.dialog.actions.AddMoneyCashfreeWalletListener;
import app.dialog.actions.AddMoneyFragment3ClickListener;
import app.dialog.actions.AllUPIFragment3ClickListener;
import app.dialog.actions.CreditCardClickListener;
import app.dialog.actions.DismissDialogCallback;
import app.dialog.actions.FundRequestFragment3ClickListener;
import app.dialog.actions.OpenAddMoneyIciciListener;
import app.dialog.actions.OpenCashfreeUpiListener;
import app.dialog.actions.OpenCollectPayListener;
import app.dialog.actions.QrProfileCallback;
import app.dialog.actions.SelectUPIAppFragment3ClickListener;
import app.dialog.actions.UpiPaymentHome3ClickListener;
import app.listeners.SettingsListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationSettingsResponse;
import dialogmodel.DialogButton;
import com.jama.carouselview.CarouselViewListener;
import androidx.core.content.ContextCompat;
import dialog.ConfirmDialog;
import onboarding.OnboardingListener;
import requests.FlagsRequestTask;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.profile.Profile1;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.TransactionHistory;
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

/**
 * Home screen fragment. Every network response lands in onResult, so the single requestMode field
 * decides how a response is read. Each request's listener sets the mode when its response
 * arrives, so a response is parsed according to the request that sent it.
 */
public class HomeFragment3 extends Fragment implements ResponseListener, BooleanCallback, SettingsListener, FlagsCallback2, OnboardingListener {

    /**
     * View references assigned in onCreateView; they stay null until it runs, and later callbacks
     * such as onResult and onSettings write straight to them.
     */
    public TextView walletBalanceText, todaysSaleText, commissionText, newsText;
    public LinearLayout addMoneyLayout, qrLayout, transactionReportLayout, walletSummaryLayout, transactionHistoryLayout;
    public CardView financialServicesCard, rechargeCard, billPaymentCard;
    /**
     * Each grid pairs with a shimmer placeholder and a card: the shimmer shows while the home-data
     * request is in flight, and a card is hidden when its grid ends up with no tiles.
     */
    public GridLayout financialServicesGrid, rechargeGrid, billPaymentGrid;
    public ShimmerFrameLayout financialServicesShimmer, rechargeShimmer, billPaymentShimmer;
    public CarouselView carouselView;
    /**
     * Non-null only between onAttach and onDetach; the asynchronous callbacks (onResult,
     * onSettings, onFlags and both image tasks) test it so they skip UI work once the fragment has
     * detached.
     */
    public Context attachedContext;
    /**
     * pendingLoad is set for each new view and cleared only after the home-data response is
     * handled, so services load once per view and not on every onResume. qrVisibilityPending is
     * raised by loadHomeData before its settings request, and onSettings acts on QR visibility
     * only while it is set.
     */
    public Boolean pendingLoad = false, qrVisibilityPending = false;
    /**
     * Ticker items of alert_type "1" from the latest home-data response; replaced rather than
     * appended on each load, and handed whole to NewsList when the ticker is tapped.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Compared with compareTo in onResult; the start value 0 matches none of the three branches,
     * so a response handled while requestMode is 0 changes nothing.
     */
    public final Integer ADD_MONEY_MODE = 1, BALANCE_MODE = 2, SERVICES_MODE = 3;
    public Integer requestMode = 0;

    public static final int DEFAULT_REQUEST_INDEX = 0;
    /**
     * Id of the financial-service tile tapped last, stored before the flags request so onFlags can
     * tell which tile it answers. While it is still empty, onFlags matches no id and returns.
     */
    public String selectedServiceId = "";
    /**
     * Created in startLocationUpdates and kept so that a later call, or onDestroyView, can remove
     * the earlier callback's updates.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Both exactly 0.0 means no fix yet: checkLocationAndProceed and onFlags test for that pair,
     * so a real fix at 0.0, 0.0 would also count as missing.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final Integer LOCATION_PERMISSION_REQUEST = 101;

    /**
     * Static and takes the fragment explicitly, so any holder of a HomeFragment3 can raise it. The
     * upload button runs QrProfileCallback bound to this fragment, and cancel runs
     * DismissDialogCallback. requireActivity throws IllegalStateException if the fragment is not
     * attached.
     */
    public static void showKycNotVerifiedDialog(HomeFragment3 fragment) {
        FragmentActivity activity = fragment.requireActivity();
        String title = fragment.getResources().getString(R.string.kyc_not_verified);
        String message = fragment.getResources().getString(R.string.pg_kyc_not_verified_msg);
        String uploadText = fragment.getResources().getString(R.string.upload_kyc);
        QrProfileCallback uploadCallback = new QrProfileCallback(fragment);
        DialogButton uploadButton = new DialogButton(uploadText, R.drawable.ic_baseline_check_30, uploadCallback);
        String cancelText = fragment.getResources().getString(R.string.cancel);
        DismissDialogCallback cancelCallback = new DismissDialogCallback();
        DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelCallback);
        new ConfirmDialog(activity, title, message, false, uploadButton, cancelButton).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Serves as the attached flag for the asynchronous callbacks and is cleared again in
        // onDetach.
        attachedContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home3, container, false);

        // Set for every new view, so a view recreated after the back stack loads its services
        // again after its first balance response.
        pendingLoad = true;

        // Every id must exist in fragment_home3; a missing one leaves its field null, and the
        // setVisibility or setOnClickListener calls below would then throw.
        walletBalanceText = view.findViewById(R.id.tvWalletBalance);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);
        commissionText = view.findViewById(R.id.tvCommission);
        newsText = view.findViewById(R.id.tvNews);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        financialServicesCard = view.findViewById(R.id.cvFinancialServices);
        financialServicesGrid = view.findViewById(R.id.glFinancialServices);
        financialServicesShimmer = view.findViewById(R.id.shimmer_layout_2);
        rechargeCard = view.findViewById(R.id.cvRecharge);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        rechargeShimmer = view.findViewById(R.id.shimmer_layout);
        billPaymentCard = view.findViewById(R.id.cvBillPayment);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        carouselView = view.findViewById(R.id.carouselView);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);

        // QR and history start hidden. QR visibility is decided later by onSettings, and history
        // is shown by loadHomeData only for customer ids starting with "CT".
        qrLayout.setVisibility(View.GONE);
        transactionHistoryLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches settings; modeListener(ADD_MONEY_MODE) routes the answer into onResult,
                // which builds the payment-method dialog from it.
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SETTINGS, new HashMap<>(), modeListener(ADD_MONEY_MODE), true).send();
            }
        });

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), TransactionReport.class));
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), WalletSummary.class));
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the value "1" opens the QR screen; any other value shows a toast asking the
                // user to contact the admin.
                if (AppUtils.currentUser.getIcici_qr().equals("1")) {
                    startActivity(new Intent(requireContext(), QRActivity.class));
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.please_contact_admin_to_activate_qr));
                }
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), TransactionHistory.class));
            }
        });

        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // ArrayList is Serializable and not Parcelable, so this resolves to the
                // Serializable overload of putExtra under the key "NewsList".
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });
        // A TextView scrolls as a marquee only while selected, so this starts the ticker scrolling
        // when the layout sets marquee ellipsizing.
        newsText.setSelected(true);

        ViewUtils.applyStyle(
                newsText,
                addMoneyLayout,
                walletSummaryLayout,
                qrLayout,
                transactionHistoryLayout
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<>();
        // Runs on every return to the fragment, so the balance refreshes each time, while the
        // services load rides on this response only while pendingLoad is set.
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.BALANCE, params, modeListener(BALANCE_MODE), false).send();
    }

    /**
     * The mode is fixed per listener, and assignment and dispatch happen together at response
     * time. A balance response that arrives after a settings request was sent is therefore still
     * parsed by the balance branch.
     */
    private ResponseListener modeListener(final Integer mode) {
        return new ResponseListener() {
            @Override
            public void onResult(String result, boolean error) {
                requestMode = mode;
                HomeFragment3.this.onResult(result, error);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Stops location updates that are still registered, because the callback calls
        // requireContext and may show dialogs, which must not happen once the view is gone.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(String result, boolean error) {
        // Error responses and responses arriving after onDetach are dropped with no UI change. In
        // the balance case that also leaves pendingLoad set, so the balance response from the next
        // onResume retries the services load.
        if (!error && attachedContext != null) {
            // Every flag below counts as on only for the exact string "1", so "0", "true" or "yes"
            // are all off. getString throws for a missing key, which ends the whole branch in the
            // catch with no dialog; only keys read behind a has() check are optional.
            if (requestMode.compareTo(ADD_MONEY_MODE) == 0) {
                try {
                    Context context = requireContext();
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    JSONObject jObject = new JSONObject(result);

                    Boolean upi_status = jObject.getString("upi").equals("1");
                    Boolean upi_app_status = jObject.getString("upi_apps").equals("1");
                    String upi_msg = jObject.getString("upi_msg");
                    String upi_app_msg = jObject.getString("upi_app_msg");

                    Boolean pgw_status = jObject.getString("pgw_status").equals("1");
                    Boolean pgw_netbanking_status = jObject.getString("pgw_netbanking").equals("1");
                    Boolean pgw_upi_status = jObject.getString("pgw_upi").equals("1");
                    // Prefers "pgw_debit_card" and falls back to "pgw_card"; if neither key exists
                    // getString throws and no dialog appears.
                    Boolean pgw_card_status = jObject.getString(jObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
                    Boolean pgw_credit_card_status = jObject.getString("pgw_credit_card").equals("1");
                    Boolean pgw_wallet_status = jObject.getString("pgw_wallet").equals("1");
                    String pgw_msg = jObject.getString("pgw_msg");
                    String pg_cc_msg = jObject.getString(jObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
                    // Unlike its neighbours, which fall back to a second key that must exist, the
                    // debit-card message falls back to pgw_msg, so this line never throws.
                    String pg_dc_msg = jObject.has("pg_dc_message") ? jObject.getString("pg_dc_message") : pgw_msg;
                    String pg_nb_msg = jObject.getString(jObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
                    String pg_upi_msg = jObject.getString(jObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
                    String pg_wallet_msg = jObject.getString(jObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

                    Boolean icici_status = jObject.getString("icici_bank").equals("1");
                    String icici_msg = jObject.getString("icici_bank_msg");

                    Boolean collect_pay_request_status = jObject.getString("collect_pay").equals("1");

                    Boolean credit_card_status = jObject.getString("credit_card").equals("1");
                    String cc_charges = jObject.getString("credit_card_charges");
                    // Charges are shown exactly as sent. For example, message "Pay by card" with
                    // charges "1.5" gives "Pay by card\nCharges: ₹ 1.5".
                    String cc_msg = pg_cc_msg + "\nCharges: ₹ " + cc_charges;

                    // Cashfree Payment Methods
                    Boolean cashfree_vpa_status = (jObject.has("cashfree_vpa") ? (jObject.getString("cashfree_vpa").equals("1")) : false);
                    // These three keys are optional: a missing flag turns the VPA row off, and the
                    // message and vpa value default to empty strings.
                    String cashfree_vpa_msg = (jObject.has("cashfree_vpa_msg") ? jObject.getString("cashfree_vpa_msg") : "");
                    String vpa = (jObject.has("vpa") ? jObject.getString("vpa") : "");

                    LayoutInflater inflater1 = LayoutInflater.from(requireContext());
                    // A null parent is fine here because the AlertDialog supplies the container
                    // when setView is called.
                    View dialogView = inflater1.inflate(R.layout.add_money_dialog_1, null);

                    RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
                    // bankLayout gets no flag check below, so it keeps whatever visibility the
                    // dialog layout gives it.
                    RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
                    RoundRectView upiAppLayout = dialogView.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
                    RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView pgUPILayout = dialogView.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgCCLayout = dialogView.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgDCLayout = dialogView.findViewById(R.id.pg_dc_layout);
                    RoundRectView pgNBLayout = dialogView.findViewById(R.id.pg_nb_layout);
                    RoundRectView pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
                    RoundRectView pgVPALayout = dialogView.findViewById(R.id.vpa_layout);
                    RoundRectView allUpiLayout = dialogView.findViewById(R.id.all_upi_layout);
                    RoundRectView upiPaymentHomeLayout = dialogView.findViewById(R.id.upi_gateway_layout);

                    TextView upiMsg = dialogView.findViewById(R.id.tvUPIMsg);
                    TextView upiAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciMsg = dialogView.findViewById(R.id.tvICICIMsg);
                    TextView pgUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
                    TextView pgCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
                    TextView pgDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
                    TextView pgNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
                    TextView pgWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
                    TextView pgVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
                    TextView allUpiMsg = dialogView.findViewById(R.id.tvAllUPIMsg);
                    TextView upiPaymentHomeMsg = dialogView.findViewById(R.id.tvUPIGatewayMsg);

                    upiMsg.setText(upi_msg);
                    upiAppMsg.setText(upi_app_msg);
                    iciciMsg.setText(icici_msg);
                    pgUPIMsg.setText(pg_upi_msg);
                    pgCCMsg.setText(cc_msg);
                    pgDCMsg.setText(pg_dc_msg);
                    pgNBMsg.setText(pg_nb_msg);
                    pgWalletMsg.setText(pg_wallet_msg);
                    pgVPAMsg.setText(cashfree_vpa_msg);
                    // Both of these rows are always hidden further down, so their messages are
                    // blanked.
                    allUpiMsg.setText("");
                    upiPaymentHomeMsg.setText("");

                    if (upi_status) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }

                    if (upi_app_status) {
                        upiAppLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiAppLayout.setVisibility(View.GONE);
                    }

                    if (icici_status) {
                        iciciLayout.setVisibility(View.VISIBLE);
                    } else {
                        iciciLayout.setVisibility(View.GONE);
                    }

                    if (collect_pay_request_status) {
                        collectPayRequestLayout.setVisibility(View.VISIBLE);
                    } else {
                        collectPayRequestLayout.setVisibility(View.GONE);
                    }

                    // pgw_status gates all five gateway rows; when it is off they are hidden
                    // whatever their own flags say.
                    if (pgw_status) {
                        if (pgw_upi_status) {
                            pgUPILayout.setVisibility(View.VISIBLE);
                        } else {
                            pgUPILayout.setVisibility(View.GONE);
                        }

                        // The card row needs both pgw_credit_card and the separate credit_card
                        // flag. For example, "1" with "0" hides it, and only "1" with "1" shows
                        // it.
                        if (!pgw_credit_card_status || !credit_card_status) {
                            pgCCLayout.setVisibility(View.GONE);
                        } else {
                            pgCCLayout.setVisibility(View.VISIBLE);
                        }

                        if (pgw_card_status) {
                            pgDCLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgDCLayout.setVisibility(View.GONE);
                        }

                        if (pgw_netbanking_status) {
                            pgNBLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgNBLayout.setVisibility(View.GONE);
                        }

                        if (pgw_wallet_status) {
                            pgWalletLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgWalletLayout.setVisibility(View.GONE);
                        }
                    } else {
                        pgUPILayout.setVisibility(View.GONE);
                        pgCCLayout.setVisibility(View.GONE);
                        pgDCLayout.setVisibility(View.GONE);
                        pgNBLayout.setVisibility(View.GONE);
                        pgWalletLayout.setVisibility(View.GONE);
                    }

                    // The VPA row is outside the pgw_status gate and depends only on its own
                    // optional flag.
                    if (cashfree_vpa_status) {
                        pgVPALayout.setVisibility(View.VISIBLE);
                    } else {
                        pgVPALayout.setVisibility(View.GONE);
                    }

                    allUpiLayout.setVisibility(View.GONE);
                    upiPaymentHomeLayout.setVisibility(View.GONE);

                    alert.setView(dialogView);
                    AlertDialog alertDialog = alert.create();
                    // A transparent window background keeps the default dialog frame from drawing
                    // around the inflated layout.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // Listeners are attached after show(). Each receives this fragment and the
                    // dialog, and the VPA listener also receives the vpa value read from the
                    // response.
                    upiLayout.setOnClickListener(new AddMoneyFragment3ClickListener(HomeFragment3.this, alertDialog));
                    bankLayout.setOnClickListener(new FundRequestFragment3ClickListener(HomeFragment3.this, alertDialog));
                    upiAppLayout.setOnClickListener(new SelectUPIAppFragment3ClickListener(HomeFragment3.this, alertDialog));
                    iciciLayout.setOnClickListener(new OpenAddMoneyIciciListener(HomeFragment3.this, alertDialog));
                    collectPayRequestLayout.setOnClickListener(new OpenCollectPayListener(HomeFragment3.this, alertDialog));
                    pgUPILayout.setOnClickListener(new OpenCashfreeUpiListener(HomeFragment3.this, alertDialog));
                    pgCCLayout.setOnClickListener(new CreditCardClickListener(HomeFragment3.this, alertDialog));
                    pgDCLayout.setOnClickListener(new AddMoneyCashfreeDebitCardListener(HomeFragment3.this, alertDialog));
                    pgNBLayout.setOnClickListener(new AddMoneyCashfreeNetBankingListener(HomeFragment3.this, alertDialog));
                    pgWalletLayout.setOnClickListener(new AddMoneyCashfreeWalletListener(HomeFragment3.this, alertDialog));
                    pgVPALayout.setOnClickListener(new AddMoneyCashfreeVpaListener(HomeFragment3.this, alertDialog, vpa));
                    allUpiLayout.setOnClickListener(new AllUPIFragment3ClickListener(HomeFragment3.this, alertDialog));
                    upiPaymentHomeLayout.setOnClickListener(new UpiPaymentHome3ClickListener(HomeFragment3.this, alertDialog));

                    ViewUtils.applyStyle(
                            upiLayout,
                            bankLayout,
                            upiAppLayout,
                            iciciLayout,
                            collectPayRequestLayout,
                            pgUPILayout,
                            pgCCLayout,
                            pgDCLayout,
                            pgNBLayout,
                            pgWalletLayout,
                            pgVPALayout,
                            allUpiLayout
                    );
                } catch (JSONException e) {
                    // A malformed or incomplete settings response is only logged, so the user sees
                    // neither a dialog nor a message.
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(BALANCE_MODE) == 0) {
                try {
                    // "balance" is required: if it is missing, the catch below leaves all three
                    // texts unchanged. The services load further down still runs because it sits
                    // outside this try.
                    JSONObject response = new JSONObject(result);

                    /* Balance */
                    String balanceStr = response.getString("balance");
                    BigDecimal balance;
                    try {
                        // Any unparsable value, for example "" or "N/A", is shown as 0.00 instead
                        // of failing the response.
                        balance = new BigDecimal(balanceStr);
                    } catch (Exception ex) {
                        balance = BigDecimal.ZERO;
                    }

                    // Rounds half up to two places. For example, "1234.5" shows as 1234.50 and
                    // "10.005" as 10.01.
                    String formattedBalance = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalanceText.setText(formattedBalance);

                    /* Today's Sale */
                    if (response.has("sale")) {
                        String saleStr = response.getString("sale");
                        BigDecimal sale;
                        try {
                            sale = new BigDecimal(saleStr);
                        } catch (Exception ex) {
                            sale = BigDecimal.ZERO;
                        }

                        String formattedSale = sale.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        todaysSaleText.setText(formattedSale);
                    }

                    /* Commission */
                    if (response.has("commission")) {
                        String commissionStr = response.getString("commission");
                        BigDecimal commission;
                        try {
                            commission = new BigDecimal(commissionStr);
                        } catch (Exception ex) {
                            commission = BigDecimal.ZERO;
                        }

                        String formattedCommission = commission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        commissionText.setText(formattedCommission);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The grids are swapped for shimmer placeholders until the home-data response
                // arrives through modeListener(SERVICES_MODE).
                if (pendingLoad) {
                    HashMap<String, String> params = new HashMap<>();
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    financialServicesGrid.setVisibility(View.GONE);
                    rechargeShimmer.setVisibility(View.VISIBLE);
                    billPaymentShimmer.setVisibility(View.VISIBLE);
                    financialServicesShimmer.setVisibility(View.VISIBLE);
                    new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.HOME_DATA, params, modeListener(SERVICES_MODE), false).send();
                }
            } else if (requestMode.compareTo(SERVICES_MODE) == 0) {
                // The grids are revealed before parsing. If loadHomeData fails before
                // populateServiceGrids, they keep the tiles from the previous load.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                financialServicesGrid.setVisibility(View.VISIBLE);
                rechargeShimmer.setVisibility(View.GONE);
                billPaymentShimmer.setVisibility(View.GONE);
                financialServicesShimmer.setVisibility(View.GONE);

                loadHomeData(result);

                // Sends a further request with this fragment as its listener. pendingLoad is
                // cleared after it, so later balance responses for this view skip the services
                // load.
                new app.results.ResponseHandler(requireContext(), requireActivity(), this, false, 3).requestData();
                pendingLoad = false;
            }
        }
    }

    /**
     * Parses in a fixed order: customer, customer-level service flags, notifications, services,
     * refer-and-earn, then sliders. A missing required key jumps to the single catch and skips
     * every later step. For example, a response without "notifications" still sets the user, but
     * the ticker, grids and slider stay as they were.
     */
    public void loadHomeData(String result) {
        try {
            JSONObject response, customerDetails;
            JSONArray sliderArray;
            // The shared status list is replaced up front, so a failed parse leaves
            // HomeActivity.serviceStatuses holding only what was added before the failure.
            HomeActivity.serviceStatuses = new ArrayList<>();

            response = new JSONObject(result);

            customerDetails = response.getJSONObject("customer_details");
            // first_name, last_name, customer_display_id, mobile and customer_type are required,
            // while email is optional. The new User replaces AppUtils.currentUser wholesale, so
            // this method sets only these fields on it.
            User user = new User();
            user.setFname(customerDetails.getString("first_name"));
            user.setLname(customerDetails.getString("last_name"));
            user.setId(customerDetails.getString("customer_display_id"));
            user.setMobile(customerDetails.getString("mobile"));
            user.setType(customerDetails.getString("customer_type"));
            if (customerDetails.has("email")) {
                user.setEmail(customerDetails.getString("email"));
            }
            AppUtils.currentUser = user;
            // For example, id "CT1001" skips the settings request and shows the history row, while
            // "RT1001" asks settings whether to show QR, and the answer arrives in onSettings.
            if (!AppUtils.currentUser.getId().startsWith("CT")) {
                // Fetch Settings and show / hide QR icon according to that...
                qrVisibilityPending = true;
                new EcommerceApiCallback(
                        requireContext(),
                        requireActivity(),
                        ApiUrls.SETTINGS,
                        new HashMap<>(),
                        this,
                        qrVisibilityPending,
                        5
                ).execute();
            } else {
                transactionHistoryLayout.setVisibility(View.VISIBLE);
            }

            // Tags crash reports with the display id and full name of the user just parsed.
            FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

            // The topic name comes from AppUtils.getUserType for the new user.
            AppUtils.subscribeToTopic(AppUtils.getUserType(AppUtils.currentUser));

            // Each optional customer flag becomes a named ServiceStatus that is on only for "1".
            // The financial-tile handler looks up these names with getServiceStatus.
            if (customerDetails.has("money_transfer_status")) {
                Boolean value = customerDetails.getString("money_transfer_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", value);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            if (customerDetails.has("teldevik_dmt")) {
                Boolean value = customerDetails.getString("teldevik_dmt").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", value);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            if (customerDetails.has("aeps_status")) {
                Boolean value = customerDetails.getString("aeps_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", value);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            if (customerDetails.has("teldevik_aeps")) {
                Boolean value = customerDetails.getString("teldevik_aeps").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_AEPS", value);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            if (customerDetails.has("teldevik_matm")) {
                Boolean value = customerDetails.getString("teldevik_matm").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("MATM", value);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            // Items with alert_type "1" become ticker entries, and any other type names the alert
            // image. When several non-"1" items exist, the last one wins.
            JSONArray newsList = response.getJSONArray("notifications");
            newsPanels = new ArrayList<>();
            String alert_image = "";

            for (int i = 0; i < newsList.length(); i++) {
                JSONObject obj = newsList.getJSONObject(i);
                if (obj.getString("alert_type").equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(obj.getString("html_code"));
                    newsPanels.add(newsPanel);
                } else {
                    alert_image = obj.getString("html_code");
                }
            }

            // Published through AppUtils, and the ticker text below is built from that shared
            // list.
            AppUtils.newsPanels = newsPanels;

            // Entries are joined with five tabs as spacing: "A" and "B" give "A\t\t\t\t\tB", and
            // an empty list leaves the ticker blank.
            String newsText = "";
            for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                if (!newsText.equals("")) {
                    newsText += "\t\t\t\t\t";
                }
                newsText += AppUtils.newsPanels.get(i).getNews();
            }

            try {
                // The local String newsText shadows the TextView field, so the field is reached
                // through HomeFragment3.this; the image getter is given that TextView.
                HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), HomeFragment3.this.newsText);
                CharSequence parsed;
                // The flags overload of Html.fromHtml exists only from API 24, so older devices
                // use the three-argument form. Any failure here only skips the ticker update.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    parsed = TextFormat.fromHtml(newsText, imageGetter);
                } else {
                    parsed = Html.fromHtml(newsText, imageGetter, null);
                }
                HomeFragment3.this.newsText.setText(parsed);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // AlertImageTask sets isReady to false after showing its dialog, so later loads skip
            // the image until isReady becomes true again.
            if (HomeActivity.isReady) {
                // Check Settings for Show Image...
                SharedPreferences imageSharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                // With no stored preference the image is shown; with a stored "show_image" it is
                // shown only when true. In both cases an empty image name means nothing is
                // fetched.
                if (imageSharedPreferences.contains("show_image")) {
                    Boolean showImage = imageSharedPreferences.getBoolean("show_image", false);
                    if (showImage) {
                        if (!alert_image.equals("")) {
                            String alert_image_url = AppConstants.ALERT_IMAGE_URL + alert_image;
                            new AlertImageTask().execute(alert_image_url);
                        }
                    }
                } else {
                    if (!alert_image.equals("")) {
                        String alert_image_url = AppConstants.ALERT_IMAGE_URL + alert_image;
                        new AlertImageTask().execute(alert_image_url);
                    }
                }
            }

            // Each service needs service, status, service_id, image and type. Types "1", "2" and
            // "3" later choose the recharge, bill-payment and financial grids.
            JSONArray result_array = response.getJSONArray("services");
            for (int i = 0; i < result_array.length(); i++) {
                JSONObject object = result_array.getJSONObject(i);
                String service_name = object.getString("service");
                Boolean status = object.getString("status").equals("1");
                String service_id = object.getString("service_id");
                String image = object.getString("image");
                String type = object.getString("type");
                ServiceStatus serviceStatus = new ServiceStatus(service_name, status, service_id, image, "", type);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            // The grids are built here, before the refer-and-earn status is appended below.
            populateServiceGrids();

            // Refer and Earn status
            JSONObject referEarnObject = response.getJSONObject("refer_earn");
            // "refer_earn" is required; if it is missing, the slider setup below is skipped as
            // well.
            Boolean referEarnStatus = referEarnObject.getString("status").equals("1");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", referEarnStatus);
            HomeActivity.serviceStatuses.add(serviceStatus);

            sliderArray = response.getJSONArray("sliders");
            final ArrayList<String> sliderImages = new ArrayList<>();
            for (int i = 0; i < sliderArray.length(); i++) {
                JSONObject object = sliderArray.getJSONObject(i);
                sliderImages.add(object.getString("slider_image"));
            }

            // With no sliders the carousel is left untouched, keeping the size and listener from
            // any earlier load.
            if (sliderImages.size() > 0) {
                carouselView.setSize(sliderImages.size());
                // Each page starts its own ImageLoadTask whenever the carousel binds it, so a page
                // that is bound again downloads its image again.
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        new ImageLoadTask(imageView).execute(AppConstants.SLIDER_IMAGE_URL + sliderImages.get(position));
                    }
                });
                carouselView.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the activity rebuilds its options menu from whatever
        // state was set.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Each grid is cleared before it is filled, so repeated calls never duplicate tiles, and only
     * entries whose status is on are kept. An exception stops the rest; for example, a failure
     * while building the first grid leaves the other two with their previous tiles.
     */
    public void populateServiceGrids() {
        try {
            rechargeGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("1")) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    // A null parent is fine because addView below supplies
                    // GridLayout.LayoutParams.
                    @SuppressLint("InflateParams") View gridItem = inflater.inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    // Each tile captures its own serviceStatus from the loop; recharge and bill
                    // tiles go straight to openService.
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openService(HomeFragment3.this, serviceStatus);
                        }
                    });

                    ViewUtils.applyStyle(gridItem);

                    // Width 0 with column weight 1 makes tiles share the row equally; for example,
                    // four tiles across four columns each take a quarter.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    rechargeGrid.addView(gridItem, params);
                }
            }
            // A grid with no enabled tiles hides its whole card.
            if (rechargeGrid.getChildCount() == 0) {
                rechargeCard.setVisibility(View.GONE);
            }

            billPaymentGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("2")) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    @SuppressLint("InflateParams") View gridItem = inflater.inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openService(HomeFragment3.this, serviceStatus);
                        }
                    });

                    ViewUtils.applyStyle(gridItem);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    billPaymentGrid.addView(gridItem, params);
                }
            }
            if (billPaymentGrid.getChildCount() == 0) {
                billPaymentCard.setVisibility(View.GONE);
            }

            financialServicesGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // Financial tiles are type "3" entries whose service id is not "30".
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("3") && !serviceStatus.getService_id().equals(String.valueOf(30))) {
                    LayoutInflater inflater = LayoutInflater.from(requireContext());
                    @SuppressLint("InflateParams") View gridItem = inflater.inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ids 9, 27, 16, 29 and 28 first check their matching named status
                            // from customer_details, and when it is on, MoneyTransferAEPSNew opens
                            // at once. When it is off, control falls through to the flags request
                            // below. Any other id does nothing on tap.
                            if (serviceStatus.getService_id().equals(String.valueOf(9))) {
                                // DMT
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if (serviceStatus.getService_id().equals(String.valueOf(27))) {
                                // Teldevik DMT
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if (serviceStatus.getService_id().equals(String.valueOf(16))) {
                                // AEPS
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if (serviceStatus.getService_id().equals(String.valueOf(29))) {
                                // Teldevik AEPS
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if (serviceStatus.getService_id().equals(String.valueOf(28))) {
                                // Teldevik MATM
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else {
                                return;
                            }

                            // Stored so the asynchronous onFlags answer knows its tile; a second
                            // tap before the answer arrives replaces it.
                            selectedServiceId = serviceStatus.getService_id();
                            new FlagsRequestTask(
                                    requireContext(),
                                    requireActivity(),
                                    new HashMap<>(),
                                    HomeFragment3.this,
                                    true
                            ).send();
                        }
                    });

                    ViewUtils.applyStyle(gridItem);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;
                    financialServicesGrid.addView(gridItem, params);
                }
            }
            if (financialServicesGrid.getChildCount() == 0) {
                financialServicesCard.setVisibility(View.GONE);
            } else {
                financialServicesCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Id "1" opens the mobile screen with the fixed type "Prepaid-Mobile"; every other id opens
     * operator selection with the whole ServiceStatus as an extra.
     */
    public static void openService(HomeFragment3 fragment, ServiceStatus serviceStatus) {
        if (serviceStatus.getService_id().equals(String.valueOf(1))) {
            Intent intent = new Intent(fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Prepaid-Mobile");
            fragment.startActivity(intent);
        } else {
            Intent intent = new Intent(fragment.requireContext(), SelectOperatorNew1.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            fragment.startActivity(intent);
        }
    }

    /**
     * Downloads one URL in the background and sets the result on the given ImageView on the main
     * thread. A failed download yields null, which clears the image.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String urlString = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding fails; decodeStream returns
            // null for data it cannot decode.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(urlString))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Skips the image update once the fragment has detached.
            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Performs the same download as ImageLoadTask but shows the bitmap in a dialog that only its
     * close icon closes.
     */
    public final class AlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... urls) {
            String urlString = urls[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(urlString))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // After detach nothing is shown, and isReady stays true.
            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null, true);
                builder.setView(view);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);

                imageView.setImageBitmap(bitmap);
                // Not cancelable, so back presses and outside taps leave it open and ivClose is
                // the only way to close it.
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(new DialogDismissListener(dialog));
                // Clearing the flag keeps loadHomeData from showing the alert image again.
                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * A location of exactly 0.0, 0.0 is treated as missing and leads to the enable-location
     * dialog. Otherwise the onboarding request starts with this fragment as its listener.
     */
    public void checkLocationAndProceed() {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showEnableLocationDialog();
        } else {
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.TELDEVIK_ONBOARDING, new HashMap<>(), this, true, 2).start();
        }
    }

    /**
     * When permission is already granted, location updates start directly; otherwise the system
     * prompt answers in onRequestPermissionsResult. Both rationale branches send the same request.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Removes any earlier callback first, so at most one is registered. High-accuracy updates are
     * requested only after the device settings check succeeds, on the looper of the thread running
     * onSuccess, which is the main thread for activity-scoped listeners.
     */
    public void startLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = new FusedLocationProviderClient(requireContext());

        SettingsClient settingsClient = new SettingsClient(requireContext());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Takes a single fix: updates are removed on the first result, and the outcome of
                // the removal is ignored.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(requireActivity(), new IgnoreResultListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
                // Runs with or without a fix. With none, the coordinates keep their previous
                // values, so starting from 0.0, 0.0 the enable-location dialog appears again.
                checkLocationAndProceed();
            }
        };

        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        // The priority is set on the same request object that the settings check and the update
        // request both use.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task<LocationSettingsResponse> task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        task.addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationResultHolder) {
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(requireActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // RESOLUTION_REQUIRED opens the system dialog for changing settings with request
                // code 100, and its result goes to the activity passed in.
                // SETTINGS_CHANGE_UNAVAILABLE shows a GPS toast, and any other code does nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(requireActivity(), 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMsg = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(requireContext(), errorMsg);
                }
            }
        });
    }

    /**
     * Not cancelable and has only a positive button, so the user leaves it by tapping enable,
     * which restarts the permission check. A failure to show it, for example while the activity is
     * finishing, is only logged.
     */
    public void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        Dialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An interrupted request delivers an empty array, so empty results are treated like a
            // denial and show the enable-location dialog again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Marks the fragment as detached for every callback that tests attachedContext.
        attachedContext = null;
    }

    /**
     * Only qr_status is used, and only while qrVisibilityPending is set; the flag is cleared so
     * later settings answers leave the QR row alone.
     */
    @Override
    public void onSettings(Boolean dmt_status, Boolean teldevik_dmt_status, Boolean aeps_status, Boolean teldevik_aeps_status,
                           Boolean matm_status, Boolean qr_status, String dmt_msg, String teldevik_dmt_msg,
                           String aeps_msg, String matm_msg, Boolean support_status, String support_msg) {
        if (attachedContext != null) {
            if (qrVisibilityPending) {
                qrLayout.setVisibility(qr_status ? View.VISIBLE : View.GONE);
                qrVisibilityPending = false;
            }
        }
    }

    @Override
    public void onToggle(Boolean val) {
        // val is not read. The KYC dialog appears for TYPE_THREE, or for TYPE_ONE when any of the
        // five document fields is empty; && binds tighter than ||, so the document check applies
        // only to TYPE_ONE. For example, TYPE_ONE with only the PAN file empty shows the dialog,
        // and any other status never does.
        if (AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_THREE) ||
                AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_ONE) && (
                        AppUtils.currentUser.getAdhar_file().equals("") || AppUtils.currentUser.getAdhar_file_back().equals("") ||
                                AppUtils.currentUser.getPhoto_file().equals("") || AppUtils.currentUser.getPan_file().equals("") ||
                                AppUtils.currentUser.getBank_document().equals(""))) {

            LayoutInflater inflater = LayoutInflater.from(requireContext());
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.kyc_alert_dialog, null);
            Button cancelButton = view.findViewById(R.id.btnCancel);
            Button uploadKYCButton = view.findViewById(R.id.btnUploadKYC);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
            alertDialog.setCancelable(false);
            alertDialog.setView(view);
            AlertDialog dialog = alertDialog.create();
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Cancel only dismisses; the upload button dismisses and then opens the profile screen
            // with is_qr_view set.
            cancelButton.setOnClickListener(new DismissDialogClickListener(dialog));

            uploadKYCButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), Profile1.class);
                    intent.putExtra("is_qr_view", true);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * For the stored id, an enabled flag opens MoneyTransferRequest, and a disabled one opens
     * MoneyTransferInstructions with DMTStatus, AEPSStatus or MATMStatus. Ids 9 and 27 read
     * dmtEnabled, 16 and 29 read aepsEnabled, and 28 reads matmEnabled. Any other id, including
     * the empty default, starts nothing.
     */
    @Override
    public void onFlags(boolean dmtEnabled, boolean aepsEnabled, boolean matmEnabled) {
        if (attachedContext != null) {
            Intent intent;
            if (selectedServiceId.equals(String.valueOf(9))) {
                if (dmtEnabled) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                }
            } else if (selectedServiceId.equals(String.valueOf(27))) {
                if (dmtEnabled) {
                    // Ids 27 and 29 also need the Teldevik onboarding flag "1". Without it, the
                    // location and onboarding path runs and no activity starts here.
                    if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        // With no fix, the permission and location chain runs first and ends in
                        // checkLocationAndProceed; with an existing fix, the onboarding request
                        // starts immediately.
                        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
                            requestLocationPermission();
                        } else {
                            checkLocationAndProceed();
                        }
                        return;
                    }
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                }
            } else if (selectedServiceId.equals(String.valueOf(16))) {
                if (aepsEnabled) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                }
            } else if (selectedServiceId.equals(String.valueOf(29))) {
                if (aepsEnabled) {
                    if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
                            requestLocationPermission();
                        } else {
                            checkLocationAndProceed();
                        }
                        return;
                    }
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                }
            } else if (selectedServiceId.equals(String.valueOf(28))) {
                if (matmEnabled) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("MATMStatus", true);
                }
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCredentialsReceived(String pid, String pApiKey, String mCode) {
        // Coordinates are sent as strings, for example 12.9716 becomes "12.9716", or "0.0" when no
        // fix was taken. Email is unset when customer_details had none.
        Intent intent = new Intent(requireContext(), HostActivity.class);
        intent.putExtra("pId", pid);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 999 is what onActivityResult matches.
        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 999 is handled, and the message extra is toasted whatever the
        // status value.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Boolean status = data.getBooleanExtra("status", false);
            int response = data.getIntExtra("response", 0);
            String msg = data.getStringExtra("message");

            if (status) {
                // OnBoarded...
            }
            AppUtils.showToast(requireContext(), msg);
        }
    }
}
