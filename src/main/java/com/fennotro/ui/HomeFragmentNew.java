/*
 * Builds the home screen, which shows the wallet balance, profile, news ticker, promotion image,
 * sales figures and two grids of service tiles, each tile opening another screen. Data arrives
 * through a chain of replies. onResume asks for the balance, and onResult handles that reply; on
 * the first resume after the view is created, it also asks for the dashboard. The dashboard reply
 * fills the current user, the static HomeActivity.serviceStatuses list, the news, sliders and
 * grids, then starts a further request with this fragment as listener. Replies are told apart only
 * by the single requestType field, so requests that go through onResult are sent one after
 * another, and every callback does nothing once onDetach has cleared context.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.data.FlagsCallback2;
import app.results.ResponseHandler;
import requests.FlagsRequestTask;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.NineFieldCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import app.listeners.SettingsListener;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.MyCommission;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoneyMenu;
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
 * Implements five listener interfaces, so any helper given this instance can report back through
 * onResult, onToggle, onSettings, onSubmit or onFlags. Each of these first checks context and
 * skips all view work when it is null.
 */
public class HomeFragmentNew extends Fragment implements ResponseListener, BooleanCallback, SettingsListener, FlagsCallback2, NineFieldCallback {

    /**
     * Set in onAttach and cleared in onDetach; every callback and image task treats null as
     * detached and leaves the views alone.
     */
    public Context context;
    /**
     * These view fields are bound from fragment_home_new in each onCreateView, and network
     * callbacks write into them later.
     */
    public TextView memberNameText, todaysSaleText, lastMonthSaleText, thisMonthSaleText, mobileText, emailText, walletBalanceText, newsText;
    public ImageView photoImage, youtubeImage, telegramImage, instagramImage, facebookImage;
    public RelativeLayout bankingLayout;
    public RoundRectView addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, rechargeView, billPaymentView, transactionReportLayout, myCommissionLayout;
    public CarouselView carousel;
    public GridLayout rechargeGrid, billPaymentGrid;
    /**
     * Set true by onCreateView and false once a dashboard reply has been handled. The dashboard is
     * therefore fetched once per created view, while the balance is fetched on every onResume. It
     * is cleared even when parsing the dashboard throws.
     */
    public Boolean shouldRefresh = false;
    /**
     * Replaced on each dashboard reply with the notifications whose alert_type is "1". The ticker
     * tap passes this list as it stands, so a tap before the first dashboard reply hands NewsList
     * an empty list.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    /**
     * Placeholders shown in place of the two grids while a dashboard request is in flight; the
     * dashboard branch of onResult swaps them back.
     */
    public ShimmerFrameLayout shimmerLayout, shimmerLayout1;
    /**
     * Starting value of requestType; onResult has no branch for it, so a reply that arrives while
     * it is 0 is parsed by no branch and changes nothing.
     */
    public static final int NO_REQUEST = 0;
    /**
     * This is a single slot, and onResult reads it only when the reply arrives. If a second
     * request starts before the first reply comes back, the first reply is parsed as the second
     * request's type; the social icons' listeners set it only while their reply is handled.
     */
    public Integer requestType = NO_REQUEST;
    /**
     * Codes stored in requestType. They are Integer objects compared with compareTo, so equal
     * values match even when the objects differ.
     */
    public final Integer REQUEST_DASHBOARD = 1;
    public final Integer REQUEST_BALANCE = 2;
    public final Integer REQUEST_YOUTUBE = 3;
    public final Integer REQUEST_INSTAGRAM = 4;
    public final Integer REQUEST_TELEGRAM = 5;
    public final Integer REQUEST_FACEBOOK = 6;

