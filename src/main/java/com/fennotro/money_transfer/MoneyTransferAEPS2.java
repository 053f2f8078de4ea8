/*
 * Shows a banking hub for money transfer (DMT) and AePS services. It chooses between an activated
 * view and a not-activated message using the service statuses held in
 * HomeActivity.serviceStatuses. onCreate binds the two top-level layouts and starts a flags
 * request. onResume binds every entry view, shows or hides each DMT and AePS section, attaches
 * click handlers and sends a balance request; onResult fills the slider carousel once and formats
 * both wallet balances. The other callbacks update the member header, the fund-transfer entry and
 * the options menu, or launch EkoPayActivity, and two AsyncTask subclasses download bitmaps off
 * the main thread.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.fennotro.data.MemberFlagsRequest;

import com.fennotro.data.MemberAccountRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.PaymentDataListener;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

import app.results.ResponseHandler;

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

import app.menu.AepsHistoryClick;
import app.menu.AepsRequestClick;
import app.menu.Aeps2SettlementMenuClick;
import app.menu.AepsMobileVerificationDmtClick;
import app.menu.AepsWalletSummaryClick;
import app.menu.DisputeSummaryClick;
import app.menu.DmtChargesClick;
import app.menu.DmtMyEarningClick;
import app.menu.DmtTransactionHistoryClick;
import app.menu.DmtWalletSummaryClick;
import app.menu.FundRequestDmtClick;
import app.menu.MoneyTransferChargesClick;
import app.menu.MoneyTransferFundClick;
import app.menu.NetlinkMobileVerificationClick;

import requests.FlagsRequestTask;

/**
 * This activity is passed as the listener to several request helpers, so their replies come back
 * through the callback methods implemented below.
 */
public class MoneyTransferAEPS2 extends AppCompatActivity implements FlagsCallback2, FlagsCallback, BooleanCallback, PaymentDataListener, ResponseListener {

    /**
     * activated is set in onResume and decides whether the balance request is sent. sliderPending
     * is set in onCreate and cleared only after a balance response parses fully, so the carousel
     * is filled once per creation. dmtEnabled and aepsEnabled mirror the last onFlagsChanged call.
     */
    public Boolean activated = false, sliderPending = false, dmtEnabled = false, aepsEnabled = false;
    /**
     * requestState starts at initialValue (0) and becomes readyState (1) just before the balance
     * request, so onResult ignores responses that arrive before the first activated onResume.
     * initialValue is a static constant, so it may be used here even though it is declared further
     * down.
     */
    public Integer requestState = initialValue, readyState = 1;
    public LinearLayout notActivatedLayout, addMoneyLayout, aepsTransactionHistory, dmtMoneyTransfer, dmtTransactionHistory, dmtWalletSummary, dmtMyEarning, dmtDispute, dmtCharges, dmtFundTransfer, aepsButton, aepsSettlement, aepsWalletSummary, dmtWalletLayout, aepsWalletLayout, dmtMoneyTransfer2, dmtCharges2;
    public ScrollView activatedLayout;
    public TextView messageView, dmtBalanceView, memberNameView,aepsBalanceView, displayIdView;
    public CarouselView carouselView;
    public ImageView photoView;
    /**
     * Set by onFlags and read by onCreateOptionsMenu to suppress the activation menu items.
     */
    public Boolean dmtHidden = false, aepsHidden = false;
    public CardView dmtLayout, aepsLayout, dmtLayout1, dmtLayout2;

    /**
     * Passed to startActivityForResult in onDataReceived and matched again in onActivityResult.
     */
    public final int ekoRequestCode = 10923;

