/*
 * Drives the home dashboard: it binds the views, hides the optional sections, and routes taps to
 * screens, dialogs or server requests. Every resume asks for the wallet balance, and while loading
 * is still true that answer sends the home request. The home response rebuilds the current user,
 * the service statuses shared through HomeActivity.serviceStatuses, the news ticker, the alert
 * image, the service grids and the slider. Every response sent with this fragment as listener
 * arrives in onResult, which picks its branch from currentRequest alone. Other callbacks handle
 * money-transfer flags, add-money settings, onboarding credentials and location, and three
 * AsyncTask classes fetch bitmaps off the main thread.
 */
package com.fennotro.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.actions.AddMoneyClickListener;
import app.dialog.actions.AddMoneyHDFCBankClickListener;
import app.dialog.actions.AddMoneyICICIClickListener;
import app.dialog.actions.AddMoneyPGClickListener;
import app.dialog.actions.CollectPayRequestClickListener;
import app.dialog.actions.DismissDialogOnlyCallback;
import app.dialog.actions.FundRequestClickListener;
import app.dialog.actions.ProfileNewQrCallback;
import app.dialog.actions.RazorpayAddMoneyUPIClickListener;
import app.dialog.actions.SelectUPIAppClickListener;
import app.dialog.actions.ServiceSelectionClickListener;
import app.dialog.actions.UpiPaymentHomeClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dialogmodel.DialogButton;

import dialog.ConfirmDialog;

import app.results.ResponseHandler;

import app.listeners.FlagPairListener;
import app.listeners.SettingsListener;

import onboarding.OnboardingListener;

import requests.FlagsRequestTask;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.BankAccountOpening;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.OffersActivity1;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.MenuItem2;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.OfferItem;
import com.fennotro.data.RequestCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.payment_gateway.all_upi.AllUPI;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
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

