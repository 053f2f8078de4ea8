/*
 * Drives the home dashboard: wallet figures, service tiles grouped by category, news, banners,
 * offers and social links, all filled from server answers that arrive in one onResult method. The
 * shared requestMode field tells onResult which answer it is reading, and the requests form a
 * chain. onResume asks for the wallet, the first wallet answer after the view is built asks for
 * the dashboard, and the dashboard answer asks for the offers. The dashboard answer rebuilds
 * HomeActivity's shared service list, which populateServices turns into tiles and which tile
 * handlers consult later. Financial tiles may ask for onboarding flags, answered in onFlags, which
 * can run the location permission and fix flow before onboarding starts through ensureLocation and
 * onCredentialsReceived.
 */
package com.fennotro.ui;

import com.fennotro.data.IgnoreResultListener;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.TextFormat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dialog.actions.EmptyProfileRefreshCallback;
import app.dialog.actions.ProfileQrCallback;
import app.dialog.actions.ServiceClickListener;
import app.dialog.actions.SliderBindListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import app.listeners.FlagPairListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationSettingsResponse;
import onboarding.OnboardingListener;
import requests.FlagsRequestTask;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.fennotro.data.TypedRequestTask;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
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
import com.fennotro.data.NameValuePair;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.OfferItem;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.Rewards;
import com.fennotro.payment_gateway.razorpay.AllQR;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for several kinds of callback at once: plain server answers (onResult), a boolean toggle
 * (onToggle), onboarding flags (onFlags), a pair of QR flags (onFlagPair) and onboarding
 * credentials (onCredentialsReceived). onResult, onToggle, onFlagPair and onFlags check
 * attachedContext before touching views, because answers may arrive after the fragment has been
 * detached.
 */
public class HomeFragment2 extends Fragment implements ResponseListener, BooleanCallback, FlagsCallback2, FlagPairListener, OnboardingListener {

    /**
     * One shimmer placeholder per service grid. Each is shown while the dashboard request is
     * pending and hidden when its answer arrives, always the opposite of its grid.
     */
    public ShimmerFrameLayout shimmerRecharge, shimmerBillPayment, shimmerBooking, shimmerOthers, shimmerPayment, shimmerUtilities, shimmerFinancial;
    public LinearLayout addMoneyLayout, walletSummaryLayout, qrLayout, transactionReportLayout, offersLayout, youtubeLayout, telegramLayout, instagramLayout, facebookLayout, offersContainer, financialServicesLayout;
    public CardView cardRecharge, cardBillPayment, cardBooking, cardOthers, cardReferAndEarn, cardPayment, cardUtilities, cardOffersSlider, cardOffers, cardSocialMedia, cardRewards;
    public TextView todaysSaleText, newsText, walletBalanceText;
    /**
     * Seven service grids. populateServices fills each one from a single service type code and
     * hides the grid's card when no enabled service has that type.
     */
    public GridLayout gridRecharge, gridBillPayment, gridBooking, gridOthers, gridPayment, gridUtilities, gridFinancialServices;

    /**
     * sliderCarousel shows the dashboard's "sliders" images and offerCarousel its "offer_sliders"
     * images. Both are bound only in the dashboard branch of onResult.
     */
    public CarouselView sliderCarousel, offerCarousel;

    /**
     * Non-null only between onAttach and onDetach. Async callbacks use it as the attached test
     * before touching views or calling requireContext, which throws once the fragment is detached.
     */
    public Context attachedContext;
    // Which request the next server response belongs to
    public Integer requestMode = 0;
    /**
     * True from onCreateView until a dashboard answer has been handled. Only the first wallet
     * answer after each view creation therefore chains into the dashboard request; later resumes
     * refresh the wallet alone.
     */
    public Boolean initialLoad = false;

    /**
     * All requests share this one requestMode field, and it is read when a response arrives, not
     * when the request was sent. Each request must set it just before sending; the social buttons'
     * listeners set it only while their response is handled. A second request sent before the
     * first one answers makes the first response be parsed as the second kind.
     * Modes are boxed Integers compared with compareTo, which compares values, not references.
     */
    public final Integer MODE_DASHBOARD = 1;
    public final Integer MODE_WALLET = 2;
    public final Integer MODE_OFFERS = 9;

    /**
     * The four social modes are never assigned to requestMode by a request. socialListener puts
     * one in place only while its answer is parsed.
     */
    public final Integer MODE_YOUTUBE = 10;
    public final Integer MODE_INSTAGRAM = 11;
    public final Integer MODE_TELEGRAM = 12;
    public final Integer MODE_FACEBOOK = 13;

    /**
     * Replaced by a fresh list on each dashboard answer. The news ticker click passes whatever
     * list is current, so a click before the first dashboard answer passes an empty list.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<NewsPanel>();

    /**
     * Written by onFlagPair and read by the QR click handler to decide which QR codes the QR
     * screen lists.
     */
    public Boolean hasPrimaryQr = false, hasSecondaryQr = false;

    /**
     * Set by a financial-service tile just before it sends the flags request, and read by onFlags
     * to pick the screen. A second tile click before the flags answer arrives replaces the id that
     * onFlags will see.
     */
    public String pendingServiceId = "";