    /**
     * The host is cast to HomeActivity, so this fragment only works inside that activity; any
     * other host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        ((HomeActivity) getActivity()).lockDrawer();

    }

    /**
     * The context kept here is the one every callback's null check reads.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the layout, binds every view field and wires each tap to a screen or a request. It
     * sends no request itself and leaves that to onResume; it sets shouldRefresh so that the next
     * balance reply also starts the dashboard request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        shouldRefresh = true;

        walletBalanceText = view.findViewById(R.id.tvWalletBalance);
        photoImage = view.findViewById(R.id.ivPhoto);
        memberNameText = view.findViewById(R.id.tvMemberName);
        mobileText = view.findViewById(R.id.tvMobileNumber);
        emailText = view.findViewById(R.id.tvEmail);
        newsText = view.findViewById(R.id.tvNews);
        carousel = view.findViewById(R.id.carouselView);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        shimmerLayout1 = view.findViewById(R.id.shimmer_layout_1);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeView = view.findViewById(R.id.rechargeView);
        billPaymentView = view.findViewById(R.id.billPaymentView);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);
        myCommissionLayout = view.findViewById(R.id.my_commission_layout);
        lastMonthSaleText = view.findViewById(R.id.tvLastMonthSale);
        thisMonthSaleText = view.findViewById(R.id.tvThisMonthSale);
        youtubeImage = view.findViewById(R.id.ivYoutube);
        telegramImage = view.findViewById(R.id.ivTelegram);
        instagramImage = view.findViewById(R.id.ivInstagram);
        facebookImage = view.findViewById(R.id.ivFacebook);

        // The QR and commission tiles start hidden. onSettings can show the QR tile again, but no
        // code in this class shows the commission tile.
        qrLayout.setVisibility(View.GONE);
        myCommissionLayout.setVisibility(View.GONE);

        // Plain navigation taps: each one opens its screen with no extras.
        addMoneyLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), AddMoneyMenu.class)));

        transactionHistoryLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), TransactionHistory.class)));

        walletSummaryLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), WalletSummary.class)));

        qrLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), QRActivity.class)));

        bankingLayout.setOnClickListener(v -> {
            // These checks use the "DMT" and "AePS" entries built from the customer_details flags.
            // When neither is on, the server is asked instead, and the answer comes back through
            // onFlags.
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
            } else {
                // An empty parameter map is sent, and this fragment is the callback, so the flags
                // reply opens either the request form or the instructions screen.
                HashMap<String, String> request = new HashMap<>();
                new FlagsRequestTask(requireContext(), requireActivity(), request, HomeFragmentNew.this, true).send();
            }
        });

        // The list sent is the one held at tap time; each dashboard reply replaces it rather than
        // clearing it.
        newsText.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), NewsList.class);
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });
        // A TextView marquee only scrolls while the view is selected or focused, so selecting it
        // keeps a marquee ticker moving without focus.
        newsText.setSelected(true);

        transactionReportLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), TransactionReport.class)));

        myCommissionLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), MyCommission.class)));

        // All four social icons fetch the same settings. The requestType that each icon's listener
        // sets decides which link key onResult reads from the reply.
        youtubeImage.setOnClickListener(v -> {
            HashMap<String, String> request = new HashMap<>();
            // Each tap builds a new listener through socialListener, so the reply is read with
            // this icon's own type whatever requestType holds when it arrives.
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_DEFAULT_SETTINGS, request, socialListener(REQUEST_YOUTUBE), true).send();
        });

        telegramImage.setOnClickListener(v -> {
            HashMap<String, String> request = new HashMap<>();
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_DEFAULT_SETTINGS, request, socialListener(REQUEST_TELEGRAM), true).send();
        });

        instagramImage.setOnClickListener(v -> {
            HashMap<String, String> request = new HashMap<>();
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_DEFAULT_SETTINGS, request, socialListener(REQUEST_INSTAGRAM), true).send();
        });

        facebookImage.setOnClickListener(v -> {
            HashMap<String, String> request = new HashMap<>();
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_DEFAULT_SETTINGS, request, socialListener(REQUEST_FACEBOOK), true).send();
        });

        // The fixed tiles get the shared click effect here; the grid tiles get it one by one in
        // populateServiceGrids.
        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, newsText, bankingLayout, transactionReportLayout);
        // The email row stays hidden even though the dashboard branch still writes the address
        // into it.
        emailText.setVisibility(View.GONE);
        return view;
    }

    /**
     * Returns a listener that passes a settings reply through onResult as if requestType were
     * type, then puts the old value back. For example, if a balance request is pending with
     * requestType 2 and a telegram reply arrives, requestType is 5 only during that onResult call.
     * It is 2 again afterwards, so the later balance reply still parses as a balance.
     */
    private ResponseListener socialListener(Integer type) {
        return (result, status) -> {
            Integer pendingType = requestType;
            requestType = type;
            onResult(result, status);
            requestType = pendingType;
        };
    }