    /**
     * Runs on every return to the screen, so all views are looked up and all listeners attached
     * again each time. Both branches rely on notActivatedLayout and activatedLayout having been
     * bound in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The screen counts as activated if either the DMT or the AePS status is on, even when the
        // other is off.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            activated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);
            carouselView = findViewById(R.id.carouselView);
            dmtBalanceView = findViewById(R.id.tvDMTWalletBalance);
            dmtMoneyTransfer = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistory = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummary = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtMyEarning = findViewById(R.id.dmt_my_earning);
            dmtDispute = findViewById(R.id.dmt_dispute);
            memberNameView = findViewById(R.id.tvMemberName);
            dmtCharges = findViewById(R.id.dmt_charges);
            dmtFundTransfer = findViewById(R.id.dmt_fund_transfer);
            aepsBalanceView = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            aepsButton = findViewById(R.id.aeps);
            aepsTransactionHistory = findViewById(R.id.aeps_transaction_history);
            aepsSettlement = findViewById(R.id.aeps_settlement);
            aepsWalletSummary = findViewById(R.id.aeps_wallet_summary);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            photoView = findViewById(R.id.ivPhoto);
            displayIdView = findViewById(R.id.tvDisplayID);
            dmtMoneyTransfer2 = findViewById(R.id.dmt_money_transfer_2);
            dmtCharges2 = findViewById(R.id.dmt_charges_2);
            dmtLayout1 = findViewById(R.id.dmt_layout_1);
            dmtLayout2 = findViewById(R.id.dmt_layout_2);

            // Only users whose IDs start with DT or MD trigger the member flags request;
            // onFlagsChanged may later show the fund-transfer entry. For every other user that
            // entry is hidden here.
            if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                new MemberFlagsRequest(this, 4, this, this).send();
            } else {
                dmtFundTransfer.setVisibility(View.GONE);
            }

            // independently hide money transfer slabs
            if((!ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) || !ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)){
                // Reached when neither Money Transfer variant is on, or when DMT itself is off.
                // For example, Money Transfer on with DMT off still hides the whole DMT block,
                // including both variant cards.
                dmtWalletLayout.setVisibility(View.GONE);
                dmtLayout.setVisibility(View.GONE);
                dmtLayout1.setVisibility(View.GONE);
                dmtLayout2.setVisibility(View.GONE);
            } else {
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtLayout.setVisibility(View.VISIBLE);
                // Each variant card follows its own status. With only Money Transfer 2 on,
                // dmtLayout and dmtLayout2 are visible and dmtLayout1 is gone.
                if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)){
                    dmtLayout1.setVisibility(View.VISIBLE);
                } else {
                    dmtLayout1.setVisibility(View.GONE);
                }

                if(ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)){
                    dmtLayout2.setVisibility(View.VISIBLE);
                } else {
                    dmtLayout2.setVisibility(View.GONE);
                }
            }
            
            // The AePS wallet and section appear only when both the "AEPS" and the "AePS" statuses
            // are on; either one alone hides them.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
                aepsLayout.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
                aepsLayout.setVisibility(View.GONE);
            }

            //Toggle setFlags
            ResponseHandler responseHandler = new ResponseHandler(this, this, this, false, 3);
            // Sent on every resume alongside the balance request, with this activity as its
            // listener, so its reply arrives through one of this class's callbacks.
            responseHandler.requestData();

            // Each entry gets its own handler object. The two money-transfer entries route to
            // different verification handlers, and dmtCharges2 uses a different charges handler
            // from dmtCharges.
            dmtMoneyTransfer.setOnClickListener(new AepsMobileVerificationDmtClick(this));
            dmtMoneyTransfer2.setOnClickListener(new NetlinkMobileVerificationClick(this));
            dmtTransactionHistory.setOnClickListener(new DmtTransactionHistoryClick(this));
            dmtWalletSummary.setOnClickListener(new DmtWalletSummaryClick(this));
            addMoneyLayout.setOnClickListener(new FundRequestDmtClick(this));
            dmtMyEarning.setOnClickListener(new DmtMyEarningClick(this));
            dmtDispute.setOnClickListener(new DisputeSummaryClick(this));
            dmtCharges.setOnClickListener(new MoneyTransferChargesClick(this));
            dmtFundTransfer.setOnClickListener(new MoneyTransferFundClick(this));
            aepsButton.setOnClickListener(new AepsRequestClick(this));
            aepsTransactionHistory.setOnClickListener(new AepsHistoryClick(this));
            aepsSettlement.setOnClickListener(new Aeps2SettlementMenuClick(this));
            aepsWalletSummary.setOnClickListener(new AepsWalletSummaryClick(this));
            dmtCharges2.setOnClickListener(new DmtChargesClick(this));

            // Only the DMT entries are passed here; the AePS entries and dmtCharges2 are not.
            ViewUtils.setupViews(dmtMoneyTransfer, dmtTransactionHistory, dmtWalletSummary, addMoneyLayout, dmtMyEarning, dmtDispute, dmtCharges, dmtFundTransfer, dmtMoneyTransfer2);
        } else {
            activated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            messageView = findViewById(R.id.tvMessage);
            // The app name is inserted into the not-activated message string as its format
            // argument.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageView.setText(message);
        }

        // Sets requestState before sending, because onResult only parses replies once requestState
        // equals readyState. The request carries an empty parameter map.
        if (activated) {
            requestState = readyState;
            HashMap<String, String> params = new HashMap<>();
            ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.dmtAepsBalance, params, this, false);
            request.send();
        }
    }

    @Override
    public void onResult(String response, boolean result) {
        if (!result && requestState.compareTo(readyState) == 0) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (sliderPending) {
                    JSONArray jsonArray = responseObject.getJSONArray("slider");

                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sliderImages.add(jsonArray.getJSONObject(i).getString("slider_image"));
                    }

                    // An empty slider array leaves the carousel untouched, yet sliderPending is
                    // still cleared below, so no later response fills it.
                    if (sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        carouselView.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                ImageView sliderImage = (ImageView) view.findViewById(R.id.slider_image);
                                new ImageLoadTask(sliderImage).execute(new String[]{AppConstants.sliderImageBaseUrl + sliderImages.get(position)});
                            }
                        });
                        carouselView.show();
                    }
                }
                String dmtBal = responseObject.getString("dmt_balance");
                BigDecimal dBal;
                // A balance that is not a valid number is shown as zero rather than aborting the
                // update. For example, "abc" becomes "₹ 0.00".
                try {
                    dBal = new BigDecimal(dmtBal);
                } catch (Exception ex) {
                    dBal = BigDecimal.ZERO;
                }
                // Rounds to two decimals using HALF_UP: "1234.5" becomes "₹ 1234.50" and "10.005"
                // becomes "₹ 10.01".
                dmtBal = "₹ " + dBal.setScale(2, RoundingMode.HALF_UP);
                dmtBalanceView.setText(dmtBal);
                // aeps_balance is optional. When it is absent, aepsBalanceView keeps whatever text
                // it already had.
                if(responseObject.has("aeps_balance")){
                    String aepsBal = responseObject.getString("aeps_balance");
                    BigDecimal aBal;
                    try {
                        aBal = new BigDecimal(aepsBal);
                    } catch (Exception ex) {
                        aBal = BigDecimal.ZERO;
                    }
                    aepsBal = "₹ " + aBal.setScale(2, RoundingMode.HALF_UP);
                    aepsBalanceView.setText(aepsBal);
                }
                // Cleared only after every step above succeeds, so a failed pass retries the
                // slider on the next response.
                sliderPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onToggle(Boolean result) {
        if(result) {
            memberNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdView.setText(AppUtils.currentUser.getId());
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new ProfilePhotoTask().execute(new String[]{AppConstants.profilePhotoBaseUrl + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    /**
     * A raw AsyncTask. execute receives a String[], so the varargs array arriving in
     * doInBackground is that same array and the cast holds; element 0 is the URL. Any failure is
     * printed and null is returned, which then clears the photo view.
     */
    public final class ProfilePhotoTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String stringUrl = ((String[]) objects)[0];
            Bitmap itemBMP = null;
            try {
                URL url = new URL(stringUrl);
                // Try-with-resources closes the stream after decoding.
                // FirebasePerfUrlConnection.openStream opens the URL the way URL.openStream does
                // while also recording network metrics.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                    itemBMP = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return itemBMP;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            // onPostExecute runs on the main thread, which is why the view can be updated here.
            super.onPostExecute(bmp);
            photoView.setImageBitmap(bmp);
        }
    }

    /**
     * Uses the same download-and-decode steps as ProfilePhotoTask, but writes to the ImageView
     * given at construction, so each carousel page gets its own task and target.
     */
    public final class ImageLoadTask extends AsyncTask {
        public final ImageView imageView;
        public ImageLoadTask(ImageView imageView1) {
            imageView = imageView1;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String stringUrl = ((String[]) objects)[0];
            Bitmap itemBMP = null;
            try {
                URL url = new URL(stringUrl);
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                    itemBMP = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return itemBMP;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            // Runs on the main thread. A failed download passes null here, which leaves the page
            // blank.
            super.onPostExecute(bmp);
            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * The starting value of requestState, distinct from readyState (1), so the gate in onResult
     * starts closed.
     */
    public static final int initialValue = 0;

    @Override
    public void onDataReceived(String secretKey, String timestamp, String deviceKey, String initiatorKey, String callbackUrl, String userCode, String initiatorLogo) {
        try {
            JSONObject callback_url_custom_paramsObject = new JSONObject();
            callback_url_custom_paramsObject.put("secret_key", secretKey);
            callback_url_custom_paramsObject.put("secret_key_timestamp", timestamp);
            Intent intent = new Intent(this, EkoPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", timestamp);
            bundle.putString("secret_key", secretKey);
            bundle.putString("developer_key", deviceKey);
            bundle.putString("initiator_id", initiatorKey);
            bundle.putString("callback_url", callbackUrl);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", callback_url_custom_paramsObject.toString());
            bundle.putString("user_code", userCode);
            bundle.putString("initiator_logo_url", initiatorLogo);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", AppUtils.getLanguageCode(this));
            intent.putExtras(bundle);
            startActivityForResult(intent, ekoRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ekoRequestCode) {
            if (resultCode == RESULT_OK) {
                String aeps_Result = data.getStringExtra("result");

            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        if (result.equalsIgnoreCase("")) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps2);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before the flags request and the later balance request, or onResult would
        // skip the slider.
        sliderPending = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        //CheckServiceStatus
        new FlagsRequestTask(MoneyTransferAEPS2.this, this, new HashMap(), this, true).send();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem activateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem activateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem aepsStatusCheck = menu.findItem(R.id.miCheckAEPSStatus);
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            activateDMT.setVisible(true);
        } else {
            activateDMT.setVisible(false);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
            activateAEPS.setVisible(true);
        } else {
            activateAEPS.setVisible(false);
        }

        if (dmtHidden || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            activateDMT.setVisible(false);
        }

        // The status-check item is hidden only in this case; otherwise it keeps its visibility
        // from the menu resource.
        if (aepsHidden || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            activateAEPS.setVisible(false);
            aepsStatusCheck.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                finish();
                Intent dmtStat = new Intent(this, MoneyTransferInstructions.class);
                dmtStat.putExtra("DMTStatus", true);
                startActivity(dmtStat);
                break;

            case R.id.miActivateAEPS:
                finish();
                Intent activateAEPS = new Intent(this, MoneyTransferInstructions.class);
                activateAEPS.putExtra("AEPSStatus", true);
                startActivity(activateAEPS);
                break;

            case R.id.miCheckAEPSStatus:
                new MemberAccountRequest(MoneyTransferAEPS2.this, this, true, 2).send();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //Toggle callback
    @Override
    public void onFlagsChanged(Boolean resetPinET, Boolean changeMpinET, Boolean changeTpinET, Boolean mobileMoneyENBL, Boolean aepsENBL, Boolean dmtENBL, Boolean accountENBL) {
        // Only the AePS and DMT flags are used, and the fund-transfer entry shows when either is
        // true. dmtFundTransfer is bound in onResume, so this must arrive after onResume has run.
        aepsEnabled = aepsENBL;
        dmtEnabled = dmtENBL;
        if (aepsEnabled || dmtEnabled) {
            dmtFundTransfer.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransfer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the hide flags and calls invalidateOptionsMenu, which makes onCreateOptionsMenu run
     * again so the new flags take effect.
     */
    @Override
    public void onFlags(boolean dmt, boolean aeps, boolean mobileMoney) {
        dmtHidden = dmt;
        aepsHidden = aeps;
        invalidateOptionsMenu();
    }
}