    public HomeFragment2() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home2, container, false);

        // Marks this view as still waiting for its first dashboard answer, which the wallet branch
        // of onResult checks.
        initialLoad = true;

        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);

        gridRecharge = view.findViewById(R.id.glRecharge);
        sliderCarousel = view.findViewById(R.id.carouselView);
        newsText = view.findViewById(R.id.tvNews);
        walletBalanceText = view.findViewById(R.id.tvWalletBalance);

        shimmerRecharge = view.findViewById(R.id.shimmer_layout);
        gridBillPayment = view.findViewById(R.id.glBillPayment);
        shimmerBillPayment = view.findViewById(R.id.shimmer_layout_1);
        cardBooking = view.findViewById(R.id.cvBooking);
        gridBooking = view.findViewById(R.id.glBooking);
        shimmerBooking = view.findViewById(R.id.shimmer_layout_2);
        cardOthers = view.findViewById(R.id.cvOthers);
        gridOthers = view.findViewById(R.id.glOthers);
        shimmerOthers = view.findViewById(R.id.shimmer_layout_3);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);

        cardRecharge = view.findViewById(R.id.cvRecharge);
        cardBillPayment = view.findViewById(R.id.cvBillPayment);
        cardUtilities = view.findViewById(R.id.cvUtilities);
        gridUtilities = view.findViewById(R.id.glUtilities);
        shimmerUtilities = view.findViewById(R.id.shimmer_layout_4);
        cardOffersSlider = view.findViewById(R.id.cvOffersSlider);
        offersContainer = view.findViewById(R.id.offersLayout);
        offersLayout = view.findViewById(R.id.llOffers);
        cardOffers = view.findViewById(R.id.cvOffers);
        cardRewards = view.findViewById(R.id.cvRewards);
        cardReferAndEarn = view.findViewById(R.id.cvReferAndEarn);
        cardPayment = view.findViewById(R.id.cvPayment);
        gridPayment = view.findViewById(R.id.glPayment);
        shimmerPayment = view.findViewById(R.id.shimmer_layout_5);
        offerCarousel = view.findViewById(R.id.carouselView1);
        cardSocialMedia = view.findViewById(R.id.cvSocialMedia);

        youtubeLayout = view.findViewById(R.id.ivYoutube);
        telegramLayout = view.findViewById(R.id.ivTelegram);
        instagramLayout = view.findViewById(R.id.ivInstagram);
        facebookLayout = view.findViewById(R.id.ivFacebook);

        financialServicesLayout = view.findViewById(R.id.cvFinancialServices);
        gridFinancialServices = view.findViewById(R.id.glFinancialServices);
        shimmerFinancial = view.findViewById(R.id.shimmer_layout_6);

        // Sections start visible. populateServices later hides those with no enabled service, and
        // the offers branch hides the offers slider card when no offer parses.
        cardBooking.setVisibility(View.VISIBLE);
        cardOthers.setVisibility(View.VISIBLE);
        cardUtilities.setVisibility(View.VISIBLE);
        cardOffersSlider.setVisibility(View.VISIBLE);
        offersLayout.setVisibility(View.VISIBLE);
        cardPayment.setVisibility(View.VISIBLE);
        offerCarousel.setVisibility(View.VISIBLE);
        cardSocialMedia.setVisibility(View.VISIBLE);

        financialServicesLayout.setVisibility(View.VISIBLE);

        // Hidden until onFlagPair reports at least one QR code.
        qrLayout.setVisibility(View.GONE);

        // Sent once per view creation with this fragment as listener. It runs outside the wallet,
        // dashboard and offers chain and never changes requestMode.
        new TypedRequestTask(requireContext(), requireActivity(), ApiUrls.PROFILE, new HashMap<>(), this, true, 7).send();

        addMoneyLayout.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), AddMoneyOptions.class)));
        transactionReportLayout.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), TransactionReport.class)));
        walletSummaryLayout.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), WalletSummary.class)));

        // Hands the current news list to the news screen as an ArrayList extra, so NewsPanel has
        // to be Serializable for the extra to be accepted.
        newsText.setOnClickListener(view1 -> {
            Intent intent = new Intent(requireContext(), NewsList.class);
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });

        // The QR screen opens only when the user's KYC status equals the string form of
        // DashboardItemType.TYPE_TWO. Its list holds 1 for the primary code and 2 for the
        // secondary, so with both flags set it is [1, 2]. Every other status gets a dialog whose
        // first button hands off to ProfileQrCallback and whose second does nothing beyond its
        // callback.
        qrLayout.setOnClickListener(view1 -> {
            if(AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                ArrayList<Integer> QRList = new ArrayList<>();
                if(hasPrimaryQr) QRList.add(1);
                if(hasSecondaryQr) QRList.add(2);
                Intent intent = new Intent(requireContext(), AllQR.class);
                intent.putExtra("QRList", QRList);
                intent.putExtra("vpa", "");
                startActivity(intent);
            } else {
                new ConfirmDialog(requireActivity(),
                        getResources().getString(R.string.kyc_not_verified),
                        getResources().getString(R.string.qr_kyc_not_verified_msg), false,
                        new DialogButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new ProfileQrCallback(HomeFragment2.this)
                        ),
                        new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new EmptyProfileRefreshCallback())
                ).show();
            }
        });

        // A TextView runs marquee scrolling only while it is selected or focused, so this lets a
        // marquee ellipsize setting on the ticker scroll.
        newsText.setSelected(true);

        cardOffers.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), OffersActivity1.class)));
        cardRewards.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), Rewards.class)));
        cardReferAndEarn.setOnClickListener(view1 -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        ViewUtils.applyClickEffect(newsText, addMoneyLayout, walletSummaryLayout, qrLayout, cardOffers, cardRewards, cardReferAndEarn);

        // Each social button fetches the same link list and differs only by the mode its listener
        // uses, which decides which entry the response handler opens.
        youtubeLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(MODE_YOUTUBE), true).send();
        });
        telegramLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(MODE_TELEGRAM), true).send();
        });
        instagramLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(MODE_INSTAGRAM), true).send();
        });
        facebookLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialListener(MODE_FACEBOOK), true).send();
        });

        return view;
    }

    /**
     * Wraps onResult so the given mode is in force only while this one answer is parsed, then puts
     * the previous mode back. A request still in flight keeps the mode it set. For example, with
     * requestMode at MODE_OFFERS (9), a YouTube answer is parsed under 10, and the field reads 9
     * again afterwards.
     */
    private ResponseListener socialListener(Integer mode) {
        return (response, status) -> {
            Integer previousMode = requestMode;
            requestMode = mode;
            onResult(response, status);
            requestMode = previousMode;
        };
    }

    /**
     * Static, so code holding only a fragment reference can open a service. Service id "6" opens
     * the state picker, and any other id opens the operator picker. The ServiceStatus travels as
     * an intent extra, so it must be Serializable or Parcelable for putExtra to accept it.
     */
    public static void openService(HomeFragment2 homeFragment2, ServiceStatus status) {
        Intent intent;
        if(status.getService_id().equals(String.valueOf(6)))
            intent = new Intent(homeFragment2.requireContext(), SelectState.class);
        else
            intent = new Intent(homeFragment2.requireContext(), SelectOperatorNew1.class);

        intent.putExtra("ServiceStatus", status);
        homeFragment2.startActivity(intent);
    }

    @Override
    public void onResult(String response, boolean status) {
        // Handling stops at once when status is true or the fragment is detached. Only a false
        // status on an attached fragment reaches the mode dispatch below.
        if(status || attachedContext == null) return;
        // Dashboard answer. It swaps the shimmers for the grids, rebuilds the user and the shared
        // service list, fills the news, pop-up image, tiles, refer-and-earn and both carousels,
        // and then starts the follow-up requests.
        if(requestMode.compareTo(MODE_DASHBOARD) == 0) {
            gridRecharge.setVisibility(View.VISIBLE);
            gridBillPayment.setVisibility(View.VISIBLE);
            gridBooking.setVisibility(View.VISIBLE);
            gridOthers.setVisibility(View.VISIBLE);
            gridUtilities.setVisibility(View.VISIBLE);
            gridPayment.setVisibility(View.VISIBLE);
            gridFinancialServices.setVisibility(View.VISIBLE);

            shimmerRecharge.setVisibility(View.GONE);
            shimmerBillPayment.setVisibility(View.GONE);
            shimmerBooking.setVisibility(View.GONE);
            shimmerOthers.setVisibility(View.GONE);
            shimmerUtilities.setVisibility(View.GONE);
            shimmerPayment.setVisibility(View.GONE);
            shimmerFinancial.setVisibility(View.GONE);
            // Two nested try blocks. A parse failure in customer_details or notifications skips
            // straight to the requests after the outer catch. A failure from the services array
            // onward keeps the user, news and pop-up image already set.
            try {
                // The shared list is replaced before parsing, so a failed parse leaves it empty or
                // partly filled rather than holding the previous answer's services.
                HomeActivity.serviceStatuses = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);

                // getString throws when a key is missing, so first_name, last_name,
                // customer_display_id, mobile and customer_type are all required. Email is the
                // only optional field.
                JSONObject customerDetails = jsonObject.getJSONObject("customer_details");

                User user = new User();
                user.setFname(customerDetails.getString("first_name"));
                user.setLname(customerDetails.getString("last_name"));
                user.setId(customerDetails.getString("customer_display_id"));
                user.setMobile(customerDetails.getString("mobile"));
                user.setType(customerDetails.getString("customer_type"));

                if(customerDetails.has("email")) {
                    user.setEmail(customerDetails.getString("email"));
                }

                // Replaces the global user that the QR handler, onToggle, onFlags and
                // onCredentialsReceived read later.
                AppUtils.currentUser = user;

                // Crash reports are keyed to the display id and carry the full name, so they can
                // be matched to the signed-in user.
                FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                AppUtils.subscribeToTopic(AppUtils.getUserType(AppUtils.currentUser));
                HomeActivity.customerNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                HomeActivity.mobileNumberView.setText(AppUtils.currentUser.getMobile());

                // Each optional flag adds a named ServiceStatus only when its key is present, and
                // it is true only for the string "1". For example, money_transfer_status "1" adds
                // DMT=true, "0" adds DMT=false, and an absent key adds nothing. Financial tile
                // clicks look these names up with ServiceStatus.getServiceStatus.
                if(customerDetails.has("money_transfer_status")) {
                    Boolean status_ = customerDetails.getString("money_transfer_status").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", status_));
                }

                if(customerDetails.has("teldevik_dmt")) {
                    Boolean status_ = customerDetails.getString("teldevik_dmt").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("TELDEVIK_DMT", status_));
                }

                if(customerDetails.has("aeps_status")) {
                    Boolean status_ = customerDetails.getString("aeps_status").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("AePS", status_));
                }
                if(customerDetails.has("teldevik_aeps")) {
                    Boolean status_ = customerDetails.getString("teldevik_aeps").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("TELDEVIK_AEPS", status_));
                }

                // Stored under the name "MATM", which is the name the tile for service id 28 looks
                // up.
                if(customerDetails.has("teldevik_matm")) {
                    Boolean status_ = customerDetails.getString("teldevik_matm").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("MATM", status_));
                }

                // Entries with alert_type "1" become ticker items; any other type is taken as the
                // pop-up image. A later image entry overwrites an earlier one, so for types 1, 2,
                // 2 the ticker gets one item and the image comes from the third entry. url keeps
                // the last value seen among image entries that carry one.
                JSONArray panelArray = jsonObject.getJSONArray("notifications");
                newsPanels = new ArrayList<>();

                String imageCode = "";
                String url = "";
                for (int i = 0; i < panelArray.length(); i++) {
                    JSONObject c = panelArray.getJSONObject(i);
                    if (c.getString("alert_type").equals("1")) {
                        NewsPanel newsPanel = new NewsPanel();
                        newsPanel.setNews(c.getString("html_code"));
                        newsPanels.add(newsPanel);
                    } else {
                        imageCode = c.getString("html_code");
                        if(c.has("url")) {
                            url = c.getString("url");
                        }
                    }
                }
                // Also stored in AppUtils.newsPanels, which the join below reads.
                AppUtils.newsPanels = newsPanels;
                // Items are joined with five tab characters between them and none at either end,
                // so "A" and "B" give "A\t\t\t\t\tB". An empty list yields an empty ticker.
                String htmlCode = "";
                for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                    if(!htmlCode.equals("")) htmlCode = htmlCode + "\t\t\t\t\t";
                    htmlCode = htmlCode + AppUtils.newsPanels.get(i).getNews();
                }
                // Kept in its own try so a rendering failure does not stop the pop-up image, tiles
                // and carousels below.
                try {
                    HtmlImageGetter htmlImageGetter = new HtmlImageGetter(requireContext(), newsText);
                    // From API 24 the TextFormat helper is used; older versions call the
                    // three-argument Html.fromHtml with no tag handler. HtmlImageGetter supplies
                    // the images for img tags in the news HTML.
                    newsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? TextFormat.fromHtml(htmlCode, htmlImageGetter) : Html.fromHtml(htmlCode, htmlImageGetter, null));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The pop-up image needs HomeActivity.isReady and a non-empty image entry. The
                    // "show_image" preference turns it off when set to false, and an absent
                    // preference counts as on. AlertImageTask clears isReady once the dialog is
                    // shown, so later dashboard answers do not pop it again until isReady becomes
                    // true again.
                    if(HomeActivity.isReady) {
                        SharedPreferences sp = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (sp.contains("show_image")) {
                            if (sp.getBoolean("show_image", false)) {
                                if (!imageCode.equals("")) {
                                    // The download address is NOTIFICATION_IMAGE_PATH followed by
                                    // the entry's html_code. url is passed separately as the
                                    // target the image opens when tapped.
                                    final String uri = AppConstants.NOTIFICATION_IMAGE_PATH + imageCode;
                                    new AlertImageTask(url).execute(uri);
                                }
                            }
                        } else {
                            if (!imageCode.equals("")) {
                                final String uri = AppConstants.NOTIFICATION_IMAGE_PATH + imageCode;
                                new AlertImageTask(url).execute(uri);
                            }
                        }
                    }

                    // Each service needs service, status, service_id, image, tag and type, and
                    // status is true only for "1". A missing key ends the inner try, so no tiles
                    // are built and the refer-and-earn and carousel steps are skipped.
                    JSONArray servicesArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject c = servicesArray.getJSONObject(i);

                        String service = c.getString("service");
                        Boolean serviceStatus = c.getString("status").equals("1");
                        String service_id = c.getString("service_id");
                        String image = c.getString("image");
                        String tag = c.getString("tag");
                        String type = c.getString("type");

                        HomeActivity.serviceStatuses.add(new ServiceStatus(service, serviceStatus, service_id, image, tag, type));
                    }

                    // Runs before refer-and-earn is added to the list, so that entry is never part
                    // of the tile passes.
                    populateServices();
                    JSONObject referAndEarn = jsonObject.getJSONObject("refer_earn");
                    Boolean refer = referAndEarn.getString("status").equals("1");
                    HomeActivity.serviceStatuses.add(new ServiceStatus("Refer & Earn", refer));

                    // The drawer menu item and the home card are switched together from one flag,
                    // which is looked up by name in the shared list.
                    if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
                        HomeActivity.navigationView.getMenu().findItem(R.id.nav_refer).setVisible(true);
                        cardReferAndEarn.setVisibility(View.VISIBLE);
                    } else {
                        HomeActivity.navigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
                        cardReferAndEarn.setVisibility(View.GONE);
                    }

                    // Each slider needs slider_image, and url is optional, defaulting to empty.
                    // The image address is SLIDER_IMAGE_PATH plus slider_image, and the url
                    // travels with it in the NameValuePair.
                    JSONArray slidersArray = jsonObject.getJSONArray("sliders");
                    ArrayList<NameValuePair> slidersList = new ArrayList<>();
                    for (int i = 0; i < slidersArray.length(); i++) {
                        JSONObject c = slidersArray.getJSONObject(i);
                        final String sliderImage = c.getString("slider_image");

                        String url_ = "";
                        if(c.has("url")) {
                            url_ = c.getString("url");
                        }

                        final String sliderURL = AppConstants.SLIDER_IMAGE_PATH + sliderImage;
                        slidersList.add(new NameValuePair(sliderURL, url_));
                    }

                    // The carousel is sized and bound only when at least one slider exists, while
                    // autoplay is switched on either way.
                    if (slidersList.size() > 0) {
                        sliderCarousel.setSize(slidersList.size());
                        sliderCarousel.setCarouselViewListener(new SliderBindListener(HomeFragment2.this, slidersList));
                        sliderCarousel.show();
                    }
                    sliderCarousel.setAutoPlay(true);

                    ArrayList<NameValuePair> offerSlidersList = new ArrayList<>();
                    // Unlike the main sliders, every offer slider must carry a url, and this
                    // carousel is sized, bound and shown even when the array is empty.
                    JSONArray offerSlidersArray = jsonObject.getJSONArray("offer_sliders");
                    for (int i = 0; i < offerSlidersArray.length(); i++) {
                        JSONObject c = offerSlidersArray.getJSONObject(i);
                        final String sliderImage = c.getString("slider_image");
                        final String url_ = c.getString("url");

                        final String sliderURL = AppConstants.SLIDER_IMAGE_PATH + sliderImage;
                        offerSlidersList.add(new NameValuePair(sliderURL, url_));
                    }

                    offerCarousel.setSize(offerSlidersList.size());
                    offerCarousel.setCarouselViewListener(new BannerBinder(HomeFragment2.this, offerSlidersList));
                    offerCarousel.show();
                    offerCarousel.setAutoPlay(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs whether or not the dashboard JSON parsed, so every dashboard answer reaching
            // this branch refreshes the menu and sends the two follow-up requests.
            requireActivity().invalidateOptionsMenu();

            new app.results.ResponseHandler(requireContext(), requireActivity(), this, false, 3).requestData();

            requestMode = MODE_OFFERS;
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.OFFERS, new HashMap<>(), HomeFragment2.this, false).send();
            // Cleared outside the try blocks, so a failed dashboard parse still stops the next
            // wallet answer from requesting the dashboard again.
            initialLoad = false;
        } else if(requestMode.compareTo(MODE_WALLET) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String balanceString = jsonObject.getString("balance");

                // Any text BigDecimal cannot parse falls back to zero, and the value is rounded
                // half-up to two places. "12.345" shows as 12.35, "abc" as 0.00, and "1E+3" as
                // 1000.00, since toPlainString avoids exponent notation.
                BigDecimal balance;
                try {
                    balance = new BigDecimal(balanceString);
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }

                balance = balance.setScale(2, RoundingMode.HALF_UP);
                walletBalanceText.setText(balance.toPlainString());

                // The sale key is optional. Without it the label keeps whatever text it had
                // before, and with it the value goes through the same parse, fallback and rounding
                // as the balance.
                if (jsonObject.has("sale")) {
                    String saleString = jsonObject.getString("sale");
                    BigDecimal sale = null;
                    try {
                        sale = new BigDecimal(saleString);
                    } catch (Exception e) {
                        sale = BigDecimal.ZERO;
                    }
                    sale = sale.setScale(2, RoundingMode.HALF_UP);

                    todaysSaleText.setText(sale.toPlainString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Chains the dashboard request only on the first wallet answer after view creation.
            // The grids are hidden and their shimmers shown again until the dashboard branch
            // reverses this.
            if (initialLoad) {
                HashMap<String, String> params = new HashMap<>();

                requestMode = MODE_DASHBOARD;

                gridRecharge.setVisibility(View.GONE);
                gridBillPayment.setVisibility(View.GONE);
                gridBooking.setVisibility(View.GONE);
                gridOthers.setVisibility(View.GONE);
                gridUtilities.setVisibility(View.GONE);
                gridPayment.setVisibility(View.GONE);
                gridFinancialServices.setVisibility(View.GONE);

                shimmerRecharge.setVisibility(View.VISIBLE);
                shimmerBillPayment.setVisibility(View.VISIBLE);
                shimmerBooking.setVisibility(View.VISIBLE);
                shimmerOthers.setVisibility(View.VISIBLE);
                shimmerUtilities.setVisibility(View.VISIBLE);
                shimmerPayment.setVisibility(View.VISIBLE);
                shimmerFinancial.setVisibility(View.VISIBLE);
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.DASHBOARD, params, HomeFragment2.this, false).send();
            }
        } else if(requestMode.compareTo(MODE_OFFERS) == 0) {
            // Offers answer. The body is a bare JSON array whose entries must have thumbnail_img,
            // offer_type, service_id, service, type, message and description; type is read and
            // discarded. An entry missing any of these ends the loop, and offers parsed before it
            // are kept.
            ArrayList<OfferItem> offers = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    String thumbnailImg = c.getString("thumbnail_img");
                    String offerType = c.getString("offer_type");
                    String serviceId = c.getString("service_id");
                    String service = c.getString("service");
                    c.getString("type");
                    String message = c.getString("message");
                    String description = c.getString("description");

                    offers.add(new OfferItem(thumbnailImg, message, description, serviceId, service, offerType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The offers slider card is shown only when at least one offer parsed.
            if(offers.size() > 0) {
                cardOffersSlider.setVisibility(View.VISIBLE);
            } else {
                cardOffersSlider.setVisibility(View.GONE);
            }

            // Ten gradient backgrounds are cycled by index modulo the list size. Offers 0 to 9
            // take gradient_1 to gradient_10, and the offer at index 10 takes gradient_1 again.
            ArrayList<Integer> offerList = new ArrayList<>();
            offerList.add(R.drawable.gradient_1);
            offerList.add(R.drawable.gradient_2);
            offerList.add(R.drawable.gradient_3);
            offerList.add(R.drawable.gradient_4);
            offerList.add(R.drawable.gradient_5);
            offerList.add(R.drawable.gradient_6);
            offerList.add(R.drawable.gradient_7);
            offerList.add(R.drawable.gradient_8);
            offerList.add(R.drawable.gradient_9);
            offerList.add(R.drawable.gradient_10);

            // Clearing first stops repeated offers answers from stacking duplicate banners.
            offersContainer.removeAllViews();
            for (int i = 0; i < offers.size(); i++) {
                // Inflated with no parent, so the layout's root layout_ attributes are not
                // applied. addView then gives the banner the container's default layout
                // parameters.
                View sliderBannersView = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);

                LinearLayout linearLayout = sliderBannersView.findViewById(R.id.linearLayout);
                ImageView imageView = sliderBannersView.findViewById(R.id.imageView);
                TextView tv1 = sliderBannersView.findViewById(R.id.tvHeading);
                TextView tv2 = sliderBannersView.findViewById(R.id.tvData);

                OfferItem offerItem = offers.get(i);
                tv1.setText(offerItem.message);
                tv2.setText(offerItem.description);

                AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.OFFER_IMAGE_PATH + offerItem.thumbnailImage);
                linearLayout.setBackgroundResource(offerList.get(i % offerList.size()));
                sliderBannersView.setOnClickListener(new ServiceClickListener(HomeFragment2.this, offerItem));
                ViewUtils.applyClickEffect(sliderBannersView);

                offersContainer.addView(sliderBannersView);
            }
        } else if(requestMode.compareTo(MODE_YOUTUBE) == 0) {
            // Opens every entry whose media matches case-insensitively, so two YOUTUBE entries
            // start two viewer activities and none starts nothing. Any exception, including a link
            // no app can handle, is printed and swallowed.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String media = c.getString("media");
                    if(media.equalsIgnoreCase("YOUTUBE")) {
                        String link = c.getString("link");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestMode.compareTo(MODE_TELEGRAM) == 0) {
            // The other three social modes run the same scan in their own helpers, each matching a
            // different media name.
            openTelegram(response);
        } else if(requestMode.compareTo(MODE_INSTAGRAM) == 0) {
            openInstagram(response);
        } else if(requestMode.compareTo(MODE_FACEBOOK) == 0) {
            openFacebook(response);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used in startTeldevikHost. Only the message extra is used, and
        // only on RESULT_OK.
        if(requestCode == 999){
            if(resultCode == Activity.RESULT_OK){
                Boolean status = data.getBooleanExtra("status",false);
                int loginresponse = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");
                AppUtils.showToast(requireContext(), message);
            }
        }
    }

    /**
     * Downloads the pop-up image on a worker thread, then on the main thread shows it in a dialog
     * that back presses and outside touches cannot dismiss. The constructor's url is the image's
     * tap target, and the download address arrives as execute's argument.
     */
    public final class AlertImageTask extends AsyncTask<String, Void, Bitmap> {
        public final String imageUrl;
        /**
         * Holds the outer fragment for listeners that are handed this task.
         */
        public final HomeFragment2 fragment = HomeFragment2.this;


        public AlertImageTask(String imageURL) {
            this.imageUrl = imageURL;
        }

        @Override
        protected Bitmap doInBackground(String... voids) {
            // Only the first argument is used. The bitmap stays null when opening the stream fails
            // or decodeStream cannot decode the data.
            String url = voids[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Skips the dialog once the fragment is detached, since requireContext would throw at
            // that point.
            if(attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View alertLayout = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = alertLayout.findViewById(R.id.ivClose);
                ImageView imageView = alertLayout.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
                builder.setView(alertLayout);
                // not cancelable
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // A transparent window background leaves only the layout's own shapes visible
                // around the image.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Both the empty string and the text "null" mean no link, and in that case the
                // image gets no click handler.
                if (!imageUrl.equals("") && !imageUrl.equals("null")) {
                    imageView.setOnClickListener(new BannerDialogClickListener(this, dialog));
                }

                ivClose.setOnClickListener(new DialogDismissListener(dialog));
                // Cleared after showing, so the image pops up once per isReady period.
                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * Downloads an image for one ImageView given at construction. The download address arrives as
     * execute's argument, and the bitmap is applied only while the fragment is still attached.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final ImageView imageTarget;

        public ImageLoadTask(ImageView imageTarget) {
            this.imageTarget = imageTarget;
        }

        @Override
        protected Bitmap doInBackground(String... voids) {
            String url = voids[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(attachedContext != null) imageTarget.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late async callbacks see the fragment as detached.
        attachedContext = null;
    }

    /**
     * The request code matched in onRequestPermissionsResult to recognise this fragment's location
     * permission request.
     */
    public final Integer locationPermissionCode = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionCode) {
            // An empty result array, as happens when the request is interrupted, counts as
            // refusal. Refusal shows the location dialog, whose button asks for the permission
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * When fine location is not granted, it asks through the fragment so the answer returns to
     * onRequestPermissionsResult under code 101; either branch makes the same request. When the
     * permission is already granted, it goes straight to fetchLocation.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            Activity activity = requireActivity();
            if (activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionCode);
            } else {
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionCode);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Kept as fields so fetchLocation and onDestroyView can remove the active callback. 0.0 on
     * both axes serves as the "no fix yet" marker for ensureLocation and onFlags.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Replaces any earlier callback so only one location listener is active. It then checks the
     * device location settings for a high-accuracy request and, on success, asks for updates,
     * stopping after the first result.
     */
    public void fetchLocation() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = new FusedLocationProviderClient(requireContext());
        SettingsClient settingsClient = new SettingsClient(requireContext());

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removes the callback on the first result, so each fetchLocation call yields at
                // most one fix; the removal's outcome is ignored.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(requireActivity(), new IgnoreResultListener());

                if (location != null) {
                    // Computed before the coordinates are overwritten. Starting from (0.0, 0.0), a
                    // fix at longitude 77.2 and latitude 28.6 gives firstFix true and starts
                    // onboarding through ensureLocation. The coordinates are never reset to zero,
                    // so later fixes do not start it again.
                    boolean firstFix = longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0;
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    if (firstFix && attachedContext != null) ensureLocation();
                } else {
                    // A result without a location only shows a toast; the callback is already
                    // removed, so no retry follows.
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        task.addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates arrive on the looper of the thread running this success listener, which
                // is the main thread because the listener is tied to the activity.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(requireActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The cast assumes every failure from the settings check is an ApiException.
                int statusCode = ((ApiException) e).getStatusCode();
                // Status codes other than the two handled here end silently.
                switch (statusCode) {
                    // resolution required
                    case 6:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The resolution is started on the activity with code 100, so its
                            // result goes to the activity's onActivityResult rather than this
                            // fragment's.
                            rae.startResolutionForResult(requireActivity(), 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // location settings cannot be changed
                    case 8502:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(requireContext(), errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Builds a dialog that cannot be dismissed by back press or outside touch. Its only button
     * reruns requestLocationPermission, so the user cycles between the permission prompt and this
     * dialog until access is granted.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // not cancelable
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        // show can throw when the activity window is no longer valid, for example while it is
        // finishing, so the failure is printed instead of crashing.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resume refetches the wallet and its answer refreshes the balance. Only while
     * initialLoad is true does that answer go on to request the dashboard.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        requestMode = MODE_WALLET;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, params, HomeFragment2.this, false).send();
    }

    @Override
    public void onDestroyView() {
        // Removes any live location callback so a late fix cannot reach a fragment whose views are
        // gone.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroyView();
    }

    /**
     * On a true value with the fragment attached, loads the user's photo into the drawer's profile
     * image, but only when the photo path is not blank after trimming.
     */
    @Override
    public void onToggle(Boolean value) {
        if(value && attachedContext != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                AppUtils.loadAppImage(requireContext(), HomeActivity.profileImageView, AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    @Override
    public void onFlagPair(Boolean primaryQr, Boolean secondaryQr) {
        if(attachedContext != null) {
            hasPrimaryQr = primaryQr;
            hasSecondaryQr = secondaryQr;
            if(!primaryQr && !secondaryQr) {
                qrLayout.setVisibility(View.GONE);
            } else {
                qrLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFlags(boolean dmtOnboarded, boolean aepsOnboarded, boolean matmOnboarded) {
        if(attachedContext == null) return;
        Intent intent;
        if(pendingServiceId.equals(String.valueOf(9))) {
            if(dmtOnboarded) {
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("ServiceID", pendingServiceId);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", pendingServiceId);
                intent.putExtra("DMTStatus", true);
            }
        } else if(pendingServiceId.equals(String.valueOf(27))) {
            if(dmtOnboarded) {
                if (AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", pendingServiceId);
                } else {
                    requestLocationPermission();
                    // fetchLocation fills the coordinates asynchronously. With a fix from an
                    // earlier request onboarding starts here; with none yet, the first fix starts it.
                    if (longitude.compareTo(0.0) != 0 || latitude.compareTo(0.0) != 0) ensureLocation();
                    return;
                }
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", pendingServiceId);
                intent.putExtra("DMTStatus", true);
            }
        } else if(pendingServiceId.equals(String.valueOf(16))) {
            if(aepsOnboarded) {
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("ServiceID", pendingServiceId);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", pendingServiceId);
                intent.putExtra("AEPSStatus", true);
            }
        } else if(pendingServiceId.equals(String.valueOf(29))) {
            if(aepsOnboarded) {
                if (AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", pendingServiceId);
                } else {
                    requestLocationPermission();
                    // Same as the 27 path: an existing fix starts onboarding at once, and without
                    // one the first fix starts it.
                    if (longitude.compareTo(0.0) != 0 || latitude.compareTo(0.0) != 0) ensureLocation();
                    return;
                }
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", pendingServiceId);
                intent.putExtra("AEPSStatus", true);
            }
        } else if(pendingServiceId.equals(String.valueOf(28))) {
            if(matmOnboarded) {
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("ServiceID", pendingServiceId);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", pendingServiceId);
                intent.putExtra("MATMStatus", true);
            }
        } else return;

        startActivity(intent);
    }

    /**
     * Rebuilds seven grids from the shared service list, one pass per type code: "1" recharge, "2"
     * bill payment, "4" others, "5" booking, "3" financial, "6" utilities and "7" payment. Only
     * enabled services become tiles, in server order. One try covers all passes, so an exception
     * stops every grid after the one that failed.
     */
    public void populateServices() {
        try {
            gridRecharge.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("1")) {
                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        // The tag badge shows when the tag is neither empty nor the text "null".
                        // INVISIBLE rather than GONE keeps the tile's layout the same either way.
                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        // An undefined column with weight 1 and zero width makes the tiles in a
                        // row share its width equally.
                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridRecharge.addView(gridLayout, param);
                    }
                }
            }

            // The recharge and bill payment cards are only hidden here, never set visible. The
            // later grids also switch their cards back on.
            if(gridRecharge.getChildCount() == 0) cardRecharge.setVisibility(View.GONE);

            gridBillPayment.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("2")) {
                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridBillPayment.addView(gridLayout, param);
                    }
                }
            }

            if(gridBillPayment.getChildCount() == 0) cardBillPayment.setVisibility(View.GONE);

            gridOthers.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("4")) {

                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridOthers.addView(gridLayout, param);
                    }
                }
            }

            if(gridOthers.getChildCount() == 0) cardOthers.setVisibility(View.GONE);
            else cardOthers.setVisibility(View.VISIBLE);

            gridBooking.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("5")) {
                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridBooking.addView(gridLayout, param);
                    }
                }
            }

            if(gridBooking.getChildCount() == 0) cardBooking.setVisibility(View.GONE);
            else cardBooking.setVisibility(View.VISIBLE);

            gridFinancialServices.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    // Financial tiles use the type "3" code, except service id 30, which never
                    // gets a tile. They inflate a different item layout from the other grids.
                    if(status.getType().equals("3") && !status.getService_id().equals(String.valueOf(30))) {
                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_3, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        // For ids 9, 27, 16, 29 and 28, a true flag of the matching name ("DMT",
                        // "TELDEVIK_DMT", "AePS", "TELDEVIK_AEPS", "MATM") opens the combined
                        // screen directly. A false or absent flag falls through to the flags
                        // request, answered in onFlags. Any other id does nothing.
                        gridLayout.setOnClickListener(view4 -> {
                            if(status.getService_id().equals(String.valueOf(9))) {
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", status.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if(status.getService_id().equals(String.valueOf(27))) {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", status.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if(status.getService_id().equals(String.valueOf(16))) {
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", status.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if(status.getService_id().equals(String.valueOf(29))) {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", status.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if(status.getService_id().equals(String.valueOf(28))) {

                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", status.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else return;

                            // Must be set before the request is sent, because onFlags reads it to
                            // decide which screen to open.
                            pendingServiceId = status.getService_id();
                            new FlagsRequestTask(requireContext(), requireActivity(), new HashMap<>(), HomeFragment2.this, true).send();
                        });

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridFinancialServices.addView(gridLayout, param);
                    }
                }
            }

            if(gridFinancialServices.getChildCount() == 0) financialServicesLayout.setVisibility(View.GONE);
            else financialServicesLayout.setVisibility(View.VISIBLE);

            gridUtilities.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("6")) {

                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridUtilities.addView(gridLayout, param);
                    }
                }
            }

            if(gridUtilities.getChildCount() == 0) cardUtilities.setVisibility(View.GONE);
            else cardUtilities.setVisibility(View.VISIBLE);

            gridPayment.removeAllViews();
            for (ServiceStatus status: HomeActivity.serviceStatuses) {
                if(status.getStatus()) {
                    if(status.getType().equals("7")) {

                        View gridLayout = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = gridLayout.findViewById(R.id.imageView);
                        TextView textView = gridLayout.findViewById(R.id.textView);
                        RoundRectView tagView = gridLayout.findViewById(R.id.tagView);

                        if(!status.getTag().equals("") && !status.getTag().equals("null")) tagView.setVisibility(View.VISIBLE);
                        else tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGE_PATH + status.getImage());
                        textView.setText(status.getService_name());

                        gridLayout.setOnClickListener(view4 -> openService(HomeFragment2.this, status));

                        ViewUtils.applyClickEffect(gridLayout);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;

                        gridPayment.addView(gridLayout, param);
                    }
                }
            }

            if(gridPayment.getChildCount() == 0) cardPayment.setVisibility(View.GONE);
            else cardPayment.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0.0 on both axes means no fix yet, so the user is sent to the location dialog. With a fix,
     * the onboarding request is sent with this fragment as listener.
     */
    public void ensureLocation() {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else {
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.TELDEVIK_ONBOARDING, new HashMap<>(), HomeFragment2.this, true, 2).start();
        }
    }

    /**
     * Opens every entry whose media is FACEBOOK, ignoring case. Parse failures and links no app
     * can open are printed and swallowed.
     */
    public void openFacebook(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                String media = c.getString("media");
                if(media.equalsIgnoreCase("FACEBOOK")) {
                    String link = c.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as openFacebook, matching INSTAGRAM.
     */
    public void openInstagram(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                String media = c.getString("media");
                if(media.equalsIgnoreCase("INSTAGRAM")) {
                    String link = c.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as openFacebook, matching TELEGRAM.
     */
    public void openTelegram(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                String media = c.getString("media");
                if(media.equalsIgnoreCase("TELEGRAM")) {
                    String link = c.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the onboarding host with the credentials, the user's mobile, firm and email, and
     * the last fix as Double.toString text, so a latitude of 28.6 is sent as "28.6". Its result
     * returns to onActivityResult under request code 999.
     */
    @Override
    public void onCredentialsReceived(String pId, String pApiKey, String mCode) {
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
}