    /**
     * With context null, every later callback and image task becomes a no-op. Nothing here cancels
     * requests that are already in flight.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Runs on every return to the screen, so the balance is refreshed each time. requestType is
     * set before sending because the reply carries no type of its own. The dashboard request is
     * chained from this reply only while shouldRefresh is true.
     */
    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> request = new HashMap<>();
        requestType = REQUEST_BALANCE;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_CUSTOMER_BALANCE, request, this, false).send();
    }

    /**
     * When status is true and the fragment is attached, downloads the current user's photo into
     * photoImage; the address is AppConstants.IMAGE_URL followed by the photo file name. A file
     * name that is empty or only whitespace skips the download.
     */
    @Override
    public void onToggle(Boolean status) {
        if (status) {
            if(context != null) {
                if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                    new ProfilePhotoTask().execute(AppConstants.IMAGE_URL + AppUtils.currentUser.getPhoto_file());
                }
            }
        }
    }

    /**
     * Only replies with status false are parsed; a true status makes the call do nothing. The
     * branch taken depends entirely on requestType at the moment the reply arrives.
     */
    @Override
    public void onResult(final String result, final boolean status) {
        if (context != null) {
            if (!status) {
                // Balance branch: the balance string is rounded half-up to two places. For example
                // "150.456" shows as 150.46, "150.4" shows as 150.40, and text that BigDecimal
                // cannot parse shows as 0.00. A missing balance key throws JSONException, which
                // leaves the old text in place but still reaches the dashboard step below.
                if (requestType.compareTo(REQUEST_BALANCE) == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        String balance = mainObject.getString("balance");

                        BigDecimal bd;
                        try {
                            bd = new BigDecimal(balance);
                        } catch (Exception ex) {
                            bd = BigDecimal.ZERO;
                        }

                        bd = bd.setScale(2, RoundingMode.HALF_UP);
                        String roundBalance = bd.toPlainString();
                        walletBalanceText.setText(roundBalance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The dashboard request is sent from here, after the balance reply has been
                    // read, so the two requests never wait at the same time on the shared
                    // requestType.
                    if(shouldRefresh) {
                        HashMap<String, String> request = new HashMap<>();
                        requestType = REQUEST_DASHBOARD;

                        // The grids are hidden and the shimmer placeholders shown until the
                        // dashboard reply restores them.
                        rechargeGrid.setVisibility(View.GONE);
                        billPaymentGrid.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.VISIBLE);
                        shimmerLayout1.setVisibility(View.VISIBLE);
                        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.GET_DASHBOARD, request, this, false).send();
                    }

                } else if (requestType.compareTo(REQUEST_DASHBOARD) == 0) {
                    rechargeGrid.setVisibility(View.VISIBLE);
                    billPaymentGrid.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout1.setVisibility(View.GONE);

                    try {
                        // The static list is replaced before parsing, and the banking tap and
                        // populateServiceGrids both read it. If parsing throws partway, the list
                        // keeps only the entries added before the failure.
                        HomeActivity.serviceStatuses = new ArrayList<>();
                        JSONObject mainObject = new JSONObject(result);
                        // first_name, last_name, customer_display_id, mobile and customer_type
                        // must be present. A missing one throws and skips the rest of this try
                        // block, including services, grids and sliders; email is optional.
                        JSONObject customerDetails = mainObject.getJSONObject("customer_details");
                        User user = new User();
                        user.setFname(customerDetails.getString("first_name"));
                        user.setLname(customerDetails.getString("last_name"));
                        user.setId(customerDetails.getString("customer_display_id"));
                        user.setMobile(customerDetails.getString("mobile"));
                        user.setType(customerDetails.getString("customer_type"));

                        if (customerDetails.has("email")) {
                            user.setEmail(customerDetails.getString("email"));
                        }

                        // The shared current user is replaced by this new object. Crash reports
                        // are then tagged with its display id and full name, and the app
                        // subscribes to a topic chosen by AppUtils.getUserType.
                        AppUtils.currentUser = user;
                        FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                        FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        AppUtils.subscribeToTopic(AppUtils.getUserType(AppUtils.currentUser));
                        memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        mobileText.setText(AppUtils.currentUser.getMobile());
                        emailText.setText(AppUtils.currentUser.getEmail());

                        // Only the exact string "1" counts as on. These two flags are stored as
                        // "DMT" and "AePS", the names the banking tap checks. The banking tile's
                        // visibility below checks "Money Transfer" and "AEPS" from the services
                        // array instead.
                        if (customerDetails.has("money_transfer_status")) {
                            Boolean mtStatus = customerDetails.getString("money_transfer_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("DMT", mtStatus);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (customerDetails.has("aeps_status")) {
                            Boolean aepsStatus = customerDetails.getString("aeps_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("AePS", aepsStatus);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // A notification with alert_type "1" becomes a news panel; any other type
                        // is taken as an image alert. When several image alerts arrive, the last
                        // one's html_code is used. A redirect_link from an earlier alert stays
                        // when a later one has none.
                        JSONArray notifications = mainObject.getJSONArray("notifications");
                        String imagePath = "";
                        String redirectLink = "";
                        newsPanels = new ArrayList<>();
                        for(int i = 0; i < notifications.length(); i++) {
                            JSONObject object = notifications.getJSONObject(i);
                            if(object.getString("alert_type").equals("1")) {
                                NewsPanel panel = new NewsPanel();
                                panel.setNews(object.getString("html_code"));
                                newsPanels.add(panel);
                            } else {
                                imagePath = object.getString("html_code");
                                if(object.has("redirect_link")) {
                                    redirectLink = object.getString("redirect_link");
                                }
                            }
                        }

                        // The news HTML fragments are joined with five tab characters between them
                        // and none at the ends; for panels A and B the text is A, five tabs, B. If
                        // the first panel is empty, the next one is joined without a separator.
                        AppUtils.newsPanels = newsPanels;
                        String news = "";
                        for(int i = 0; i < AppUtils.newsPanels.size(); i++){
                            if(!news.equals("")){
                                news += "\t\t\t\t\t";
                            }
                            news += AppUtils.newsPanels.get(i).getNews();
                        }
                        // HtmlImageGetter is given newsText so that images inside the news HTML
                        // load for that view. FROM_HTML_MODE_LEGACY on API 24 and above matches
                        // the older two-argument parsing used below it.
                        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(requireContext(),newsText);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newsText.setText(Html.fromHtml(news,Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null));
                        } else {
                            newsText.setText(Html.fromHtml(news,htmlImageGetter, null));
                        }

                        // The image alert is queued only while HomeActivity.isReady is true, and
                        // ImageAlertTask clears that flag once the dialog is shown. A stored
                        // show_image of false turns the alert off; when the key has never been
                        // written, the alert is shown. Either way an image path is needed.
                        if(HomeActivity.isReady) {
                            SharedPreferences preferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);

                            if (preferences.contains("show_image")) {
                                Boolean show = preferences.getBoolean("show_image", false);
                                if (show && !imagePath.equals("")) {
                                    final String url = AppConstants.IMAGE_URL + imagePath;
                                    new ImageAlertTask(redirectLink).execute(url);
                                }
                            } else {
                                if (!imagePath.equals("")) {
                                    final String url = AppConstants.IMAGE_URL + imagePath;
                                    new ImageAlertTask(redirectLink).execute(url);
                                }
                            }
                        }

                        // Each service is added under its own name, with "1" meaning on. A missing
                        // services array throws and skips the grids, refer_earn and the sliders.
                        JSONArray services = mainObject.getJSONArray("services");
                        for (int i = 0; i < services.length(); i++) {
                            JSONObject object = services.getJSONObject(i);
                            String service = object.getString("service");
                            Boolean status1 = object.getString("status").equals("1");

                            ServiceStatus serviceStatus = new ServiceStatus(service, status1);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // The banking tile shows when either name is on in the list just built;
                        // when neither is present, it is hidden.
                        if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)){
                            bankingLayout.setVisibility(View.VISIBLE);
                        } else {
                            bankingLayout.setVisibility(View.GONE);
                        }

                        // The grids are built only after every service is in serviceStatuses,
                        // because populateServiceGrids reads that list.
                        populateServiceGrids();

                        // refer_earn must be present. Its status is stored as "Refer & Earn" after
                        // the grids are built, so the grids never see it.
                        JSONObject objectSettings = mainObject.getJSONObject("refer_earn");
                        Boolean referEarnStatus = objectSettings.getString("status").equals("1");

                        ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", referEarnStatus);
                        HomeActivity.serviceStatuses.add(serviceStatus);

                        // The carousel is filled only when there is at least one slider; with
                        // none, it keeps whatever it showed before.
                        JSONArray sliders = mainObject.getJSONArray("sliders");
                        ArrayList<String> sliderImagesList = new ArrayList<>();
                        for(int i = 0; i < sliders.length(); i++) {
                            JSONObject jObj = sliders.getJSONObject(i);
                            sliderImagesList.add(jObj.getString("slider_image"));
                        }

                        if(sliderImagesList.size() > 0) {
                            carousel.setSize(sliderImagesList.size());
                            // The binder gets this fragment and the slider_image values, in reply
                            // order, to fill each page.
                            carousel.setCarouselViewListener(new HomeFragmentNewSliderBinder(HomeFragmentNew.this, sliderImagesList));
                            carousel.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when the JSON above failed, so the host's options menu is rebuilt
                    // after every dashboard reply.
                    requireActivity().invalidateOptionsMenu();

                    // The follow-up request gets this fragment as its listener. shouldRefresh is
                    // cleared right after it, so later balance replies do not fetch the dashboard
                    // again until onCreateView runs.
                    new ResponseHandler(requireContext(), requireActivity(), this, false, 3).requestData();
                    shouldRefresh = false;
                } else if (requestType.compareTo(REQUEST_YOUTUBE) == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        Uri uri = Uri.parse(mainObject.getString("youtube_link"));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_TELEGRAM) == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        Uri uri = Uri.parse(mainObject.getString("telegram_link"));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_INSTAGRAM) == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        Uri uri = Uri.parse(mainObject.getString("instagram_link"));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_FACEBOOK) == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        Uri uri = Uri.parse(mainObject.getString("facebook_link"));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Of all these settings, only showQR is used here; it shows or hides the QR tile that
     * onCreateView starts hidden.
     */
    @Override
    public void onSettings(Boolean status, Boolean rewardPoints, Boolean promotionAlert, Boolean chatActive, Boolean manualVerification, Boolean showQR, String contactNumber, String whatsappNumber, String videoLink, String serviceTax, Boolean moneyTransfer, String privacyTnC) {
        if(context != null) {
            if (showQR) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only three of the nine values are shown: last month's, this month's and today's sales. They
     * are written exactly as given, with no formatting.
     */
    @Override
    public void onSubmit(String dayBookBalance, String todaysSale, String lastWeekSale, String thisWeekSale, String yesterdaysSale, String thisMonthSale, String today, String lastMonthSale, String yesterday) {
        if (context != null) {
            lastMonthSaleText.setText(lastMonthSale);
            thisMonthSaleText.setText(thisMonthSale);
            todaysSaleText.setText(todaysSale);
        }
    }

    /**
     * Handles the flags reply sent after a banking tap when neither DMT nor AePS was on. If any
     * flag is set, the request screen opens with the last response and a type chosen in the order
     * mtAeps, then mini, then micro; for example, mini and micro both true picks
     * StatusCodes.valueTwo. With no flag set, the instructions screen opens instead.
     */
    @Override
    public void onFlags(boolean mtAeps, boolean mini, boolean micro) {
        if (context != null) {
            Intent intent;
            // This local requestType hides the field of the same name, so the field that onResult
            // reads is left unchanged.
            Integer requestType = 0;
            if (mtAeps || mini || micro) {
                if (mtAeps) {
                    requestType = StatusCodes.valueOne;
                } else if (mini) {
                    requestType = StatusCodes.valueTwo;
                } else if (micro) {
                    requestType = StatusCodes.valueSix;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // The stored last response is passed on as a string under Response, together with
                // the chosen type under RequestType.
                intent.putExtra("Response", ResultCodes.lastResponse.toString());
                intent.putExtra("RequestType", requestType);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Downloads the image at the URL given as the first execute argument on a background thread,
     * then sets it on photoImage. A failed download or decode yields null, which clears the image.
     */
    public final class ProfilePhotoTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            String url = (String) params[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            final Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread; the context check skips the update when the
            // fragment was detached during the download.
            if(context != null) {
                photoImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses the same download steps as ProfilePhotoTask but writes to the ImageView given to its
     * constructor, so each instance serves one view.
     */
    public final class ImageLoadTask extends AsyncTask {

        public final ImageView image;

        public ImageLoadTask(ImageView image) {
            this.image = image;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String url = (String) params[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            final Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(context != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the alert image, then shows it in a dialog that is not cancelable, so only its
     * close icon or a tap on the image dismisses it. The constructor keeps the redirect link, not
     * the image address.
     */
    public final class ImageAlertTask extends AsyncTask {

        public final String url;
        public ImageAlertTask(String link) {
            this.url = link;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // This local url is the image address passed to execute; it hides the field, which
            // holds the redirect link.
            String url = (String) params[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            final Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                // If the download failed, the bitmap is null and the dialog still opens with an
                // empty image.
                imageView.setImageBitmap(bitmap);

                builder.setView(view);
                builder.setCancelable(false);
                final AlertDialog alert = builder.create();
                // The transparent window background leaves only the inflated layout visible.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                // An empty link, or the literal text "null", leaves the image with no tap action;
                // a JSON null read with getString arrives as that text.
                if(!url.equals("") && !url.equals("null")){
                    imageView.setOnClickListener(view1 -> {
                        alert.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    });
                }

                ivClose.setOnClickListener(view12 -> alert.dismiss());
                // Clearing isReady after the dialog is shown stops the dashboard branch from
                // queuing the alert again on later replies.
                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * Builds both tile grids from HomeActivity.serviceStatuses: recharge tiles first, then bill
     * payment. Each list is padded to full rows, inflated into its GridLayout and sized after
     * layout. One try covers the whole method, so a failure in the recharge part also skips the
     * bill-payment part.
     */
    public void populateServiceGrids() {
        try {
            ArrayList<ServiceItem> items = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // pad with empty cells so every row has four items
            if (items.size() % 4 != 0) {
                // Example: three enabled services give 3 % 4 = 3, so one blank cell is added; five
                // services get three blanks, making eight.
                int res = 4 - (items.size() % 4);
                for (int i = 0; i < res; i++) {
                    items.add(new ServiceItem(0, ""));
                }
            }

            // Old tiles are removed first, so calling this again does not stack duplicates.
            rechargeGrid.removeAllViews();

            // With no enabled service the list stays empty, because 0 % 4 is 0 and no padding is
            // added; the recharge section is then hidden.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView roundRectView = v.findViewById(R.id.roundRectView);

                    ServiceItem item = items.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.label);

                    // Blank padding cells keep their space but hide their frame, so they fill a
                    // column without showing anything.
                    if (item.iconRes == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    // Taps are matched on the visible label against string resources, so the label
                    // decides the target screen; blank cells match nothing and do nothing.
                    // ServiceID is passed as a string and ServiceName as a resource id.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(2));
                                intent.putExtra("ServiceName", R.string.postpaid);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(4));
                                intent.putExtra("ServiceName", R.string.dth);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(5));
                                intent.putExtra("ServiceName", R.string.landline);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.new_dth_connection))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(26));
                                intent.putExtra("ServiceName", R.string.new_dth_connection);
                                startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams itemParam = new GridLayout.LayoutParams();
                    // An undefined column with weight 1 lets GridLayout place tiles in order and
                    // share the width evenly across columns.
                    itemParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    rechargeGrid.addView(v, itemParam);
                }

                // This listener sizes every cell after layout, once.
                ViewTreeObserver viewTreeObserver = rechargeGrid.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Example: a 400-pixel-wide grid with 4 columns gives 100-pixel cells.
                        // Each tile becomes 90 wide with a 5-pixel margin on each side, so it
                        // still fills its 100; heights are split over the rows the same way.
                        int width = rechargeGrid.getWidth();
                        int height = rechargeGrid.getHeight();
                        int columns = rechargeGrid.getColumnCount();
                        int rows = rechargeGrid.getRowCount();
                        int cellWidth = width / columns;
                        int cellHeight = height / rows;

                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < columns; col++) {
                                // Children are indexed row by row, which matches the order in
                                // which the tiles were added.
                                int index = row * columns + col;
                                View cellView = rechargeGrid.getChildAt(index);
                                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) cellView.getLayoutParams();
                                layoutParams.width = cellWidth - 10;
                                layoutParams.height = cellHeight - 10;
                                layoutParams.setMargins(5, 5, 5, 5);
                                cellView.setLayoutParams(layoutParams);
                            }
                        }
                        // once sized, stop listening: setting the cells' sizes lays the grid out again
                        rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                // With no recharge service, the whole recharge section is hidden.
                rechargeView.setVisibility(View.GONE);
            }

            // The same variable is reused for the bill-payment tiles, which go through the same
            // padding and build steps as the recharge grid.
            items = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                items.add(new ServiceItem(R.drawable.m2_router, getResources().getString(R.string.broadband)));
            }

            // pad with empty cells so every row has four items
            if (items.size() % 4 != 0) {
                int res = 4 - (items.size() % 4);
                for (int i = 0; i < res; i++) {
                    items.add(new ServiceItem(0, ""));
                }
            }

            billPaymentGrid.removeAllViews();

            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView roundRectView = v.findViewById(R.id.roundRectView);

                    ServiceItem item = items.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.label);

                    if (item.iconRes == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    if (item.label.equals(getResources().getString(R.string.more))) {
                        imageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_1));
                    }

                    // The labels are matched the same way as in the recharge grid, and each bill
                    // service opens the operator picker with its own ServiceID.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(6));
                                intent.putExtra("ServiceName", R.string.electricity);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(7));
                                intent.putExtra("ServiceName", R.string.gas);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(8));
                                intent.putExtra("ServiceName", R.string.insurance);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.broadband))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(10));
                                intent.putExtra("ServiceName", R.string.broadband);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.google_play_store))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(18));
                                intent.putExtra("ServiceName", R.string.google_play_store);
                                startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams itemParam = new GridLayout.LayoutParams();
                    itemParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(v, itemParam);
                }

                // Runs the same one-time sizing pass as the recharge grid, then removes itself.
                ViewTreeObserver viewTreeObserver = billPaymentGrid.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int width = billPaymentGrid.getWidth();
                        int height = billPaymentGrid.getHeight();
                        int columns = billPaymentGrid.getColumnCount();
                        int rows = billPaymentGrid.getRowCount();
                        int cellWidth = width / columns;
                        int cellHeight = height / rows;

                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < columns; col++) {
                                int index = row * columns + col;
                                View cellView = billPaymentGrid.getChildAt(index);
                                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) cellView.getLayoutParams();
                                layoutParams.width = cellWidth - 10;
                                layoutParams.height = cellHeight - 10;
                                layoutParams.setMargins(5, 5, 5, 5);
                                cellView.setLayoutParams(layoutParams);
                            }
                        }
                        billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                // With no bill service, the whole bill-payment section is hidden.
                billPaymentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Exceptions from either grid are only printed, and whatever was built before the
            // failure stays on screen.
            e.printStackTrace();
        }
    }

}
