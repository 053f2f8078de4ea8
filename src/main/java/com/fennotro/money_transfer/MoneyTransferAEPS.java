/*
 * Runs the banking dashboard for the DMT, AePS and micro ATM services. On every resume it reads
 * the shared HomeActivity.serviceStatuses list and shows either a not-activated message or the
 * dashboard, wires each tile to a click-handler object and requests the home data. Network answers
 * come back through the listener interfaces the activity implements. onResult uses currentStep to
 * tell which request it is answering, so every request this class sends sets currentStep just
 * before sending. Flag callbacks set fields that change the options menu and the fund-transfer
 * tile. Settlement, add-money and EkoPay AEPS launches are built here as dialogs or intents for
 * other screens.
 */
package com.fennotro.money_transfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.fennotro.data.MemberFlagsRequest;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.MemberAccountRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.ModeType;
import com.fennotro.data.PaymentDataListener;
import com.fennotro.data.RequestCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

import app.listeners.SettingsListener;
import requests.FlagsRequestTask;
import app.results.ResponseHandler;
import app.menu.MoneyTransferChargesClick;
import app.menu.DisputeSummaryClick;
import app.menu.DmtMyEarningClick;
import app.menu.AepsDmtTransactionHistoryClick;
import app.menu.MoneyTransferFundClick;
import app.menu.AepsHistoryClick;
import app.menu.AepsMatmClick;
import app.menu.AepsMobileVerificationClick;
import app.menu.AepsOfflineTransferReportClick;
import app.menu.AepsRequestClick;
import app.menu.AepsSettlementMenuClick;
import app.menu.AepsWalletSummaryClick;
import app.menu.AddMoneyClick;
import app.menu.AddMoneyDialogClick;
import app.menu.AddMoneyIciciDialogClick;
import app.menu.AddMoneyPgDialogClick;
import app.menu.BackClick;
import app.menu.CollectPayRequestDialogClick;
import app.menu.DmtWalletSummaryClick;
import app.menu.FundRequestDialogClick;
import app.menu.InternalPaymentMenuClick;
import app.menu.SelectUpiAppDialogClick;
import com.jama.carouselview.CarouselViewListener;

import in.co.eko.ekopay.EkoPayActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements six listener interfaces so that request helpers can hand their results back to this
 * same instance; most requests are built with this passed in several roles at once.
 */
public class MoneyTransferAEPS extends AppCompatActivity implements FlagsCallback, BooleanCallback, ResponseListener, FlagsCallback2, SettingsListener, PaymentDataListener {

    /**
     * Both are looked up in onCreate because onResume switches their visibility before anything
     * else runs; after onResume exactly one of the two is visible.
     */
    public LinearLayout notActivatedLayout;
    public ScrollView activatedLayout;
    /**
     * messageText is only looked up in the not-activated branch of onResume, and the balance views
     * only in the activated branch. onResult can write the balances because the home request is
     * only sent when servicesActive is true.
     */
    public TextView messageText, dmtWalletBalance, aepsWalletBalance;
    public CarouselView carouselView;
    public LinearLayout dmtMoneyTransfer, dmtTransactionHistory, dmtWalletSummary, addMoneyLayout,
            dmtMyEarning, dmtDispute, dmtCharges, dmtFundTransfer, aeps, aepsTransactionHistory,
            aepsSettlement, aepsWalletSummary, dmtWalletLayout, aepsWalletLayout, internalPaymentTransferLayout, matm, offlineTransferReport;
    /**
     * Filled by onToggle from AppUtils.currentUser, not by the home response.
     */
    public TextView memberName, displayId;
    public ImageView profilePhoto;
    public FloatingActionButton homeFab;
    public CardView dmtLayout, aepsLayout, matmLayout;
    /**
     * servicesActive gates the home data request in onResume. isFirstLoad is set in onCreate and
     * cleared only after a balance response parses fully, so the carousel is built at most once
     * per activity instance.
     */
    public Boolean servicesActive = false, isFirstLoad = false;
    /**
     * Copied from onFlagsChanged; in this class the pair only decides the fund-transfer tile's
     * visibility.
     */
    public Boolean settlementEnabled = false, matmEnabled = false;