public class HomeFragment extends Fragment implements ResponseListener, BooleanCallback, FlagsCallback2,
        SettingsListener, FlagPairListener, OnboardingListener {

    /**
     * Request code for the fine-location permission prompt; onRequestPermissionsResult ignores any
     * result that carries a different code.
     */
    public final Integer locationPermissionRequestCode = 101;

    public ImageView profileImage;
    public TextView memberName, todaysSale, walletBalance, commission, newsText;
    /**
     * Service grids. Each one is paired with a shimmer placeholder that shows while the home
     * request is pending and is swapped out when the home response arrives. In this class only the
     * recharge and bill-payment grids are given cells.
     */
    public GridLayout glRecharge, glBillPayment, glBooking, glOthers, glUtilities, glPayment, glFinancialServices;
    public static final int DEFAULT_STATE = 0;
    /**
     * Tappable tiles and section containers. onCreateView hides most of them and wires their
     * clicks, and later responses decide whether a few of them come back.
     */
    public LinearLayout addMoneyLayout, requestLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout,
            qrLayout, transactionReportLayout, whatsappSupportLayout, ecommerceLayout, utiServicesLayout,
            aepsLayout, dmtMoneyTransferLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout,
            internalPaymentTransferLayout, offersContainer, offersWrapper, youtubeLayout, instagramLayout,
            telegramLayout, facebookLayout, financialServicesCard;
    public TextView aepsWalletBalance;
    public CarouselView carouselView, carouselView1;
    /**
     * Section cards. Most start hidden, and populateServiceGrids hides the recharge and
     * bill-payment cards when their grid would have no items.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, aepsCard,
            utilitiesCard, offersSliderCard, offersCard, rewardsCard, referAndEarnCard, paymentCard,
            socialMediaCard;
    /**
     * Set in onAttach and cleared in onDetach. Async callbacks test it for null before touching
     * views or calling requireContext, which throws once the fragment is detached.
     */
    public Context attachedContext;
    /**
     * onResult has no other way to tell responses apart, so this must be set just before every
     * send. If two requests overlap, the earlier response is handled by the branch of whichever
     * request was sent last. The social buttons' listeners set it only while their response is
     * handled.
     */
    public Integer currentRequest = 0;
    /**
     * Tags stored in currentRequest and matched in onResult with compareTo, which compares values;
     * == on boxed Integer objects would compare references. Each value must stay distinct, because
     * onResult's else-if chain runs only the first branch that matches.
     */
    public final Integer homeRequest = 1, walletRequest = 2, panRequest = 3, insuranceRequest = 4,
            whatsappRequest = 5, authRequest = 6, paymentGatewayRequest = 7, upiRequest = 8, offersRequest = 9,
            youtubeRequest = 10, instagramRequest = 11, telegramRequest = 12, facebookRequest = 13;
    /**
     * Placeholders for the seven grids above, in the same order. They are visible while the home
     * request runs and gone once it answers successfully.
     */
    public ShimmerFrameLayout shimmer_recharge, shimmer_bill_payment, shimmer_booking, shimmer_others,
            shimmer_utilities, shimmer_payment, shimmer_financial_services;
    /**
     * True from onCreateView until the home response has been handled. While it is true, each
     * wallet response sends the home request. A failed or errored home response leaves it true, so
     * the next resume tries again.
     */
    public Boolean loading = false;
    /**
     * Rebuilt from the type "1" notifications of each home response and passed whole to NewsList
     * when the ticker is tapped.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    /**
     * All three start false and are only ever set to true, by updateAuthorizations. The last two
     * travel to UTIServices as intent extras.
     */
    public Boolean utiRegistrationEnabled = false, utiCouponEnabled = false, utiEnabled = false;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until a location callback delivers a fix, so onCredentialsReceived sends "0.0"
     * strings if no fix has arrived yet.
     */
    public Double latitude = 0.0, longitude = 0.0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so that later async callbacks can check whether the fragment is still attached.
        attachedContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as a fragment's view must be; the framework adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Marks the first home load as pending. onResult's wallet branch reads this flag to decide
        // whether to chain the home request.
        loading = true;

        profileImage = v.findViewById(R.id.ivPhoto);
        memberName = v.findViewById(R.id.tvMemberName);
        addMoneyLayout = v.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = v.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = v.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = v.findViewById(R.id.money_transfer_layout);
        glRecharge = v.findViewById(R.id.glRecharge);
        carouselView = v.findViewById(R.id.carouselView);
        newsText = v.findViewById(R.id.tvNews);
        walletBalance = v.findViewById(R.id.tvWalletBalance);
        shimmer_recharge = v.findViewById(R.id.shimmer_layout);
        glBillPayment = v.findViewById(R.id.glBillPayment);
        shimmer_bill_payment = v.findViewById(R.id.shimmer_layout_1);
        bookingCard = v.findViewById(R.id.cvBooking);
        glBooking = v.findViewById(R.id.glBooking);
        shimmer_booking = v.findViewById(R.id.shimmer_layout_2);
        othersCard = v.findViewById(R.id.cvOthers);
        glOthers = v.findViewById(R.id.glOthers);
        shimmer_others = v.findViewById(R.id.shimmer_layout_3);
        requestLayout = v.findViewById(R.id.request_layout);
        qrLayout = v.findViewById(R.id.qr_layout);
        transactionReportLayout = v.findViewById(R.id.transaction_report_layout);
        todaysSale = v.findViewById(R.id.tvTodaysSale);
        commission = v.findViewById(R.id.tvCommission);
        rechargeCard = v.findViewById(R.id.cvRecharge);
        billPaymentCard = v.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = v.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = v.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = v.findViewById(R.id.uti_services_layout);
        aepsCard = v.findViewById(R.id.aeps_layout);
        aepsLayout = v.findViewById(R.id.aeps);
        dmtMoneyTransferLayout = v.findViewById(R.id.dmt_money_transfer);
        aepsSettlementLayout = v.findViewById(R.id.aeps_settlement);
        aepsWalletSummaryLayout = v.findViewById(R.id.aeps_wallet_summary);
        aepsWalletBalance = v.findViewById(R.id.tvAEPSWalletBalance);
        accountOpeningLayout = v.findViewById(R.id.account_opening_layout);
        internalPaymentTransferLayout = v.findViewById(R.id.internal_payment_transfer_layout);
        utilitiesCard = v.findViewById(R.id.cvUtilities);
        glUtilities = v.findViewById(R.id.glUtilities);
        shimmer_utilities = v.findViewById(R.id.shimmer_layout_4);
        offersSliderCard = v.findViewById(R.id.cvOffersSlider);
        offersContainer = v.findViewById(R.id.offersLayout);
        offersWrapper = v.findViewById(R.id.llOffers);
        offersCard = v.findViewById(R.id.cvOffers);
        rewardsCard = v.findViewById(R.id.cvRewards);
        referAndEarnCard = v.findViewById(R.id.cvReferAndEarn);
        paymentCard = v.findViewById(R.id.cvPayment);
        glPayment = v.findViewById(R.id.glPayment);
        shimmer_payment = v.findViewById(R.id.shimmer_layout_5);
        carouselView1 = v.findViewById(R.id.carouselView1);
        socialMediaCard = v.findViewById(R.id.cvSocialMedia);
        youtubeLayout = v.findViewById(R.id.ivYoutube);
        telegramLayout = v.findViewById(R.id.ivTelegram);
        instagramLayout = v.findViewById(R.id.ivInstagram);
        facebookLayout = v.findViewById(R.id.ivFacebook);
        financialServicesCard = v.findViewById(R.id.cvFinancialServices);
        glFinancialServices = v.findViewById(R.id.glFinancialServices);
        shimmer_financial_services = v.findViewById(R.id.shimmer_layout_6);

        // Optional sections start hidden. In this class only the money-transfer tile, the UTI
        // tile, the offer slider and the QR tile are turned back on, by onResult,
        // updateAuthorizations, showOffers and onFlagPair.
        aepsCard.setVisibility(View.GONE);
        bookingCard.setVisibility(View.GONE);
        othersCard.setVisibility(View.GONE);
        utilitiesCard.setVisibility(View.GONE);
        offersSliderCard.setVisibility(View.GONE);
        offersWrapper.setVisibility(View.GONE);
        paymentCard.setVisibility(View.GONE);
        carouselView1.setVisibility(View.GONE);
        socialMediaCard.setVisibility(View.GONE);
        financialServicesCard.setVisibility(View.GONE);

        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);
        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);
        accountOpeningLayout.setVisibility(View.GONE);
        internalPaymentTransferLayout.setVisibility(View.GONE);

        // Shown again straight after the reset above, so the tile stays tappable until the home
        // branch of onResult recomputes its visibility from the service statuses.
        moneyTransferLayout.setVisibility(View.VISIBLE);

        addMoneyLayout.setOnClickListener(view -> {
            // Hard-coded choices instead of server settings. Of the eight toggled options only the
            // first is shown, and message4 repeats message1's text for a caption whose option
            // stays hidden.
            Boolean flag1 = true, flag2 = false, flag3 = false, flag4 = false, flag5 = false, flag6 = false,
                    flag7 = false, flag8 = false;
            String message1 = getResources().getString(R.string.instant_payment_using_all_upi_apps);
            String message2 = getResources().getString(R.string.payment_using_selected_upi_apps);
            String message3 = getResources().getString(R.string.cards_msg);
            String message4 = getResources().getString(R.string.instant_payment_using_all_upi_apps);
            showUpiDialog(flag1, flag2, flag3, flag4, flag5, message1, message2, message3, message4, flag6, flag7, flag8);
        });

        transactionHistoryLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, TransactionHistory.class);
            startActivity(intent);
        });

        transactionReportLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, TransactionReport.class);
            startActivity(intent);
        });

        walletSummaryLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, WalletSummary.class);
            startActivity(intent);
        });

        moneyTransferLayout.setOnClickListener(view -> openMoneyTransfer());

        requestLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, FundRequest.class);
            startActivity(intent);
        });

        newsText.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, NewsList.class);
            // An ArrayList resolves to the Serializable overload of putExtra, so every NewsPanel
            // in it has to be serializable when the intent is sent.
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });

        qrLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, QRActivity.class);
            startActivity(intent);
        });

        whatsappSupportLayout.setOnClickListener(view -> {
            // Tagged immediately before sending, so onResult's whatsapp branch reads the support
            // number out of this response.
            currentRequest = whatsappRequest;
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.WHATSAPP_SUPPORT, new HashMap<>(), this, true).send();
        });

        ecommerceLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, EcommerceActivity.class);
            startActivity(intent);
        });

        utiServicesLayout.setOnClickListener(view -> {
            // The UTI screen opens only when the current user's KYC status text equals
            // DashboardItemType.TYPE_TWO's text. Otherwise a confirm dialog offers an upload
            // action through ProfileNewQrCallback, or a cancel that only dismisses.
            if (AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                Intent intent = new Intent(requireContext(), UTIServices.class);
                intent.putExtra("uti_registration", utiRegistrationEnabled);
                intent.putExtra("uti_coupon", utiCouponEnabled);
                startActivity(intent);
            } else {
                FragmentActivity a = requireActivity();
                String title = getResources().getString(R.string.kyc_not_verified);
                String message = getResources().getString(R.string.uti_kyc_not_verified_msg);
                String positiveText = getResources().getString(R.string.upload_kyc);
                ProfileNewQrCallback profileNewQrCallback = new ProfileNewQrCallback(this);
                DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, profileNewQrCallback);
                String negativeText = getResources().getString(R.string.cancel);
                DismissDialogOnlyCallback dismissDialogOnlyCallback = new DismissDialogOnlyCallback();
                DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, dismissDialogOnlyCallback);
                ConfirmDialog confirmDialog = new ConfirmDialog(a, title, message, false, positiveButton, negativeButton);
                confirmDialog.show();
            }
        });

        // A TextView scrolls with marquee ellipsizing only while it is selected or focused, so it
        // is selected up front.
        newsText.setSelected(true);

        // The AePS and DMT tiles share the same entry point as the money-transfer tile, which
        // chooses between a direct launch and a flags lookup.
        aepsLayout.setOnClickListener(view -> openMoneyTransfer());

        dmtMoneyTransferLayout.setOnClickListener(view -> openMoneyTransfer());

        aepsSettlementLayout.setOnClickListener(view -> {
            // Looks up the "AePS" entry that the home response stored from aeps_status, and shows
            // a toast when that status is false.
            if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                AppUtils.showToast(requireContext(), getResources().getString(R.string.service_not_active));
            }
        });

        aepsWalletSummaryLayout.setOnClickListener(view -> {
            if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                AppUtils.showToast(requireContext(), getResources().getString(R.string.service_not_active));
            }
        });

        accountOpeningLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, BankAccountOpening.class);
            startActivity(intent);
        });

        internalPaymentTransferLayout.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, RTToRTTransfer.class);
            startActivity(intent);
        });

        offersCard.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, OffersActivity1.class);
            startActivity(intent);
        });

        rewardsCard.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, Rewards.class);
            startActivity(intent);
        });

        referAndEarnCard.setOnClickListener(view -> {
            Context context = requireContext();
            Intent intent = new Intent(context, ReferAndEarn.class);
            startActivity(intent);
        });

        // Gives these tiles the shared press animation from ViewUtils. Views that are not listed
        // here get no animation.
        ViewUtils.bounceAnimation(newsText, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout,
                moneyTransferLayout, requestLayout, qrLayout, ecommerceLayout, aepsLayout, dmtMoneyTransferLayout,
                aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout,
                internalPaymentTransferLayout, offersCard, rewardsCard, referAndEarnCard);

        // All four social buttons call the same endpoint. The currentRequest that each button's
        // listener sets decides which entry of the returned array gets opened.
        youtubeLayout.setOnClickListener(view -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(youtubeRequest), true).send();
        });

        telegramLayout.setOnClickListener(view -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(telegramRequest), true).send();
        });

        instagramLayout.setOnClickListener(view -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(instagramRequest), true).send();
        });

        facebookLayout.setOnClickListener(view -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(facebookRequest), true).send();
        });

        return v;
    }

    /**
     * Wraps onResult so that the given tag sits in currentRequest only for the duration of the
     * call and is then restored. For example, with walletRequest (2) pending and youtubeRequest
     * (10) passed, onResult sees 10, and currentRequest reads 2 again afterwards, so a later
     * wallet answer still reaches its branch.
     */
    private ResponseListener socialListener(Integer request) {
        return (result, isError) -> {
            Integer pendingRequest = currentRequest;
            currentRequest = request;
            onResult(result, isError);
            currentRequest = pendingRequest;
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Casts the host to HomeActivity, so this fragment works only inside that activity; any
        // other host throws ClassCastException here.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. The wallet answer, while loading is true, chains the
        // home request, so the two requests run one after the other rather than side by side.
        HashMap<String, String> params = new HashMap<>();
        currentRequest = walletRequest;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, params, this, false).send();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip their UI work.
        attachedContext = null;
    }

    @Override
    public void onToggle(Boolean isTrue) {
        // Acts only on a true toggle, while attached, and when the user's photo file name is not
        // blank after trimming. It downloads the photo into this fragment's profile image and also
        // loads it into HomeActivity's shared profile view.
        if (isTrue && attachedContext != null && !AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            new ImageLoadTask().execute(AppConstants.BASE_IMAGE_URL + AppUtils.currentUser.getPhoto_file());
            AppUtils.loadImage(requireContext(), HomeActivity.profileImageView, AppUtils.currentUser.getPhoto_file());
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Error responses, and responses that arrive after detach, are dropped without any
        // message. Otherwise the branch is chosen only by currentRequest, never by the shape of
        // the body.
        if (!isError && attachedContext != null) {
            if (currentRequest.compareTo(homeRequest) == 0) {
                // Grids are revealed and placeholders hidden before parsing, so even a malformed
                // home body leaves the shimmer gone.
                glRecharge.setVisibility(View.VISIBLE);
                glBillPayment.setVisibility(View.VISIBLE);
                glBooking.setVisibility(View.VISIBLE);
                glOthers.setVisibility(View.VISIBLE);
                glUtilities.setVisibility(View.VISIBLE);
                glPayment.setVisibility(View.VISIBLE);
                glFinancialServices.setVisibility(View.VISIBLE);
                shimmer_recharge.setVisibility(View.GONE);
                shimmer_bill_payment.setVisibility(View.GONE);
                shimmer_booking.setVisibility(View.GONE);
                shimmer_others.setVisibility(View.GONE);
                shimmer_utilities.setVisibility(View.GONE);
                shimmer_payment.setVisibility(View.GONE);
                shimmer_financial_services.setVisibility(View.GONE);
                try {
                    // Replaces the shared list instead of appending to it, so statuses from an
                    // earlier response cannot linger. If parsing fails partway, the list keeps
                    // only the entries added before the failure.
                    HomeActivity.serviceStatuses = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(result);
                    // first_name, last_name, customer_display_id, mobile and customer_type are
                    // required. A missing one throws JSONException, skips everything else in this
                    // try including the news, and leaves currentUser as it was. email is optional.
                    JSONObject tmp = jsonObject.getJSONObject("customer_details");
                    User user = new User();
                    user.setFname(tmp.getString("first_name"));
                    user.setLname(tmp.getString("last_name"));
                    user.setId(tmp.getString("customer_display_id"));
                    user.setMobile(tmp.getString("mobile"));
                    user.setType(tmp.getString("customer_type"));
                    if (tmp.has("email")) {
                        user.setEmail(tmp.getString("email"));
                    }
                    AppUtils.currentUser = user;
                    // Tags crash reports with the display id and the full name of the user just
                    // parsed.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    // Persists the new user as JSON through AppUtils before the header text is
                    // updated.
                    AppUtils.saveUserDetails(AppUtils.userToJson(AppUtils.currentUser));
                    memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                    Boolean status;
                    // Each flag key is optional. When present, only the exact string "1" counts as
                    // active, so "1" gives true while "0", "true" or "01" give false. The names
                    // stored here are the ones that openMoneyTransfer and the AePS tiles look up.
                    if (tmp.has("money_transfer_status")) {
                        status = tmp.getString("money_transfer_status").equals("1");
                        HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", status));
                    }

                    if (tmp.has("teldevik_dmt")) {
                        status = tmp.getString("teldevik_dmt").equals("1");
                        HomeActivity.serviceStatuses.add(new ServiceStatus("TELDEVIK_DMT", status));
                    }

                    if (tmp.has("aeps_status")) {
                        status = tmp.getString("aeps_status").equals("1");
                        HomeActivity.serviceStatuses.add(new ServiceStatus("AePS", status));
                    }

                    if (tmp.has("teldevik_aeps")) {
                        status = tmp.getString("teldevik_aeps").equals("1");
                        HomeActivity.serviceStatuses.add(new ServiceStatus("TELDEVIK_AEPS", status));
                    }

                    // teldevik_matm is stored under the name "MATM", which is the name
                    // openMoneyTransfer checks.
                    if (tmp.has("teldevik_matm")) {
                        status = tmp.getString("teldevik_matm").equals("1");
                        HomeActivity.serviceStatuses.add(new ServiceStatus("MATM", status));
                    }

                    // The notifications array is required. Entries whose alert_type is "1" become
                    // ticker panels in order; any other type is taken as the alert image, and when
                    // several appear the last one wins.
                    JSONArray array = jsonObject.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();
                    String alertImage = "";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObj = array.getJSONObject(i);
                        if (tmpObj.getString("alert_type").equals("1")) {
                            NewsPanel newsPanel = new NewsPanel();
                            newsPanel.setNews(tmpObj.getString("html_code"));
                            newsPanels.add(newsPanel);
                        } else {
                            alertImage = tmpObj.getString("html_code");
                        }
                    }

                    AppUtils.newsPanels = newsPanels;
                    // Joins the panels' HTML with five tab characters between items and none at
                    // either end, so panels A, B and C give A, tabs, B, tabs, C. A panel with
                    // empty text adds nothing, and a separator is only added once news is
                    // non-empty.
                    String news = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                        if (!news.equals("")) {
                            news += "\t\t\t\t\t";
                        }
                        news += AppUtils.newsPanels.get(i).getNews();
                    }

                    try {
                        // Uses the flags overload of fromHtml on API 24 and later and the older
                        // overload below that. HtmlImageGetter resolves image tags against
                        // newsText, and a rendering failure leaves the previous text in place.
                        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(requireContext(), newsText);
                        newsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(news, Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null) : Html.fromHtml(news, htmlImageGetter, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The alert shows only while HomeActivity.isReady is true, and
                        // AlertImageTask clears that flag once its dialog appears. With no saved
                        // "show_image" preference, any non-empty image is shown; with one saved,
                        // the preference must also be true.
                        if (HomeActivity.isReady) {
                            SharedPreferences settings = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if (settings.contains("show_image")) {
                                Boolean showImage = settings.getBoolean("show_image", false);
                                if (showImage && !alertImage.equals("")) {
                                    String alertImagePath = AppConstants.BASE_IMAGE_URL + alertImage;
                                    new AlertImageTask().execute(alertImagePath);
                                }
                            } else {
                                if (!alertImage.equals("")) {
                                    String alertImagePath = AppConstants.BASE_IMAGE_URL + alertImage;
                                    new AlertImageTask().execute(alertImagePath);
                                }
                            }
                        }

                        // This inner try covers the services, grids, refer_earn and sliders. A
                        // failure here skips the rest of them, but the user and news set above are
                        // kept.
                        JSONArray array1 = jsonObject.getJSONArray("services");
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject jsonObject2 = array1.getJSONObject(j);
                            // Every entry needs service and status. Entries that also carry both
                            // image and tag use the six-argument ServiceStatus, with empty strings
                            // in the third and sixth places.
                            if (jsonObject2.has("image") && jsonObject2.has("tag")) {
                                String service = jsonObject2.getString("service");
                                Boolean status2 = jsonObject2.getString("status").equals("1");
                                String image = jsonObject2.getString("image");
                                String tag = jsonObject2.getString("tag");
                                HomeActivity.serviceStatuses.add(new ServiceStatus(service, status2, "", image, tag, ""));
                            } else {
                                String service = jsonObject2.getString("service");
                                Boolean status2 = jsonObject2.getString("status").equals("1");
                                HomeActivity.serviceStatuses.add(new ServiceStatus(service, status2));
                            }
                        }

                        // Stays visible if any of these five server service names reports true.
                        // They are looked up by these exact strings, which differ from the flag
                        // names stored above, for example "AEPS" here and "AePS" there.
                        moneyTransferLayout.setVisibility(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) ? View.VISIBLE : View.GONE);

                        // Runs after the services loop so that the grids see this response's
                        // statuses. refer_earn and sliders are read afterwards, so a failure in
                        // either one does not undo the grids.
                        populateServiceGrids();

                        // refer_earn is required at this point. Its status joins the list under
                        // "Refer & Earn" only after the grids have been built.
                        JSONObject jsonObject3 = jsonObject.getJSONObject("refer_earn");
                        ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", jsonObject3.getString("status").equals("1"));
                        HomeActivity.serviceStatuses.add(serviceStatus);

                        JSONArray jsonArray = jsonObject.getJSONArray("sliders");
                        ArrayList<String> carouselImages = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject10 = jsonArray.getJSONObject(j);
                            carouselImages.add(jsonObject10.getString("slider_image"));
                        }
                        // The carousel is sized, bound and shown only when at least one image
                        // exists; HomeSliderBinder receives the raw slider_image values.
                        if (carouselImages.size() > 0) {
                            carouselView.setSize(carouselImages.size());
                            carouselView.setCarouselViewListener(new HomeSliderBinder(this, carouselImages));
                            carouselView.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded and asks the host activity to rebuild its
                // options menu.
                requireActivity().invalidateOptionsMenu();

                Context context = requireContext();
                FragmentActivity activity = requireActivity();
                // Starts a follow-up request through ResponseHandler, with this fragment passed
                // in, only after the home response has been handled. The constant arguments are
                // passed exactly as they stand.
                ResponseHandler responseHandler = new ResponseHandler(context, activity, this, false, 3);
                responseHandler.requestData();

                // Cleared last, so the next wallet response, for example on the next resume,
                // updates the balance without reloading the home data.
                loading = false;
            } else if (currentRequest.compareTo(walletRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // balance is required. If it is missing, nothing in this try updates, but the
                    // home chaining below still runs. sale, commission and dmt_balance are
                    // optional and leave their views unchanged when absent.
                    String amount = jsonObject.getString("balance");

                    BigDecimal balance;
                    // Text that BigDecimal can't parse shows as 0.00 instead of failing. For
                    // example "abc" gives 0.00, "12.345" gives 12.35 and "12.344" gives 12.34
                    // under HALF_UP, and "1E+3" gives 1000.00 because toPlainString avoids
                    // exponent notation.
                    try {
                        balance = new BigDecimal(amount);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    amount = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalance.setText(amount);

                    if (jsonObject.has("sale")) {
                        amount = jsonObject.getString("sale");

                        try {
                            balance = new BigDecimal(amount);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }
                        amount = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        todaysSale.setText(amount);
                    }

                    if (jsonObject.has("commission")) {
                        amount = jsonObject.getString("commission");

                        try {
                            balance = new BigDecimal(amount);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }

                        commission.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }

                    if (jsonObject.has("dmt_balance")) {
                        amount = jsonObject.getString("dmt_balance");

                        try {
                            balance = new BigDecimal(amount);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }

                        // Formatted as the localized label, a line break, the rupee string and the
                        // amount to two decimals, for example "7" shown as 7.00.
                        aepsWalletBalance.setText(getResources().getString(R.string.wallet_balance) + "\n" + getResources().getString(R.string.rupee) + balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Home Request
                if (loading) {
                    // Reached even when the wallet JSON failed to parse, because the catch above
                    // doesn't return. The grids go back to placeholders, and currentRequest is
                    // switched to homeRequest right before the send.
                    HashMap<String, String> params = new HashMap<>();
                    currentRequest = homeRequest;
                    glRecharge.setVisibility(View.GONE);
                    glBillPayment.setVisibility(View.GONE);
                    glBooking.setVisibility(View.GONE);
                    glOthers.setVisibility(View.GONE);
                    glUtilities.setVisibility(View.GONE);
                    glPayment.setVisibility(View.GONE);
                    glFinancialServices.setVisibility(View.GONE);
                    shimmer_recharge.setVisibility(View.VISIBLE);
                    shimmer_bill_payment.setVisibility(View.VISIBLE);
                    shimmer_booking.setVisibility(View.VISIBLE);
                    shimmer_others.setVisibility(View.VISIBLE);
                    shimmer_utilities.setVisibility(View.VISIBLE);
                    shimmer_payment.setVisibility(View.VISIBLE);
                    shimmer_financial_services.setVisibility(View.VISIBLE);
                    Context context = requireContext();
                    FragmentActivity a = requireActivity();
                    new ApiRequestTask(context, a, ApiUrls.HOME, params, this, false).send();
                }
            } else if (currentRequest.compareTo(panRequest) == 0) {
                try {
                    // Opens whatever URL string the pan field holds in an ACTION_VIEW activity. A
                    // missing field, or no app able to handle the URI, is caught and only logged.
                    JSONObject jsonObject = new JSONObject(result);
                    String stringUrl = jsonObject.getString("pan");
                    Uri uri = Uri.parse(stringUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(insuranceRequest) == 0) {
                try {
                    // Same flow as the PAN branch, but reading the insurance field.
                    JSONObject jsonObject = new JSONObject(result);
                    String stringUrl = jsonObject.getString("insurance");
                    Uri uri = Uri.parse(stringUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(whatsappRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // whatsapp_support must hold the number that openWhatsappSupport appends to
                    // its chat URL.
                    String mobile = jsonObject.getString("whatsapp_support");
                    openWhatsappSupport(mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(authRequest) == 0) {
                // The auth and services arrays decide the UTI tile; see updateAuthorizations.
                updateAuthorizations(result);
            } else if (currentRequest.compareTo(paymentGatewayRequest) == 0) {
                // The full gateway settings drive the larger add-money dialog.
                showAddMoneyDialog(result);
            } else if (currentRequest.compareTo(upiRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the UPI and UPI-apps options are driven by the server here. Every other
                    // flag given to showUpiDialog is false, and the last two captions are empty.
                    Boolean flag1 = jsonObject.getString("upi").equals("1");
                    Boolean flag2 = jsonObject.getString("upi_apps").equals("1");
                    String message1 = jsonObject.getString("upi_msg");
                    String message2 = jsonObject.getString("upi_app_msg");

                    showUpiDialog(flag1, flag2, false, false, false, message1, message2, "", "", false, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(offersRequest) == 0) {
                // The offers body must be a top-level JSON array, which showOffers parses itself.
                showOffers(result);
            } else if (currentRequest.compareTo(youtubeRequest) == 0) {
                // The social branches are reached only through the socialListener wrapper, which
                // sets the matching tag for the duration of the call.
                openYoutubeLink(result);
            } else if (currentRequest.compareTo(telegramRequest) == 0) {
                openTelegramLink(result);
            } else if (currentRequest.compareTo(instagramRequest) == 0) {
                openInstagramLink(result);
            } else if (currentRequest.compareTo(facebookRequest) == 0) {
                openFacebookLink(result);
            }
        }
    }

    /**
     * Builds the recharge and bill-payment grids from HomeActivity.serviceStatuses. Each enabled
     * service adds a MenuItem2 in a fixed order, each item inflates one grid cell, and a tap is
     * routed by comparing the item's title with localized strings. A grid with no enabled items
     * hides its card. Any exception, for example requireContext after detach, stops the rest of
     * the build and is only logged.
     */
    public void populateServiceGrids() {
        try {
            ArrayList<MenuItem2> items = new ArrayList<>();

            // Order of these checks is the order the recharge cells appear: prepaid, postpaid,
            // DTH, landline.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                items.add(new MenuItem2(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                items.add(new MenuItem2(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                items.add(new MenuItem2(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                items.add(new MenuItem2(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Cleared before adding so that a repeated call does not duplicate cells. Nothing in
            // this class sets the card visible again once it has been hidden.
            glRecharge.removeAllViews();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // Inflated without a parent, so the XML root's layout params are dropped; the
                    // GridLayout.LayoutParams below supply size and margins.
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    MenuItem2 item = items.get(i);

                    RoundRectView tagView = v.findViewById(R.id.tagView);
                    // The tag badge in the cell layout is hidden for every cell in this grid.
                    tagView.setVisibility(View.GONE);

                    // A non-null image name loads from SERVICE_IMAGES; otherwise the cell shows
                    // the local drawable given to MenuItem2.
                    if (item.image != null) {
                        AppUtils.loadImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + item.image);
                    } else {
                        imageView.setImageResource(item.icon);
                    }
                    textView.setText(item.title);

                    // Titles and the strings they are compared with come from the same resources,
                    // so they match in any locale. The new DTH connection and Play Store titles go
                    // to SelectOperatorNew with a service id string and the title's string
                    // resource id as an int extra. A title with no branch leaves intent null, so
                    // the tap does nothing.
                    v.setOnClickListener(view -> {
                        Intent intent = null;
                        if (item.title.equals(getResources().getString(R.string.prepaid)) || item.title.equals(getResources().getString(R.string.mobile_recharge))) {
                            intent = new Intent(requireContext(), MobileActivity.class);
                            intent.putExtra("ServiceType", "Prepaid-Mobile");
                        } else if (item.title.equals(getResources().getString(R.string.postpaid))) {
                            intent = new Intent(requireContext(), MobileActivity.class);
                            intent.putExtra("ServiceType", "Postpaid-Mobile");
                        } else if (item.title.equals(getResources().getString(R.string.dth))) {
                            intent = new Intent(requireContext(), DTHActivity.class);
                        } else if (item.title.equals(getResources().getString(R.string.landline))) {
                            intent = new Intent(requireContext(), Landline.class);
                        } else if (item.title.equals(getResources().getString(R.string.new_dth_connection))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(26));
                            intent.putExtra("ServiceName", R.string.new_dth_connection);
                        } else if (item.title.equals(getResources().getString(R.string.google_play_store))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(18));
                            intent.putExtra("ServiceName", R.string.google_play_store);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    });

                    ViewUtils.bounceAnimation(v);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // A weight of 1 with width 0 makes the cells share each row's width equally.
                    // The margins are raw pixels, 5 on every side.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.topMargin = 5;
                    params.rightMargin = 5;
                    params.bottomMargin = 5;
                    params.width = 0;
                    glRecharge.addView(v, params);
                }
            } else {
                rechargeCard.setVisibility(View.GONE);
            }

            // Order of these checks is the order the bill-payment cells appear: electricity, gas,
            // insurance, broadband.
            ArrayList<MenuItem2> items1 = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                items1.add(new MenuItem2(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                items1.add(new MenuItem2(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                items1.add(new MenuItem2(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                items1.add(new MenuItem2(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            // Same rebuild rules as the recharge grid: clear the grid first, then hide the card
            // when no item is enabled.
            glBillPayment.removeAllViews();
            if (items1.size() > 0) {
                for (int i = 0; i < items1.size(); i++) {
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    MenuItem2 item = items1.get(i);

                    RoundRectView tagView = v.findViewById(R.id.tagView);
                    tagView.setVisibility(View.GONE);

                    if (item.image != null) {
                        AppUtils.loadImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + item.image);
                    } else {
                        imageView.setImageResource(item.icon);
                    }
                    textView.setText(item.title);

                    // Unlike the recharge grid, titles with no branch return early. Broadband only
                    // shows a coming-soon toast. The "more" branch opens a dialog whose grid is
                    // backed by MoreServicesAdapter over the items2 list created there, and then
                    // returns without starting an activity.
                    v.setOnClickListener(view -> {
                        Intent intent;
                        if (item.title.equals(getResources().getString(R.string.electricity))) {
                            intent = new Intent(requireContext(), Electricity.class);
                        } else if (item.title.equals(getResources().getString(R.string.gas))) {
                            intent = new Intent(requireContext(), Gas.class);
                        } else if (item.title.equals(getResources().getString(R.string.insurance))) {
                            intent = new Intent(requireContext(), Insurance.class);
                        } else if (item.title.equals(getResources().getString(R.string.broadband))) {
                            AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                            return;
                        } else if (item.title.equals(getResources().getString(R.string.more))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.more_services_layout, null);
                            GridView gvServices = dialogView.findViewById(R.id.gvServices);

                            ArrayList<MenuItem2> items2 = new ArrayList<>();
                            MoreServicesAdapter adapter = new MoreServicesAdapter(requireContext(), items2);
                            gvServices.setAdapter(adapter);

                            builder.setView(dialogView);

                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        } else if (item.title.equals(getResources().getString(R.string.google_play_store))) {
                            intent = new Intent(requireContext(), GooglePlayStore.class);
                        } else if (item.title.equals(getResources().getString(R.string.fastag))) {
                            // Operator-based services send the id as a decimal string and the name
                            // as a string resource id, for example fastag with "19".
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(19));
                            intent.putExtra("ServiceName", R.string.fastag);
                        } else if (item.title.equals(getResources().getString(R.string.loan_emi))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(12));
                            intent.putExtra("ServiceName", R.string.loan_emi);
                        } else if (item.title.equals(getResources().getString(R.string.water))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(14));
                            intent.putExtra("ServiceName", R.string.water);
                        } else if (item.title.equals(getResources().getString(R.string.credit_card))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(11));
                            intent.putExtra("ServiceName", R.string.credit_card);
                        } else if (item.title.equals(getResources().getString(R.string.cable_tv))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(13));
                            intent.putExtra("ServiceName", R.string.cable_tv);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    });

                    ViewUtils.bounceAnimation(v);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.topMargin = 5;
                    params.rightMargin = 5;
                    params.bottomMargin = 5;
                    params.width = 0;
                    glBillPayment.addView(v, params);
                }
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored after detach. The first true flag, checked in the order isDMT, isDMT2, isDMT3, picks
     * the request type, so (false, true, true) sends StatusCodes.valueTwo. When all three are
     * false, the instructions screen opens instead.
     */
    @Override
    public void onFlags(boolean isDMT, boolean isDMT2, boolean isDMT3) {
        if (attachedContext != null) {
            Intent intent;
            if (isDMT || isDMT2 || isDMT3) {
                Integer statusCode = 0;
                if (isDMT) {
                    statusCode = StatusCodes.valueOne;
                } else if (isDMT2) {
                    statusCode = StatusCodes.valueTwo;
                } else if (isDMT3) {
                    statusCode = StatusCodes.valueSix;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // The Response extra is the text form of ResultCodes.moneyTransferResponse, and
                // RequestType carries the status code chosen above.
                intent.putExtra("Response", ResultCodes.moneyTransferResponse.toString());
                intent.putExtra("RequestType", statusCode);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onFlagPair(Boolean isDMT, Boolean isAEPS) {
        // The QR tile shows when either flag is true and is hidden otherwise; nothing changes
        // after detach.
        if (attachedContext != null) {
            if (isDMT || isAEPS) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    public void openWhatsappSupport(String mobile) {
        // The mobile string is appended unchanged after the fixed prefix and digits, and the view
        // intent is wrapped in a chooser with an empty title so the user picks the app.
        String url = "https://api.whatsapp.com/send?phone=91" + mobile;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(Intent.createChooser(i, ""));
    }

    public void openMoneyTransfer() {
        // Any one of the five flag names stored by the home response opens MoneyTransferAEPS
        // directly. Otherwise a flags lookup is sent with this fragment as its callback, and
        // onFlags picks the screen from the answer.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            Intent intent = new Intent(requireContext(), MoneyTransferAEPS.class);
            startActivity(intent);
        } else {
            HashMap<String, String> params = new HashMap<>();
            FlagsRequestTask moneyTransferStatusTask = new FlagsRequestTask(requireContext(), requireActivity(), params, this, true);
            moneyTransferStatusTask.send();
        }
    }

    /**
     * Merges the auth and services arrays into one list of strings; toString turns numbers into
     * decimal text, so 17 and "17" both become "17". A parse failure keeps what was added before
     * it, so a valid auth array with no services array still counts.
     */
    public void updateAuthorizations(String result) {
        ArrayList<String> authorizations = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("auth");
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = jsonArray.get(i).toString();
                authorizations.add(key);
            }

            JSONArray jsonArray1 = jsonObject.getJSONArray("services");
            for (int i = 0; i < jsonArray1.length(); i++) {
                String key = jsonArray1.get(i).toString();
                authorizations.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The UTI tile needs requestCode271's text and "17" together. Because these flags only
        // ever move to true, a later response that lacks them does not turn them back off.
        if (authorizations.contains(RequestCodes.requestCode271.toString()) && authorizations.contains(String.valueOf(17))) {
            utiEnabled = true;
        }

        if (authorizations.contains(RequestCodes.requestCode272.toString())) {
            utiRegistrationEnabled = true;
        }

        if (authorizations.contains(RequestCodes.requestCode273.toString())) {
            utiCouponEnabled = true;
        }

        if (utiEnabled) {
            utiServicesLayout.setVisibility(View.VISIBLE);
        } else {
            utiServicesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the gateway variant of the add-money dialog from the settings JSON. upi, upi_apps,
     * upi_msg, upi_app_msg, pgw_status and the per-method pgw_ keys are required, so a single
     * missing key throws JSONException and no dialog appears. Visibility is set before show and
     * listeners after, and each listener dismisses the dialog and opens the screen for its method.
     */
    public void showAddMoneyDialog(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUpiLayout = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCcLayout = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDcLayout = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNbLayout = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);
            RoundRectView allUPILayout = dialogView.findViewById(R.id.all_upi_layout);
            RoundRectView upiGatewayLayout = dialogView.findViewById(R.id.upi_gateway_layout);

            TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
            TextView tvAllUPIMsg = dialogView.findViewById(R.id.tvAllUPIMsg);
            TextView tvUPIGatewayMsg = dialogView.findViewById(R.id.tvUPIGatewayMsg);

            JSONObject jsonObject = new JSONObject(result);
            Boolean flag1 = jsonObject.getString("upi").equals("1");
            Boolean flag2 = jsonObject.getString("upi_apps").equals("1");
            String msg1 = jsonObject.getString("upi_msg");
            String msg2 = jsonObject.getString("upi_app_msg");

            Boolean isGatewayEnabled = jsonObject.getString("pgw_status").equals("1");
            Boolean isGWNetBankingEnabled = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean isGWUpiEnabled = jsonObject.getString("pgw_upi").equals("1");
            // The debit-card state comes from pgw_debit_card when it is present, and from pgw_card
            // otherwise.
            Boolean isGWCardEnabled = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean isGWCreditCardEnabled = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean isGWWalletEnabled = jsonObject.getString("pgw_wallet").equals("1");
            String msg3 = jsonObject.getString("pgw_msg");
            // Each caption prefers its pg_*_message key and otherwise falls back to a shorter key,
            // which must then exist. The debit-card caption instead falls back to the general
            // pgw_msg.
            String msg4 = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String msg5 = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : msg3;
            String msg6 = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String msg7 = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String msg8 = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

            // The VPA option, its caption and the address are all optional, and default to hidden,
            // empty and empty when their keys are absent.
            Boolean flag14 = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String msg9 = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            tvUPIMsg.setText(msg1);
            tvUPIAppMsg.setText(msg2);
            tvICICIMsg.setText("");
            tvPGUPIMsg.setText(msg7);
            tvPGCCMsg.setText(msg4);
            tvPGDCMsg.setText(msg5);
            tvPGNBMsg.setText(msg6);
            tvPGWalletMsg.setText(msg8);
            tvVPAMsg.setText(msg9);
            tvAllUPIMsg.setText("");
            tvUPIGatewayMsg.setText("");

            if (flag1) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (flag2) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // Hidden unconditionally, as are the collect-pay, all-UPI and UPI-gateway options
            // below. Their listeners are still attached, but views that are gone receive no taps.
            iciciLayout.setVisibility(View.GONE);

            collectPayRequestLayout.setVisibility(View.GONE);

            // The per-method gateway options apply only when pgw_status is "1"; otherwise all five
            // are hidden whatever their own flags say.
            if (isGatewayEnabled) {
                if (isGWUpiEnabled) {
                    pgUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgUpiLayout.setVisibility(View.GONE);
                }

                if (isGWCreditCardEnabled && isGWCreditCardEnabled) {
                    pgCcLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCcLayout.setVisibility(View.GONE);
                }

                if (isGWCardEnabled) {
                    pgDcLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDcLayout.setVisibility(View.GONE);
                }

                if (isGWNetBankingEnabled) {
                    pgNbLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNbLayout.setVisibility(View.GONE);
                }

                if (isGWWalletEnabled) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUpiLayout.setVisibility(View.GONE);
                pgCcLayout.setVisibility(View.GONE);
                pgDcLayout.setVisibility(View.GONE);
                pgNbLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if (flag14) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            allUPILayout.setVisibility(View.GONE);

            upiGatewayLayout.setVisibility(View.GONE);

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            // Removes the default dialog background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show() and capture the dialog, so each one closes it
            // before starting its activity.
            upiLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context = requireContext();
                Intent intent = new Intent(context, AddMoney.class);
                startActivity(intent);
            });

            bankLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context = requireContext();
                Intent intent = new Intent(context, FundRequest.class);
                startActivity(intent);
            });

            upiAppsLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context = requireContext();
                Intent intent = new Intent(context, SelectUPIApp.class);
                startActivity(intent);
            });

            iciciLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context = requireContext();
                Intent intent = new Intent(context, AddMoneyICICI.class);
                startActivity(intent);
            });

            collectPayRequestLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context = requireContext();
                Intent intent = new Intent(context, CollectPayRequest.class);
                startActivity(intent);
            });

            pgUpiLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("upi", true);
                startActivity(intent);
            });

            pgCcLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("credit_card", true);
                startActivity(intent);
            });

            pgDcLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("debit_card", true);
                startActivity(intent);
            });

            pgNbLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("netbanking", true);
                startActivity(intent);
            });

            pgWalletLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("wallet", true);
                startActivity(intent);
            });

            vpaLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                // vpa is captured from the response when the dialog is built and passed on
                // unchanged, as an empty string if the key was absent.
                intent.putExtra("vpa", vpa);
                startActivity(intent);
            });

            allUPILayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context1 = requireContext();
                Intent intent = new Intent(context1, AllUPI.class);
                startActivity(intent);
            });

            upiGatewayLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Context context1 = requireContext();
                Intent intent = new Intent(context1, UpiPayment.class);
                startActivity(intent);
            });

            ViewUtils.bounceAnimation(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout, pgUpiLayout, pgCcLayout, pgDcLayout, pgNbLayout, pgWalletLayout, vpaLayout, allUPILayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the simpler add-money dialog from caller-supplied flags. Flags 1 to 8 toggle, in
     * order, the UPI, UPI-apps, gateway, first bank-named, collect-pay, VPA, UPI-gateway and
     * second bank-named options. message1 to message4 fill the first four captions. bankLayout is
     * never toggled and keeps its layout visibility. Each tap goes to an app.dialog.actions
     * listener that receives this fragment and the dialog.
     */
    public void showUpiDialog(Boolean flag1, Boolean flag2, Boolean flag3, Boolean flag4, Boolean flag5,
                              String message1, String message2, String message3, String message4, Boolean flag6, Boolean flag7, Boolean flag8) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);
        RoundRectView upiGatewayLayout = dialogView.findViewById(R.id.upi_gateway_layout);
        RoundRectView hdfcLayout = dialogView.findViewById(R.id.hdfc_layout);

        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
        TextView tvUPIGatewayMsg = dialogView.findViewById(R.id.tvUPIGatewayMsg);
        TextView tvHDFCMsg = dialogView.findViewById(R.id.tvHDFCMsg);

        tvUPIMsg.setText(message1);
        tvUPIAppMsg.setText(message2);
        tvPaymentGatewayMsg.setText(message3);
        tvICICIMsg.setText(message4);
        // The last three captions are always blank in this dialog.
        tvVPAMsg.setText("");
        tvUPIGatewayMsg.setText("");
        tvHDFCMsg.setText("");

        if (flag1) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (flag2) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (flag3) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (flag4) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (flag5) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }

        if (flag6) {
            vpaLayout.setVisibility(View.VISIBLE);
        } else {
            vpaLayout.setVisibility(View.GONE);
        }

        if (flag7) {
            upiGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            upiGatewayLayout.setVisibility(View.GONE);
        }

        if (flag8) {
            hdfcLayout.setVisibility(View.VISIBLE);
        } else {
            hdfcLayout.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        // Shown before the listeners are attached, as in showAddMoneyDialog.
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upiLayout.setOnClickListener(new AddMoneyClickListener(this, dialog));

        bankLayout.setOnClickListener(new FundRequestClickListener(this, dialog));

        upiAppsLayout.setOnClickListener(new SelectUPIAppClickListener(this, dialog));

        paymentGatewayLayout.setOnClickListener(new AddMoneyPGClickListener(this, dialog));

        iciciLayout.setOnClickListener(new AddMoneyICICIClickListener(this, dialog));

        collectPayRequestLayout.setOnClickListener(new CollectPayRequestClickListener(this, dialog));

        vpaLayout.setOnClickListener(new RazorpayAddMoneyUPIClickListener(this, dialog));

        upiGatewayLayout.setOnClickListener(new UpiPaymentHomeClickListener(this, dialog));

        hdfcLayout.setOnClickListener(new AddMoneyHDFCBankClickListener(this, dialog));

        ViewUtils.bounceAnimation(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout, upiGatewayLayout);
    }

    /**
     * Parses the body as a top-level array. Each offer needs all seven keys, including type, which
     * getString reads. A bad entry stops parsing but keeps the offers already added, so if the
     * third of five lacks description, only two offers show.
     */
    public void showOffers(String result) {
        ArrayList<OfferItem> items = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject offer = jsonArray.getJSONObject(i);
                String thumbnail = offer.getString("thumbnail_img");
                String offerType = offer.getString("offer_type");
                String serviceId = offer.getString("service_id");
                String service = offer.getString("service");
                String type = offer.getString("type");
                String message = offer.getString("message");
                String description = offer.getString("description");
                items.add(new OfferItem(thumbnail, message, description, serviceId, service, offerType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The slider card follows the parsed count, so an empty or unparsable body hides it.
        if (items.size() > 0) {
            offersSliderCard.setVisibility(View.VISIBLE);
        } else {
            offersSliderCard.setVisibility(View.GONE);
        }

        ArrayList<Integer> drawable = new ArrayList<>();
        drawable.add(R.drawable.gradient_1);
        drawable.add(R.drawable.gradient_2);
        drawable.add(R.drawable.gradient_3);
        drawable.add(R.drawable.gradient_4);
        drawable.add(R.drawable.gradient_5);
        drawable.add(R.drawable.gradient_6);
        drawable.add(R.drawable.gradient_7);
        drawable.add(R.drawable.gradient_8);
        drawable.add(R.drawable.gradient_9);
        drawable.add(R.drawable.gradient_10);

        // Cleared first so that a repeated offers response replaces the banners instead of
        // appending to them.
        offersContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View v = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);
            LinearLayout linearLayout = v.findViewById(R.id.linearLayout);
            ImageView imageView = v.findViewById(R.id.imageView);
            TextView tvHeading = v.findViewById(R.id.tvHeading);
            TextView tvData = v.findViewById(R.id.tvData);

            OfferItem item = items.get(i);
            tvHeading.setText(item.message);
            tvData.setText(item.description);
            AppUtils.loadImage(requireContext(), imageView, ApiUrls.OFFER_IMAGES + item.thumbnail);

            // Backgrounds cycle through the ten gradients by index modulo 10, so the eleventh
            // offer (i = 10) reuses gradient_1.
            linearLayout.setBackgroundResource(drawable.get(i % drawable.size()));
            // Each banner's tap is handled by ServiceSelectionClickListener, which receives this
            // fragment and the offer.
            v.setOnClickListener(new ServiceSelectionClickListener(this, item));
            ViewUtils.bounceAnimation(v);

            offersContainer.addView(v);
        }
    }

    @Override
    public void onSettings(Boolean isUPIEnabled, Boolean isUPIAppsEnabled, Boolean isPaymentGatewayEnabled, Boolean isICICIPayEnabled,
                           Boolean isCollectPayRequestEnabled, Boolean isVPAEnabled, String vpa1, String vpa2,
                           String UPIMsg, String BankMsg, Boolean isUPIGatewayEnabled, String HDFCMsg) {
        // Ignored after detach. Only the UPI and UPI-apps options follow the settings, and the
        // four captions are filled with vpa1, vpa2, UPIMsg and BankMsg in that order.
        if (attachedContext != null) {
            showUpiDialog(isUPIEnabled, isUPIAppsEnabled, false, false, false, vpa1, vpa2, UPIMsg, BankMsg, false, false, false);
        }
    }

    /**
     * Scans the whole array, matching media case-insensitively. Every matching entry starts its
     * own view activity, so two matches open two screens and no match opens nothing. A missing
     * link, or no app for the URI, is only logged.
     */
    public void openYoutubeLink(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if (tmp.getString("media").equalsIgnoreCase("YOUTUBE")) {
                    String url = tmp.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as openYoutubeLink, matching the TELEGRAM media name.
     */
    public void openTelegramLink(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if (tmp.getString("media").equalsIgnoreCase("TELEGRAM")) {
                    String url = tmp.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as openYoutubeLink, matching the INSTAGRAM media name.
     */
    public void openInstagramLink(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if (tmp.getString("media").equalsIgnoreCase("INSTAGRAM")) {
                    String url = tmp.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as openYoutubeLink, matching the FACEBOOK media name.
     */
    public void openFacebookLink(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if (tmp.getString("media").equalsIgnoreCase("FACEBOOK")) {
                    String url = tmp.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCredentialsReceived(String pId, String pApiKey, String mCode) {
        // Launches the onboarding host with the three credentials, the user's mobile, firm and
        // email, and the stored coordinates, which are 0.0 until startLocationUpdates has a fix.
        // The result returns to onActivityResult under request code 999.
        Intent intent = new Intent(requireContext(), HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    /**
     * Checks that high-accuracy location settings are satisfied, then requests updates. The
     * callback takes the last location, removes itself so that one fix is used, and stores its
     * coordinates. A resolvable failure starts the system settings prompt, a
     * settings-change-unavailable status shows a toast, and any other status code does nothing.
     */
    public void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());
        SettingsClient settingsClient = LocationServices.getSettingsClient(requireContext());

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removed on the first result, so each call stores at most the coordinates from
                // one callback.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(requireActivity(), task -> {
                });
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // The same LocationRequest feeds both the settings check and the update request, so high
        // accuracy is what both ask for.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        Task<LocationSettingsResponse> locationTask = settingsClient.checkLocationSettings(locationSettingsRequest);
        // Success listeners scoped to an activity run on the main thread, so Looper.myLooper gives
        // the main looper here.
        locationTask.addOnSuccessListener(requireActivity(), locationSettingsResponse -> fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()));
        locationTask.addOnFailureListener(requireActivity(), e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        // Shows the system prompt to change settings. Because the activity is
                        // passed, request code 100 returns to the activity rather than to this
                        // fragment.
                        rae.startResolutionForResult(requireActivity(), 100);
                    } catch (IntentSender.SendIntentException sie) {
                        AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(requireContext(), errorMessage);
                    break;
            }
        });
    }

    public void showLocationDialog() {
        // A non-cancelable prompt. Its only button requests fine-location permission under
        // locationPermissionRequestCode when the permission is missing, and otherwise starts
        // location updates directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
                }
            } else {
                startLocationUpdates();
            }
        });
        AlertDialog dialog = builder.create();
        // A failure to show, for example once the activity's window is gone, is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            // A grant starts location updates. A denial, or an empty result when the request was
            // cancelled, shows the prompt again, so it keeps returning until the permission is
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the onboarding result (999) with RESULT_OK is handled, by toasting its message
        // extra; cancelled and other results are ignored.
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean status = data.getBooleanExtra("status", false);
                int response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");
                AppUtils.showToast(requireContext(), message);
            }
        }
    }

    /**
     * Downloads the alert image on a background thread. On the main thread it shows the image in a
     * non-cancelable dialog that only the close icon dismisses, then clears HomeActivity.isReady
     * so later home responses skip the alert. A failed download yields null, and the dialog still
     * appears with an empty image.
     */
    public class AlertImageTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only strings[0] is read; the callers in this class pass exactly one URL.
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = new URL(url).openStream()) {   // Download Image from URL
                // decodeStream returns null for data it cannot decode, and try-with-resources
                // closes the stream either way.
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Checked after the download because the fragment may have detached in the meantime,
            // and requireContext would throw then.
            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                ImageView imageView = dialogView.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);

                builder.setView(dialogView);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(view -> dialog.dismiss());

                // Cleared only after the dialog is shown, so a detached fragment leaves the flag
                // set for a later home response.
                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * Same download as AlertImageTask, but the bitmap goes into this fragment's profileImage, only
     * while attached; a failed download clears the image.
     */
    public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = new URL(url).openStream()) {   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (attachedContext != null) {
                // A null bitmap from a failed download clears the profile image.
                profileImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Grid adapter for the more-services dialog. Each cell shows a MenuItem2 drawable and title,
     * and a tap sends SelectOperatorNew a service id as a string extra and the title's string
     * resource id. Titles without a mapping show a coming-soon toast.
     */
    public class MoreServicesAdapter extends ArrayAdapter<MenuItem2> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<MenuItem2> services;

        public MoreServicesAdapter(Context context, ArrayList<MenuItem2> services) {
            super(context, R.layout.more_services_view, services);
            this.context = context;
            this.layoutResourceId = R.layout.more_services_view;
            this.services = services;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every position, without a parent, so the XML root's
            // layout params are dropped.
            View v = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView imageView = v.findViewById(R.id.imageView);
            TextView textView = v.findViewById(R.id.textView);
            MenuItem2 item = services.get(position);

            // Only the local drawable is used here; the image field that the service grids also
            // read is ignored.
            imageView.setImageResource(item.icon);
            textView.setText(item.title);

            // getResources, requireContext and startActivity resolve to the enclosing fragment's
            // methods, so taps need the fragment to be attached.
            v.setOnClickListener(view -> {
                Intent intent;
                // These defaults are overwritten by every branch that reaches startActivity, so a
                // Water tile, for example, sends ServiceID "14" and ServiceName R.string.water.
                int serviceID = 0;
                int serviceName = R.string.fastag;
                if (item.title.equals(getResources().getString(R.string.fastag))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 19;
                    serviceName = R.string.fastag;
                } else if (item.title.equals(getResources().getString(R.string.google_play_store))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 18;
                    serviceName = R.string.google_play_store;
                } else if (item.title.equals(getResources().getString(R.string.broadband))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 10;
                    serviceName = R.string.broadband;
                } else if (item.title.equals(getResources().getString(R.string.credit_card))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 11;
                    serviceName = R.string.credit_card;
                } else if (item.title.equals(getResources().getString(R.string.loan_emi))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 12;
                    serviceName = R.string.loan_emi;
                } else if (item.title.equals(getResources().getString(R.string.cable_tv))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 13;
                    serviceName = R.string.cable_tv;
                } else if (item.title.equals(getResources().getString(R.string.water))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 14;
                    serviceName = R.string.water;
                } else if (item.title.equals(getResources().getString(R.string.utilities_payments))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 20;
                    serviceName = R.string.utilities_payments;
                } else if (item.title.equals(getResources().getString(R.string.gas))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 7;
                    serviceName = R.string.gas;
                } else if (item.title.equals(getResources().getString(R.string.landline))) {
                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                    serviceID = 5;
                    serviceName = R.string.landline;
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                    return;
                }
                intent.putExtra("ServiceID", String.valueOf(serviceID));
                intent.putExtra("ServiceName", serviceName);
                startActivity(intent);
            });

            return v;
        }
    }

    // Loads a bitmap from a URL into the given image view while the fragment is attached
    public class ImageViewLoadTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Set once in the constructor and written to only in onPostExecute, on the main thread.
         */
        public final ImageView imageView;

        public ImageViewLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = new URL(url).openStream()) {   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Skipped after detach. Otherwise a null bitmap from a failed download clears the
            // target view.
            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