    // Tells onResult which request the response belongs to
    public Integer currentStep = 0;
    /**
     * currentStep is a boxed Integer, so onResult compares it to these with compareTo rather than
     * with ==.
     */
    public final Integer STEP_BALANCE = 1, STEP_SETTLEMENT = 2, STEP_BENEFICIARIES = 3;

    /**
     * Read by onCreateOptionsMenu; a true value hides that service's activation item even while
     * the service is off.
     */
    public Boolean hideDmtMenu = false, hideAepsMenu = false, hideMatmMenu = false;

    // Request code for the EkoPay AEPS screen
    public final int ekoRequestCode = 10923;

    /**
     * Becomes true when any access_code entry in the home response matches
     * RequestCodes.accessCode; nothing in this class sets it back to false.
     */
    public Boolean hasAccess = false;

    /**
     * Downloads one image off the main thread and shows it in profilePhoto. If opening or decoding
     * fails, the bitmap stays null and the image view is cleared.
     */
    public class FetchProfilePhotoTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // The caller passes a one-element String[] holding the full URL, so only index 0 is
            // read.
            String url = ((String[]) objects)[0];
            Bitmap bitmap = null;

            // try-with-resources closes the stream even when decoding throws; the Firebase
            // Performance wrapper opens the URL so the request is traced.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, which is why the view can be touched here and
            // not in doInBackground.
            profilePhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs each time the screen comes to the front, so statuses changed on other screens are
     * picked up. The views, listeners and requests are also set up again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The not-activated layout is chosen only when all three of DMT, AePS and MATM report
        // false; any one active service shows the dashboard.
        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            servicesActive = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);

            // The string resource holds a format placeholder that is filled with the app name.
            String name = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));

            messageText.setText(name);
        } else {
            servicesActive = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtWalletBalance = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            dmtMoneyTransfer = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistory = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummary = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtMyEarning = findViewById(R.id.dmt_my_earning);
            dmtDispute = findViewById(R.id.dmt_dispute);
            memberName = findViewById(R.id.tvMemberName);
            profilePhoto = findViewById(R.id.ivPhoto);
            dmtCharges = findViewById(R.id.dmt_charges);
            dmtFundTransfer = findViewById(R.id.dmt_fund_transfer);
            aepsWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            aeps = findViewById(R.id.aeps);
            aepsTransactionHistory = findViewById(R.id.aeps_transaction_history);
            aepsSettlement = findViewById(R.id.aeps_settlement);
            aepsWalletSummary = findViewById(R.id.aeps_wallet_summary);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayId = findViewById(R.id.tvDisplayID);
            homeFab = findViewById(R.id.fabHome);
            internalPaymentTransferLayout = findViewById(R.id.internal_payment_transfer_layout);
            matmLayout = findViewById(R.id.matm_layout);
            matm = findViewById(R.id.matm);
            offlineTransferReport = findViewById(R.id.offline_transfer_report);

            // The home button and internal payment tile are hidden on every resume, and the
            // offline transfer report is always shown.
            homeFab.setVisibility(View.GONE);
            internalPaymentTransferLayout.setVisibility(View.GONE);
            offlineTransferReport.setVisibility(View.VISIBLE);
            // Only users whose ID starts with DT or MD send the member flags request (type 4),
            // with this passed as its callbacks. For them onFlagsChanged is where the
            // fund-transfer tile's visibility is set; every other user has it hidden here.
            if (!AppUtils.currentUser.getId().startsWith("DT") && !AppUtils.currentUser.getId().startsWith("MD")) {
                dmtFundTransfer.setVisibility(View.GONE);
            } else {
                new MemberFlagsRequest(this, 4, this, this).send();
            }

            // Each section needs two entries to both be true, here "Money Transfer" and "DMT"; if
            // either is false, the section is hidden.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtLayout.setVisibility(View.VISIBLE);
            } else {
                dmtLayout.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                aepsLayout.setVisibility(View.VISIBLE);
            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmLayout.setVisibility(View.VISIBLE);
            } else {
                matmLayout.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtWalletLayout.setVisibility(View.VISIBLE);
            } else {
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // The AEPS wallet serves both AEPS and micro ATM, so it shows when either service has
            // both of its entries true.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) || (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
            }

            new ResponseHandler(this, this, this, false, 3).requestData();

            // Each tile gets a new handler object that holds this activity, so handlers can start
            // screens from it.
            dmtMoneyTransfer.setOnClickListener(new AepsMobileVerificationClick(this));
            dmtTransactionHistory.setOnClickListener(new AepsDmtTransactionHistoryClick(this));
            dmtWalletSummary.setOnClickListener(new DmtWalletSummaryClick(this));
            addMoneyLayout.setOnClickListener(new AddMoneyClick(this));
            dmtMyEarning.setOnClickListener(new DmtMyEarningClick(this));
            dmtDispute.setOnClickListener(new DisputeSummaryClick(this));
            dmtCharges.setOnClickListener(new MoneyTransferChargesClick(this));
            dmtFundTransfer.setOnClickListener(new MoneyTransferFundClick(this));
            aeps.setOnClickListener(new AepsRequestClick(this));
            aepsTransactionHistory.setOnClickListener(new AepsHistoryClick(this));
            aepsSettlement.setOnClickListener(new AepsSettlementMenuClick(this));
            aepsWalletSummary.setOnClickListener(new AepsWalletSummaryClick(this));
            homeFab.setOnClickListener(new BackClick(this));
            internalPaymentTransferLayout.setOnClickListener(new InternalPaymentMenuClick(this));
            matm.setOnClickListener(new AepsMatmClick(this));
            offlineTransferReport.setOnClickListener(new AepsOfflineTransferReportClick(this));

            ViewUtils.applyClickEffect(dmtMoneyTransfer, dmtTransactionHistory, dmtWalletSummary,
                    addMoneyLayout, dmtMyEarning, dmtDispute, dmtCharges, dmtFundTransfer, internalPaymentTransferLayout, matm, offlineTransferReport);
        }
        // currentStep is set before sending so that onResult parses the reply as balances, slider
        // and access codes. Sending it on every resume refreshes the balances after the user
        // returns from another screen.
        if (servicesActive) {
            currentStep = STEP_BALANCE;
            new ApiRequestTask(this, this, ApiUrls.fetchHomeUrl, new HashMap<String, String>(), this
                    , false).send();
        }
    }

    /**
     * Works like FetchProfilePhotoTask, but the target view comes through the constructor, so each
     * carousel page loads into its own ImageView.
     */
    public class LoadImageTask extends AsyncTask {
        private final ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bitmap = null;

            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Only the matm and aeps_settlement flags are used; the others are ignored. The fund-transfer
     * tile is visible when either is true, for example settlement false and matm true gives
     * VISIBLE. dmtFundTransfer is set in onResume's activated branch, the only place that sends
     * the request leading here.
     */
    @Override
    public void onFlagsChanged(Boolean WalletRequest, Boolean AccountRequest, Boolean UPIRequest, Boolean edit_information, Boolean matm, Boolean aeps_settlement, Boolean dmt2fundTransfer) {
        settlementEnabled = aeps_settlement;
        matmEnabled = matm;
        if (aeps_settlement || matmEnabled) {
            dmtFundTransfer.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransfer.setVisibility(View.GONE);
        }
    }
    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the new hide flags take effect
     * right away.
     */
    @Override
    public void onFlags(boolean hideDmtMenu, boolean hideAepsMenu, boolean hideMatmMenu) {
        this.hideDmtMenu = hideDmtMenu;
        this.hideAepsMenu = hideAepsMenu;
        this.hideMatmMenu = hideMatmMenu;
        invalidateOptionsMenu();
    }
    /**
     * Settlement choices: recharge wallet (MODE_ONE), DMT wallet (MODE_TWO, listed only while DMT
     * is active), or bank. The bank choice opens the Teldevik or the plain beneficiary list
     * depending on isTeldevik. onResult calls this with false.
     */
    public void showSettlementMenu(Boolean isTeldevik) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.settlement_menu, null);

        RoundRectView rechargeLayout = view.findViewById(R.id.recharge_layout), dmtLayout = view.findViewById(R.id.dmt_layout),
                bankLayout = view.findViewById(R.id.bank_layout);

        // The DMT choice here depends only on the "DMT" entry, while the dashboard's DMT section
        // also needs "Money Transfer".
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmtLayout.setVisibility(View.VISIBLE);
        } else {
            dmtLayout.setVisibility(View.GONE);
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own rounded shapes show
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice dismisses the dialog before starting the next screen, so the menu is
                // not still showing when the user comes back.
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", ModeType.MODE_ONE);
                startActivity(intent);
            }
        });

        dmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", ModeType.MODE_TWO);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isTeldevik) {
                    startActivity(new Intent(MoneyTransferAEPS.this, TeldevikAEPSBeneficiaries.class));
                } else {
                    startActivity(new Intent(MoneyTransferAEPS.this, AEPSBeneficiaries.class));
                }
            }
        });

        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
    }

    /**
     * Builds the add-money dialog from the settings answer. Only the message texts and the payment
     * gateway flag are applied here. The UPI and UPI-apps layouts are hidden whatever the flags
     * say, and the bank layout keeps the visibility it was inflated with.
     */
    @Override
    public void onSettings(Boolean upi, Boolean bank, Boolean payment_gateway, Boolean upi_info, Boolean icici, Boolean collect_request_upi, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean pgUpi, String collectRequestUPIMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = view.findViewById(R.id.upi_layout), bankLayout = view.findViewById(R.id.bank_layout),
                upiAppsLayout = view.findViewById(R.id.upi_apps_layout),
                payment_gatewayLayout = view.findViewById(R.id.payment_gateway_layout),
                iciciLayout = view.findViewById(R.id.icici_layout),
                collect_request_upi_Layout = view.findViewById(R.id.collect_pay_request_layout);
        TextView upi_msg = view.findViewById(R.id.tvUPIMsg), bank_msg = view.findViewById(R.id.tvBankMsg),
                upi_info_msg = view.findViewById(R.id.tvUPIAppMsg),
                payment_gateway_msg = view.findViewById(R.id.tvPaymentGatewayMsg),
                icici_msg = view.findViewById(R.id.tvICICIMsg);

        upi_msg.setText(upiMsg);
        upi_info_msg.setText(upiAppMsg);
        payment_gateway_msg.setText(paymentGatewayMsg);
        icici_msg.setText(iciciMsg);
        // Hidden layouts still get click handlers below, but they cannot be tapped while GONE.
        upiLayout.setVisibility(View.GONE);

        upiAppsLayout.setVisibility(View.GONE);

        if (!payment_gateway) {
            payment_gatewayLayout.setVisibility(View.GONE);
        } else {
            payment_gatewayLayout.setVisibility(View.VISIBLE);
        }

        if (!icici) {
            iciciLayout.setVisibility(View.GONE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }
        if (!collect_request_upi) {
            collect_request_upi_Layout.setVisibility(View.GONE);
        } else {
            collect_request_upi_Layout.setVisibility(View.GONE);
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Each handler receives the dialog as well as the activity, so it can dismiss the dialog
        // when it acts.
        upiLayout.setOnClickListener(new AddMoneyDialogClick(this, dialog));

        bankLayout.setOnClickListener(new FundRequestDialogClick(this, dialog));

        upiAppsLayout.setOnClickListener(new SelectUpiAppDialogClick(this, dialog));

        payment_gatewayLayout.setOnClickListener(new AddMoneyPgDialogClick(this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciDialogClick(this, dialog));
        collect_request_upi_Layout.setOnClickListener(new CollectPayRequestDialogClick(this, dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout,
                payment_gatewayLayout, iciciLayout, collect_request_upi_Layout);
    }

    /**
     * Does nothing when isChecked is false. Otherwise it fills the name and ID from
     * AppUtils.currentUser.
     */
    @Override
    public void onToggle(Boolean isChecked) {
        if (isChecked) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayId.setText(AppUtils.currentUser.getId());

            // A blank photo file name skips the download, so the image view keeps whatever it
            // showed before; otherwise the URL is profilePhotoBaseUrl followed by the file name.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new FetchProfilePhotoTask().execute(new String[]{AppConstants.profilePhotoBaseUrl + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    /**
     * Error responses are ignored, with no message and no UI change. Successful ones are routed by
     * currentStep, which the caller set just before sending the request.
     */
    @Override
    public void onResult(String response, boolean error) {
        if (!error) {
            if (currentStep.compareTo(STEP_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Slider images are read only on the first successful load; later resumes
                    // refresh only the balances and access codes.
                    if (isFirstLoad) {
                        JSONArray sliders = jsonObject.getJSONArray("slider");
                        ArrayList sliderImages = new ArrayList();

                        for (int i = 0; i < sliders.length(); i++) {
                            JSONObject sliderObject = sliders.getJSONObject(i);
                            String imgName = sliderObject.getString("slider_image");
                            sliderImages.add(imgName);
                        }

                        // An empty slider array leaves the carousel untouched.
                        if (sliderImages.size() > 0) {
                            carouselView.setSize(sliderImages.size());
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView slider_image = view.findViewById(R.id.slider_image);
                                    // onBindView runs for each page the carousel binds, and each
                                    // call starts its own download into that page's ImageView.
                                    new LoadImageTask(slider_image).execute(new String[]{AppConstants.sliderBaseUrl + sliderImages.get(position)});
                                }
                            });
                            carouselView.show();
                        }
                    }

                    // A missing dmt_balance key throws here and jumps to the outer catch. That
                    // skips the AEPS balance, the access codes and the isFirstLoad reset, so the
                    // next resume tries the slider again.
                    String balance = jsonObject.getString("dmt_balance");
                    BigDecimal bal = BigDecimal.ZERO;
                    try {
                        // A value BigDecimal cannot parse shows as zero instead of failing the
                        // whole response.
                        bal = new BigDecimal(balance);
                    } catch (Exception e) {
                        bal = BigDecimal.ZERO;
                    }
                    // Rounded half-up to two places: "1234.5" shows as "₹ 1234.50" and "10.005" as
                    // "₹ 10.01".
                    dmtWalletBalance.setText("₹ " + bal.setScale(2, RoundingMode.HALF_UP));

                    // aeps_balance is optional; when it is absent, the AEPS balance text keeps its
                    // previous value.
                    if (jsonObject.has("aeps_balance")) {
                        String aeps_balance = jsonObject.getString("aeps_balance");
                        BigDecimal aeps_bal = BigDecimal.ZERO;
                        try {
                            aeps_bal = new BigDecimal(aeps_balance);
                        } catch (Exception e) {
                            aeps_bal = BigDecimal.ZERO;
                        }
                        aepsWalletBalance.setText("₹ " + aeps_bal.setScale(2, RoundingMode.HALF_UP));
                    }

                    if(jsonObject.has("access_code")){
                        JSONArray access_code_array = jsonObject.getJSONArray("access_code");

                        for(int i = 0; i < access_code_array.length(); i++){
                            JSONObject object = access_code_array.getJSONObject(i);
                            // The match is an exact string comparison with
                            // RequestCodes.accessCode.toString(), and the loop stops at the first
                            // match.
                            if(object.getString("access_code").equals(RequestCodes.accessCode.toString())){
                                hasAccess = true;
                                break;
                            }
                        }
                    }

                    // Only reached when every read above succeeded.
                    isFirstLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentStep.compareTo(STEP_SETTLEMENT) == 0) {
                try {
                    // The raw response text, not JSON, is compared with "1"; that case opens the
                    // settlement menu with the plain beneficiary list for the bank choice.
                    if (response.equals("1")) {
                        showSettlementMenu(false);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.aeps_settlement_status, null);

                        Button register = view.findViewById(R.id.btnRegister);

                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        register.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The step is switched before sending, so the registration reply
                                // is parsed by the beneficiaries branch below.
                                currentStep = STEP_BENEFICIARIES;
                                HashMap<String, String> data = new HashMap<>();
                                // The mobile number and the full name are passed through
                                // AppUtils.encrypt before they are put in the request.
                                data.put("mobile_number", AppUtils.encrypt(AppUtils.currentUser.getMobile()));
                                data.put("name", AppUtils.encrypt(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname()));
                                new ApiRequestTask(MoneyTransferAEPS.this, MoneyTransferAEPS.this, ApiUrls.registerAepsUrl, data, MoneyTransferAEPS.this, true).send();
                            }
                        });

                        ViewUtils.applyClickEffect(register);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentStep.compareTo(STEP_BENEFICIARIES) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If status or message is missing, the exception is caught below and no toast
                    // is shown.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server message is shown whatever the status. Only status "1" goes on to
                    // the non-Teldevik beneficiary list.
                    AppUtils.showToast(this, message);

                    if (status.equals("1")) {
                        startActivity(new Intent(MoneyTransferAEPS.this, AEPSBeneficiaries.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the EkoPay AEPS launch bundle from the received keys and starts it for a result under
     * ekoRequestCode. The secret key and timestamp go in as plain extras and again as a JSON
     * string in callback_url_custom_params. The authenticationKey argument is passed as
     * callback_url.
     */
    @Override
    public void onDataReceived(String secretKey, String secretKeyTimestamp, String developerKey, String initiatorId, String authenticationKey, String userCode, String initiatorLogoUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("secret_key", secretKey);
            jsonObject.put("secret_key_timestamp", secretKeyTimestamp);

            Intent intent = new Intent(MoneyTransferAEPS.this, EkoPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secretKeyTimestamp);
            bundle.putString("secret_key", secretKey);
            bundle.putString("developer_key", developerKey);
            bundle.putString("initiator_id", initiatorId);
            bundle.putString("callback_url", authenticationKey);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", jsonObject.toString());
            bundle.putString("user_code", userCode);
            bundle.putString("initiator_logo_url", initiatorLogoUrl);
            // The partner name is the app name, and the language comes from
            // AppUtils.getLanguageCode for this context.
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", AppUtils.getLanguageCode(this));
            intent.putExtras(bundle);
            startActivityForResult(intent, ekoRequestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EzyPay result
        if (requestCode == 111 && data != null) {
            String result = data.getStringExtra("ezypay_response_inner");
            if (!result.equals("")) {
                AppUtils.showToast(this, result);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.no_transaction_done_yet));
            }
        }
        // EKO AEPS
        else if (requestCode == ekoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("result");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String message = data.getStringExtra("result");
                    if (message != null && !message.equalsIgnoreCase("")) {
                    }
                }
            }
        }
    }

    /**
     * isFirstLoad is set here, so the first successful home response in this instance builds the
     * carousel. The two root layouts are found here because onResume uses them right after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_a_e_p_s);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isFirstLoad = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // The flags request is sent once per activity instance, not on every resume.
        new FlagsRequestTask(this, this, new HashMap(), this, true).send();
    }

    /**
     * Each activation item first follows its main service entry ("Money Transfer", "AEPS", "Micro
     * ATM"). It is then hidden if its hide flag is set or its second entry is already true. For
     * example, with "AEPS" true, "AePS" false and hideAepsMenu false, Activate AEPS shows and
     * Check AEPS Status keeps its layout visibility. If "AePS" is true, both are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.money_transfer_menu, menu);

        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem miActivateMATM = menu.findItem(R.id.miActivateMATM);

        miActivateDMT.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses));
        miActivateAEPS.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses));
        miActivateMATM.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));

        if (hideDmtMenu || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            miActivateDMT.setVisible(false);
        }

        if (hideAepsMenu || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            miActivateAEPS.setVisible(false);
            miCheckAEPSStatus.setVisible(false);
        }

        if (hideMatmMenu || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            miActivateMATM.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The activation items close this screen before opening the instructions screen with
            // one boolean extra naming the service, so going back from there does not return here.
            case R.id.miActivateDMT:
                finish();
                Intent intentDMTInstructions = new Intent(this, MoneyTransferInstructions.class);
                intentDMTInstructions.putExtra("DMTStatus", true);
                startActivity(intentDMTInstructions);
                break;
            case R.id.miActivateAEPS:
                finish();
                Intent intentAEPSInstructions = new Intent(this, MoneyTransferInstructions.class);
                intentAEPSInstructions.putExtra("AEPSStatus", true);
                startActivity(intentAEPSInstructions);
                break;
            case R.id.miCheckAEPSStatus:
                // The status check stays on this screen and sends a member account request of type
                // 2, with this as its callback.
                new MemberAccountRequest(this, this, true, 2).send();
                break;
            case R.id.miActivateMATM:
                finish();
                Intent intentMATMInstructions = new Intent(this, MoneyTransferInstructions.class);
                intentMATMInstructions.putExtra("MATMStatus", true);
                startActivity(intentMATMInstructions);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list is written back into the static HomeActivity field. Android calls
        // onRestoreInstanceState before onResume, so onResume reads the restored statuses.
        HomeActivity.serviceStatuses = (ArrayList) state.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The shared service status list is saved with the activity state so it can be put back
        // when the activity is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
