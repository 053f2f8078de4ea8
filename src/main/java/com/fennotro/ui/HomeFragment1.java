/*
 * Drives the home screen fragment. On each resume it fetches the wallet balance, and the first
 * time after its view is built it chains into the home-data request and then the recharge summary,
 * filling the profile, news ticker, service grid, banner carousel and totals. Every ApiRequestTask
 * answer comes back through onResult, which picks how to parse it from the single state field, so
 * state must be set to the matching constant just before each request is sent. The home-data
 * answer also rebuilds the shared HomeActivity.serviceStatuses list and AppUtils.currentUser,
 * which openMoneyTransfer and populateServices then read. Add-money settings arrive through
 * onSettings, and payment options arrive through the two dialog builders, whose buttons dismiss
 * the dialog and open a wallet or payment screen. Image downloads run on AsyncTasks whose results
 * are dropped once the fragment has detached and context is null.
 */
package com.fennotro.ui;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.TextFormat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.ecommerce.data.HtmlImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;

import app.dialog.actions.AddMoneyICICIHome1ClickListener;
import app.dialog.actions.CollectPayRequestHome1ClickListener;
import app.dialog.actions.OpenAddMoneyListener;
import app.dialog.actions.OpenFundRequestListener;
import app.dialog.actions.OpenPaymentGatewayListener;
import app.dialog.actions.OpenUpiAppListener;
import app.listeners.SettingsListener;
import app.results.ResponseHandler;
import requests.FlagsRequestTask;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment1 extends Fragment implements ResponseListener, BooleanCallback, FlagsCallback2, SettingsListener {

    /**
     * Tags the request whose answer onResult will parse next. It holds one of the Integer
     * constants below and is compared with compareTo, so each sender sets it immediately before
     * sending, and an answer is always read according to the latest tag.
     */
    public Integer state = 0;
    /**
     * Tag for the home-data request. Its answer fills the profile, news, services and sliders,
     * then chains the recharge summary request.
     */
    public final Integer profileRequest = 1;
    /**
     * Tag for the balance request sent from onResume. Its answer chains the home-data request
     * while shouldReload is set.
     */
    public final Integer balanceRequest = 2;
    /**
     * Tag whose answer carries a URL under the pan key, which is opened with an ACTION_VIEW
     * intent.
     */
    public final Integer panRequest = 3;
    /**
     * Tag whose answer carries a URL under the insurance key, which is opened with an ACTION_VIEW
     * intent.
     */
    public final Integer insuranceRequest = 4;
    /**
     * Tag for the recharge summary request sent after the home data. Its answer fills the success,
     * failed, pending and earning totals.
     */
    public final Integer rechargeReportRequest = 5;
    /**
     * Tag whose raw answer is handed to showPaymentGatewayDialog.
     */
    public final Integer addMoneyOptionsRequest = 8;
    /**
     * Tag whose raw answer is handed to showUpiDialog.
     */
    public final Integer gatewayOptionsRequest = 9;

    /**
     * Set in onAttach and cleared in onDetach. Asynchronous callbacks test it for null, so results
     * that land after detach never touch views.
     */
    public Context context;
    public ImageView photo;
    public TextView walletBalance, memberName, mobileNumber, email, earning, successTotal, pendingTotal, failedTotal, news;
    public LinearLayout addMoneyLayout, aepsSettlementLayout, qrLayout;
    public GridLayout services;
    public CardView bankingCard;
    public ShimmerFrameLayout shimmerView;
    public CarouselView carousel;
    /**
     * shouldReload is true from onCreateView until the home data has been handled, so only the
     * first balance answer for each created view chains the home-data request. restoreButtons
     * marks that the next onSettings call should only set up the QR and settlement buttons.
     */
    public Boolean shouldReload = false, restoreButtons = false;
    /**
     * News items with alert_type 1 from the last home-data answer. The list is empty until that
     * answer arrives and is passed whole to the news list screen.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_home1, container, false);

        // Each new view starts with shouldReload set, so its first balance answer in onResume
        // triggers a fresh home-data load, and the service grid is built into this view.
        shouldReload = true;
        photo = v.findViewById(R.id.ivPhoto);
        walletBalance = v.findViewById(R.id.tvWalletBalance);
        memberName = v.findViewById(R.id.tvMemberName);
        mobileNumber = v.findViewById(R.id.tvMobileNumber);
        email = v.findViewById(R.id.tvEmail);
        addMoneyLayout = v.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = v.findViewById(R.id.aeps_settlement_layout);
        services = v.findViewById(R.id.gvServices);
        shimmerView = v.findViewById(R.id.shimmer_view);
        successTotal = v.findViewById(R.id.tvSuccess);
        earning = v.findViewById(R.id.tvEarning);
        pendingTotal = v.findViewById(R.id.tvPending);
        failedTotal = v.findViewById(R.id.tvFailed);
        news = v.findViewById(R.id.tvNews);
        bankingCard = v.findViewById(R.id.cvBanking);
        carousel = v.findViewById(R.id.carouselView);
        qrLayout = v.findViewById(R.id.qr_layout);

        // Stays hidden until populateServices finds Money Transfer or AEPS enabled.
        bankingCard.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends the add-money settings request. Once restoreButtons has been cleared,
                // onSettings handles the answer by showing the add-money dialog instead of only
                // setting up the buttons.
                new EcommerceApiCallback(requireContext(), requireActivity(), ApiUrls.addMoneySettingsUrl, new HashMap<>(), HomeFragment1.this, true, 5).execute();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the money transfer screen when DMT or AePS is enabled;
                // otherwise it asks for the flags first.
                openMoneyTransfer(HomeFragment1.this);
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current newsPanels list is sent as a Serializable extra under NewsList.
                // Before the home data arrives it is an empty list.
                Intent in = new Intent(requireContext(), NewsList.class);
                in.putExtra("NewsList", newsPanels);
                startActivity(in);
            }
        });

        // A TextView must be selected for a marquee ellipsize set in its layout to scroll.
        news.setSelected(true);

        bankingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes exactly like the settlement button.
                openMoneyTransfer(HomeFragment1.this);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR screen. This button is shown or hidden by the first onSettings
                // answer.
                startActivity(new Intent(requireContext(), QRActivity.class));
            }
        });

        ViewUtils.applyRipple(addMoneyLayout, aepsSettlementLayout, news, bankingCard, qrLayout);

        // Set before the settings request below, so that when its answer reaches onSettings it
        // only chooses between the QR and settlement buttons.
        restoreButtons = true;
        new EcommerceApiCallback(requireContext(), requireActivity(), ApiUrls.addMoneySettingsUrl, new HashMap<>(), this, true, 5).execute();

        return v;
    }

    /**
     * Routes to the money transfer screen when either DMT or AePS is enabled in
     * HomeActivity.serviceStatuses, which the home-data answer fills. Otherwise it sends a flags
     * request with the fragment as callback, and the fragment's onFlags chooses between the
     * request form and the instructions.
     */
    public static void openMoneyTransfer(HomeFragment1 fragment) {
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) ||
                ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            fragment.startActivity(new Intent(fragment.requireContext(), MoneyTransferAEPS.class));
        } else {
            HashMap<String, String> params = new HashMap<>();
            new FlagsRequestTask(fragment.requireContext(), fragment.requireActivity(), params, fragment, Boolean.TRUE).send();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host activity is cast to HomeActivity, so hosting this fragment anywhere else throws
        // ClassCastException. The drawer is locked while this screen shows.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        // state is set before sending so the answer is parsed as a balance. Each resume refreshes
        // the balance, and only a view with shouldReload set goes on to reload the home data.
        state = balanceRequest;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.balanceUrl, params, this, false).send();
    }

    @Override
    public void onResult(String result, boolean isSessionExpired) {
        // Answers flagged as session-expired, or arriving after detach, are ignored entirely and
        // leave state unchanged.
        if (!isSessionExpired && context != null) {
            if (state.compareTo(profileRequest) == 0) {
                // The shimmer placeholder is swapped for the grid before parsing, so it is gone
                // even if the JSON below fails.
                shimmerView.setVisibility(View.GONE);
                services.setVisibility(View.VISIBLE);
                try {
                    // The shared status list is replaced rather than cleared. It is refilled in
                    // this order: DMT and AePS from the customer details, then each service entry,
                    // then Refer & Earn after the grid is built. A parse error part way through
                    // leaves it partly filled.
                    HomeActivity.serviceStatuses = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject customerDetails = jsonObject.getJSONObject("customer_details");

                    // Each of these keys is required, and a missing one throws JSONException,
                    // which skips the rest of this block. Only email is optional and is set only
                    // when present.
                    User user = new User();
                    user.setFname(customerDetails.getString("first_name"));
                    user.setLname(customerDetails.getString("last_name"));
                    user.setId(customerDetails.getString("customer_display_id"));
                    user.setMobile(customerDetails.getString("mobile"));
                    user.setType(customerDetails.getString("customer_type"));
                    if (customerDetails.has("email"))
                        user.setEmail(customerDetails.getString("email"));
                    AppUtils.currentUser = user;

                    // Crash reports are tagged with the customer display id and the full name.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                    AppUtils.subscribeToTopic(AppUtils.getUserType(AppUtils.currentUser));

                    memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileNumber.setText(AppUtils.currentUser.getMobile());
                    email.setText(AppUtils.currentUser.getEmail());

                    if (customerDetails.has("money_transfer_status")) {
                        // Only the exact string 1 counts as enabled: 1 gives true, while 0, an
                        // empty string or any other value gives false.
                        Boolean moneyTransferStatus = customerDetails.getString("money_transfer_status").equals("1");
                        ServiceStatus service = new ServiceStatus("DMT", moneyTransferStatus);
                        HomeActivity.serviceStatuses.add(service);
                    }

                    if (customerDetails.has("aeps_status")) {
                        Boolean aepsStatus = customerDetails.getString("aeps_status").equals("1");
                        ServiceStatus service = new ServiceStatus("AePS", aepsStatus);
                        HomeActivity.serviceStatuses.add(service);
                    }

                    // Notifications with alert_type 1 become ticker items, and any other type is
                    // treated as the popup panel. When several panels appear the last one wins:
                    // types 2, 1, 3 keep the third entry's html_code as panel.
                    JSONArray notifications = jsonObject.getJSONArray("notifications");

                    String panel = "";
                    newsPanels = new ArrayList<>();
                    for(int i=0; i<notifications.length(); i++) {
                        JSONObject notification = notifications.getJSONObject(i);
                        if(notification.getString("alert_type").equals("1")) {
                            NewsPanel newsPanel = new NewsPanel();
                            newsPanel.setNews(notification.getString("html_code"));
                            newsPanels.add(newsPanel);
                        } else {
                            panel = notification.getString("html_code");
                        }
                    }

                    // The same list object is stored in AppUtils.newsPanels, and the ticker text
                    // below reads it from there.
                    AppUtils.newsPanels = newsPanels;

                    // Items are joined with five tab characters between them and none before the
                    // first, so news A and B give A, five tabs, then B.
                    String allNews = "";
                    for(int i=0; i<AppUtils.newsPanels.size(); i++) {
                        if(!allNews.equals(""))
                            allNews = allNews + "\t\t\t\t\t";
                        allNews = allNews + AppUtils.newsPanels.get(i).getNews();
                    }

                    // The image getter is bound to the news view, so images inside the HTML are
                    // resolved for that view.
                    HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), news);
                    Spanned htmlText;
                    // On API 24 and up the text goes through TextFormat.fromHtml; older releases
                    // use the three-argument Html.fromHtml with the same image getter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        htmlText = TextFormat.fromHtml(allNews, imageGetter);
                    } else {
                        htmlText = Html.fromHtml(allNews, imageGetter, null);
                    }
                    news.setText(htmlText);

                    // The popup is considered only while HomeActivity.isReady is true.
                    // PopupImageTask clears that flag after showing, so the image appears once
                    // until the flag is set true again.
                    if(HomeActivity.isReady) {
                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        // A stored show_image value decides whether the popup shows. With no value
                        // stored, the popup is shown by default. In both cases it shows only when
                        // a panel was found.
                        if(sharedPreferences.contains("show_image")) {
                            Boolean showImage = sharedPreferences.getBoolean("show_image", false);
                            if(showImage && !panel.equals("")) {
                                // The panel's html_code is appended to the image base URL to form
                                // the download address.
                                String imageUrl = AppConstants.imageBaseUrl + panel;
                                new PopupImageTask().execute(new String[]{imageUrl});
                            }
                        } else {
                            if(!panel.equals("")) {
                                String imageUrl = AppConstants.imageBaseUrl + panel;
                                new PopupImageTask().execute(new String[]{imageUrl});
                            }
                        }
                    }

                    // Each service entry records name, status, id, image, tag and type, with
                    // status following the same exact-1 rule. This local array shadows the
                    // services grid field, so the grid is reached inside populateServices, not
                    // here.
                    JSONArray services = jsonObject.getJSONArray("services");
                    for (int i = 0; i < services.length(); i++) {
                        JSONObject service = services.getJSONObject(i);
                        String serviceName = service.getString("service");
                        Boolean serviceStatus = service.getString("status").equals("1");
                        ServiceStatus s = new ServiceStatus(serviceName, serviceStatus, service.getString("service_id"),
                                service.getString("image"), service.getString("tag"), service.getString("type"));
                        HomeActivity.serviceStatuses.add(s);
                    }
                    // Built after the service entries are added so the grid sees them. The Refer &
                    // Earn status below is added only after the grid is built.
                    populateServices();

                    Boolean referEarnStatus = jsonObject.getJSONObject("refer_earn").getString("status").equals("1");
                    // Refer & Earn status comes from its own object and uses the same exact-1
                    // rule.
                    ServiceStatus refer = new ServiceStatus("Refer & Earn", referEarnStatus);
                    HomeActivity.serviceStatuses.add(refer);

                    JSONArray sliders = jsonObject.getJSONArray("sliders");
                    ArrayList<String> imageUrl = new ArrayList<>();
                    for(int i=0; i<sliders.length(); i++) {
                        JSONObject slider = sliders.getJSONObject(i);
                        String url = slider.getString("slider_image");
                        imageUrl.add(url);
                    }
                    // With no sliders the carousel is left untouched. Otherwise its size matches
                    // the URL count and HomeFragment1SliderBinder binds each slot.
                    if(imageUrl.size() > 0) {
                        carousel.setSize(imageUrl.size());
                        carousel.setCarouselViewListener(new HomeFragment1SliderBinder(this, imageUrl));
                        carousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSON failure above. state moves to the recharge summary tag
                // before that request is sent.
                state = rechargeReportRequest;
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.rechargeSummaryUrl, new HashMap<>(), this, false).send();

                // Sent right after the summary request, with this fragment passed in as its
                // listener.
                new ResponseHandler(requireContext(), requireActivity(), this, false, 3).requestData();

                // Cleared so that later resumes refresh only the balance.
                shouldReload = false;
            } else if (state.compareTo(balanceRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The balance is parsed as a BigDecimal, falls back to zero when unparsable,
                    // and is rounded half-up to two places: 123.456 shows 123.46, 5 shows 5.00,
                    // and abc shows 0.00.
                    String balance = jsonObject.getString("balance");

                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(balance);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    amount = amount.setScale(2, RoundingMode.HALF_UP);
                    String newBalance = amount.toPlainString();

                    walletBalance.setText(newBalance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the first balance answer for a new view chains the home-data request. The
                // shimmer is shown and the grid hidden until that answer arrives.
                if (shouldReload) {
                    HashMap<String, String> param = new HashMap<>();
                    state = profileRequest;
                    shimmerView.setVisibility(View.VISIBLE);
                    services.setVisibility(View.GONE);
                    new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.homeDataUrl, param, this, false).send();
                }
            } else if (state.compareTo(panRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any failure, such as a missing key or no activity able to open the URL, is
                    // caught and only logged.
                    String url = jsonObject.getString("pan");
                    Uri u = Uri.parse(url);
                    Intent in = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(insuranceRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Handled the same way as the pan answer, but reading the insurance key.
                    String url = jsonObject.getString("insurance");
                    Uri u = Uri.parse(url);
                    Intent in = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(rechargeReportRequest) == 0) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Each block reads a count and a total, falls back to zero for unparsable
                    // strings, rounds the total half-up to two places and then strips trailing
                    // zeros. A total of 1500.50 with count 12 shows the rupee string followed by
                    // 1500.5 (12). A total of 1500 shows 1500 because toPlainString avoids the
                    // 1.5E+3 form.
                    JSONObject success_recharge = response.getJSONObject("success_recharge");
                    String successCount = success_recharge.getString("count");
                    String successTotalPrice = success_recharge.getString("total");

                    BigDecimal scount, stotal;
                    try {
                        scount = new BigDecimal(successCount);
                    } catch (Exception e) {
                        scount = BigDecimal.ZERO;
                    }
                    try {
                        stotal = new BigDecimal(successTotalPrice);
                    } catch (Exception e) {
                        stotal = BigDecimal.ZERO;
                    }

                    stotal = stotal.setScale(2, RoundingMode.HALF_UP);
                    successTotal.setText(getResources().getString(R.string.rupee) + " " + stotal.stripTrailingZeros().toPlainString() + " (" + scount.stripTrailingZeros().toPlainString() + ")");

                    JSONObject failed_recharge = response.getJSONObject("failed_recharge");
                    String fcount = failed_recharge.getString("count");
                    String ftotalPrice = failed_recharge.getString("total");

                    BigDecimal fctotal, ftotal;
                    try {
                        fctotal = new BigDecimal(fcount);
                    } catch (Exception e) {
                        fctotal = BigDecimal.ZERO;
                    }
                    try {
                        ftotal = new BigDecimal(ftotalPrice);
                    } catch (Exception e) {
                        ftotal = BigDecimal.ZERO;
                    }

                    ftotal = ftotal.setScale(2, RoundingMode.HALF_UP);
                    failedTotal.setText(getResources().getString(R.string.rupee) + " " + ftotal.stripTrailingZeros().toPlainString() + " (" + fctotal.stripTrailingZeros().toPlainString() + ")");

                    JSONObject pending_recharge = response.getJSONObject("pending_recharge");
                    String pcount = pending_recharge.getString("count");
                    String ptotalPrice = pending_recharge.getString("total");

                    BigDecimal pctotal, ptotal;
                    try {
                        pctotal = new BigDecimal(pcount);
                    } catch (Exception e) {
                        pctotal = BigDecimal.ZERO;
                    }
                    try {
                        ptotal = new BigDecimal(ptotalPrice);
                    } catch (Exception e) {
                        ptotal = BigDecimal.ZERO;
                    }

                    ptotal = ptotal.setScale(2, RoundingMode.HALF_UP);
                    pendingTotal.setText(getResources().getString(R.string.rupee) + " " + ptotal.stripTrailingZeros().toPlainString() + " (" + pctotal.stripTrailingZeros().toPlainString() + ")");

                    // Earnings show only the rounded total, with no count.
                    JSONObject commission = response.getJSONObject("commission");
                    String totalAmount = commission.getString("total");

                    BigDecimal total;
                    try {
                        total = new BigDecimal(totalAmount);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }

                    total = total.setScale(2, RoundingMode.HALF_UP);
                    earning.setText(getResources().getString(R.string.rupee) + " " + total.stripTrailingZeros().toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(addMoneyOptionsRequest) == 0) {
                showPaymentGatewayDialog(result);
            } else if (state.compareTo(gatewayOptionsRequest) == 0) {
                showUpiDialog(result);
            }
        }
    }

    /**
     * Builds one grid cell per enabled service in a fixed order, checking names against
     * HomeActivity.serviceStatuses, pads the last row to four cells and appends the views to the
     * services grid. Because views are only appended, it relies on running once per created view,
     * which the shouldReload gate ensures.
     */
    public void populateServices() {
        ArrayList<ServiceItem> items = new ArrayList<>();
        try {
            // The order of these checks fixes the order of the cells, whatever order the server
            // lists services in. Names must match the service strings from the home data exactly.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.gas, getResources().getString(R.string.gas)));
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses))
                items.add(new ServiceItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            // The banking card is only made visible here and is never hidden again in this view.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses))
                bankingCard.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // An exception in the lookups stops further items from being added, but the grid is
            // still built from the items collected so far.
            ex.printStackTrace();
        }
        // Created before padding. Its context supplies the inflater, and the same holder is shared
        // by every cell's click listener and by the layout listener.
        ServiceItemsHolder adapter = new ServiceItemsHolder(requireContext(), items);

        // Pad with invisible placeholders so the last grid row is full
        final int itemsPerRow = 4;
        // Example: 6 items leave 6 % 4 = 2, so 2 blanks are added to make 8. 8 items add none, and
        // no items add none, leaving the grid empty.
        int total = items.size() % itemsPerRow != 0 ? itemsPerRow - (items.size() % itemsPerRow) : 0;
        for(int i = 0; i < total; i++) {
            ServiceItem item = new ServiceItem(0, "");
            items.add(item);
        }
        // With no items nothing is added and no layout listener is registered.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Inflated with a null parent, so layout attributes on the root of service_view
                // are dropped and the grid applies its own defaults when the view is added.
                View v = LayoutInflater.from(adapter.context).inflate(R.layout.service_view, null);
                ImageView imageView = v.findViewById(R.id.imageView);
                TextView tvServiceName = v.findViewById(R.id.tvService);

                final ServiceItem item = items.get(i);

                imageView.setImageResource(item.iconRes);
                tvServiceName.setText(item.label);

                // Blank padding cells use INVISIBLE rather than GONE, so they still occupy their
                // grid slot and keep the real cells aligned.
                if(item.iconRes == 0) {
                    v.setVisibility(View.INVISIBLE);
                }

                // Blank cells get a listener too, but an invisible view receives no touches.
                v.setOnClickListener(new ServiceItemClickListener(adapter, item));

                ViewUtils.applyRipple(v);

                services.addView(v);
            }

            // Registered once, after all cells are added. ServiceGridLayoutListener receives the
            // holder and is called on the grid's layout passes.
            services.getViewTreeObserver().addOnGlobalLayoutListener(new ServiceGridLayoutListener(adapter));
        }
    }

    @Override
    public void onToggle(Boolean result) {
        // Requires a true result, an attached fragment and a non-blank photo file name. The name
        // is appended to the image base URL and loaded into the profile photo.
        if (result && context != null && !AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            String imageUrl = AppConstants.imageBaseUrl + AppUtils.currentUser.getPhoto_file();
            new PhotoLoadTask().execute(new String[]{imageUrl});
        }
    }

    @Override
    public void onFlags(boolean getCreditCard, boolean getPAN, boolean getAadhaarCard) {
        if (context != null) {
            Intent i;
            // Flags are checked in priority order: credit card, then PAN, then Aadhaar. With PAN
            // and Aadhaar both true the request type is StatusCodes.valueTwo.
            if (getCreditCard || getPAN || getAadhaarCard) {
                Integer requestType = 0;
                if (getCreditCard) {
                    requestType = StatusCodes.valueOne;
                } else if (getPAN) {
                    requestType = StatusCodes.valueTwo;
                } else if (getAadhaarCard) {
                    requestType = StatusCodes.valueSix;
                }

                i = new Intent(requireContext(), MoneyTransferRequest.class);
                // The last raw response held by ResultCodes is forwarded as a string, together
                // with the chosen request type.
                i.putExtra("Response", ResultCodes.lastResponse.toString());
                i.putExtra("RequestType", requestType);
            } else {
                // With no flag set, the instructions screen opens instead.
                i = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(i);
        }
    }

    @Override
    public void onSettings(Boolean isUPIOn, Boolean isUPIAppOn, Boolean isAddMoneyOn, Boolean isICICIOn, Boolean isCollectPayRequestOn, Boolean isQrOn, String UPIMsg, String UPIAppMsg, String FundReqMsg, String ICICIMsg, Boolean isReverseQrOn, String QrMsg) {
        if(context != null) {
            // The first answer after the view is created only sets up the QR / settlement buttons
            if(restoreButtons) {
                // With QR enabled, only the QR button is shown and the settlement button keeps its
                // layout visibility. With QR disabled, the settlement button is forced visible.
                if(isQrOn) {
                    qrLayout.setVisibility(View.VISIBLE);
                } else {
                    qrLayout.setVisibility(View.GONE);
                    aepsSettlementLayout.setVisibility(View.VISIBLE);
                }
                // Cleared so that any later settings answer shows the add-money dialog.
                restoreButtons = false;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                LayoutInflater inflator = LayoutInflater.from(requireContext());
                // The lint suppression covers inflating with a null parent, which a dialog view
                // needs because it has no parent yet.
                @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.add_money_dialog, null);
                RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
                RoundRectView bankLayout = v.findViewById(R.id.bank_layout);
                RoundRectView upiAppsLayout = v.findViewById(R.id.upi_apps_layout);
                RoundRectView paymentGatewayLayout = v.findViewById(R.id.payment_gateway_layout);
                RoundRectView iciciLayout = v.findViewById(R.id.icici_layout);
                RoundRectView collectPayRequestLayout = v.findViewById(R.id.collect_pay_request_layout);
                TextView tvUPIMsg = v.findViewById(R.id.tvUPIMsg);
                TextView tvUPIAppMsg = v.findViewById(R.id.tvUPIAppMsg);
                TextView tvPaymentGatewayMsg = v.findViewById(R.id.tvPaymentGatewayMsg);
                TextView tvICICIMsg = v.findViewById(R.id.tvICICIMsg);

                tvUPIMsg.setText(UPIMsg);
                tvUPIAppMsg.setText(UPIAppMsg);
                // FundReqMsg fills the payment gateway message text.
                tvPaymentGatewayMsg.setText(FundReqMsg);
                tvICICIMsg.setText(ICICIMsg);

                if(isUPIOn) {
                    upiLayout.setVisibility(View.VISIBLE);
                } else {
                    upiLayout.setVisibility(View.GONE);
                }
                if(isUPIAppOn) {
                    upiAppsLayout.setVisibility(View.VISIBLE);
                } else {
                    upiAppsLayout.setVisibility(View.GONE);
                }

                // The payment gateway option is always hidden in this dialog, and the bank option
                // is left visible as inflated.
                paymentGatewayLayout.setVisibility(View.GONE);

                if(isICICIOn) {
                    iciciLayout.setVisibility(View.VISIBLE);
                } else {
                    iciciLayout.setVisibility(View.GONE);
                }

                if(isCollectPayRequestOn) {
                    collectPayRequestLayout.setVisibility(View.VISIBLE);
                } else {
                    collectPayRequestLayout.setVisibility(View.GONE);
                }

                builder.setView(v);

                final AlertDialog dialog = builder.create();
                // A transparent window background lets the dialog layout's own rounded shape show.
                // The window is taken from the created dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Listeners are attached after show. Each one receives this fragment and the
                // dialog.
                upiLayout.setOnClickListener(new OpenAddMoneyListener(HomeFragment1.this, dialog));
                bankLayout.setOnClickListener(new OpenFundRequestListener(HomeFragment1.this, dialog));
                upiAppsLayout.setOnClickListener(new OpenUpiAppListener(HomeFragment1.this, dialog));
                paymentGatewayLayout.setOnClickListener(new OpenPaymentGatewayListener(HomeFragment1.this, dialog));
                iciciLayout.setOnClickListener(new AddMoneyICICIHome1ClickListener(HomeFragment1.this, dialog));
                collectPayRequestLayout.setOnClickListener(new CollectPayRequestHome1ClickListener(HomeFragment1.this, dialog));
                ViewUtils.applyRipple(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
            }
        }
    }

    /**
     * Parses the options answer and shows add_money_dialog with the UPI, UPI apps, bank and UPI
     * gateway options. Every key read here is required, and any exception, including a missing
     * key, is caught, so no dialog appears.
     */
    public void showUpiDialog(String result) {
        try {
            JSONObject responseObject = new JSONObject(result);

            // Each flag is on only for the exact string 1.
            Boolean isUPIOn = responseObject.getString("upi").equals("1");
            Boolean isUPIAppOn = responseObject.getString("upi_apps").equals("1");
            String UPIMsg = responseObject.getString("upi_msg");
            String UPIAppMsg = responseObject.getString("upi_app_msg");
            Boolean isUPIGatewayOn = responseObject.getString("upi_gateway").equals("1");
            String UPIGatewayMsg = responseObject.getString("upi_gateway_msg");

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

            LayoutInflater inflator = LayoutInflater.from(requireContext());
            @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.add_money_dialog, null);
            RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = v.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = v.findViewById(R.id.upi_apps_layout);
            RoundRectView paymentGatewayLayout = v.findViewById(R.id.payment_gateway_layout);
            RoundRectView iciciLayout = v.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = v.findViewById(R.id.collect_pay_request_layout);
            RoundRectView vpaLayout = v.findViewById(R.id.vpa_layout);
            RoundRectView upiGatewayLayout = v.findViewById(R.id.upi_gateway_layout);
            TextView tvUPIMsg = v.findViewById(R.id.tvUPIMsg);
            TextView tvUPIAppMsg = v.findViewById(R.id.tvUPIAppMsg);
            TextView tvUPIGatewayMsg = v.findViewById(R.id.tvUPIGatewayMsg);

            tvUPIMsg.setText(UPIMsg);
            tvUPIAppMsg.setText(UPIAppMsg);
            tvUPIGatewayMsg.setText(UPIGatewayMsg);

            if(isUPIOn) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }
            if(isUPIAppOn) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // These four options are hidden in this dialog regardless of the answer.
            paymentGatewayLayout.setVisibility(View.GONE);
            iciciLayout.setVisibility(View.GONE);
            collectPayRequestLayout.setVisibility(View.GONE);
            vpaLayout.setVisibility(View.GONE);

            if(isUPIGatewayOn) {
                upiGatewayLayout.setVisibility(View.VISIBLE);
            } else {
                upiGatewayLayout.setVisibility(View.GONE);
            }

            builder.setView(v);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the dialog before starting its screen, so returning
                    // from that screen lands on the fragment without the dialog.
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), AddMoney.class));
                }
            });

            // The bank option has no flag and always stays visible.
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), FundRequest.class));
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), SelectUPIApp.class));
                }
            });

            upiGatewayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), UpiPayment.class));
                }
            });

            ViewUtils.applyRipple(upiLayout, bankLayout, upiAppsLayout, upiGatewayLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as showUpiDialog but uses add_money_dialog_1, which adds payment
     * gateway options for UPI, credit card, debit card, net banking and wallet. Only JSONException
     * is caught here, so other exceptions propagate to the caller.
     */
    public void showPaymentGatewayDialog(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            JSONObject responseObject = new JSONObject(result);
            Boolean isUPIOn = responseObject.getString("upi").equals("1");
            Boolean isUPIAppOn = responseObject.getString("upi_apps").equals("1");
            String UPIMsg = responseObject.getString("upi_msg");
            String UPIAppMsg = responseObject.getString("upi_app_msg");
            Boolean pgwStatus = responseObject.getString("pgw_status").equals("1");
            Boolean pgwNetBanking = responseObject.getString("pgw_netbanking").equals("1");
            Boolean pgwUPI = responseObject.getString("pgw_upi").equals("1");
            Boolean pgwDebitCard = responseObject.getString("pgw_debit_card").equals("1");
            Boolean pgwCreditCard = responseObject.getString("pgw_credit_card").equals("1");
            Boolean pgwWallet = responseObject.getString("pgw_wallet").equals("1");
            // The value is not kept, but a missing pgw_msg key still throws and cancels the
            // dialog.
            responseObject.getString("pgw_msg");
            String ccMsg = responseObject.getString("pg_cc_message");
            String dcMsg = responseObject.getString("pg_dc_message");
            String nbMsg = responseObject.getString("pg_nb_message");
            String upiMsg = responseObject.getString("pg_upi_message");
            String walletMsg = responseObject.getString("pg_wallet_message");
            Boolean isUPIGatewayOn = responseObject.getString("upi_gateway").equals("1");
            String UPIGatewayMsg = responseObject.getString("upi_gateway_msg");

            LayoutInflater inflator = LayoutInflater.from(requireContext());
            @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = v.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = v.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = v.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = v.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUPILayout = v.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCLayout = v.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = v.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBLayout = v.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = v.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = v.findViewById(R.id.vpa_layout);
            RoundRectView upiGatewayLayout = v.findViewById(R.id.upi_gateway_layout);
            TextView tvUPIMsg = v.findViewById(R.id.tvUPIMsg);
            TextView tvUPIAppMsg = v.findViewById(R.id.tvUPIAppMsg);
            TextView tvPGUPIMsg = v.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = v.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = v.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = v.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = v.findViewById(R.id.tvPGWalletMsg);
            TextView tvUPIGatewayMsg = v.findViewById(R.id.tvUPIGatewayMsg);

            tvUPIMsg.setText(UPIMsg);
            tvUPIAppMsg.setText(UPIAppMsg);
            tvPGUPIMsg.setText(upiMsg);
            tvPGCCMsg.setText(ccMsg);
            tvPGDCMsg.setText(dcMsg);
            tvPGNBMsg.setText(nbMsg);
            tvPGWalletMsg.setText(walletMsg);
            tvUPIGatewayMsg.setText(UPIGatewayMsg);

            if(isUPIOn) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }
            if(isUPIAppOn) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // These two options are hidden here yet keep listeners below. A GONE view receives no
            // clicks.
            iciciLayout.setVisibility(View.GONE);
            collectPayRequestLayout.setVisibility(View.GONE);

            // pgw_status is a master switch, and the five pgw_ flags matter only when it is 1. For
            // example, pgw_status 0 with pgw_upi 1 still hides the gateway UPI option.
            if(pgwStatus) {
                if(pgwUPI) {
                    pgUPILayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPILayout.setVisibility(View.GONE);
                }
                if(pgwCreditCard) {
                    pgCCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCCLayout.setVisibility(View.GONE);
                }
                if(pgwDebitCard) {
                    pgDCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCLayout.setVisibility(View.GONE);
                }
                if(pgwNetBanking) {
                    pgNBLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNBLayout.setVisibility(View.GONE);
                }
                if(pgwWallet) {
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

            // The VPA option is always hidden. Its listener below would open the VPA screen with
            // an empty vpa extra.
            vpaLayout.setVisibility(View.GONE);

            if(isUPIGatewayOn) {
                upiGatewayLayout.setVisibility(View.VISIBLE);
            } else {
                upiGatewayLayout.setVisibility(View.GONE);
            }

            builder.setView(v);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), AddMoney.class));
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), FundRequest.class));
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), SelectUPIApp.class));
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), AddMoneyICICI.class));
                }
            });

            collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), CollectPayRequest.class));
                }
            });

            // All five gateway options open the same activity and are told apart by which boolean
            // extra is set: upi, credit_card, debit_card, netbanking or wallet.
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfree.class);
                    in.putExtra("upi", true);
                    startActivity(in);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfree.class);
                    in.putExtra("credit_card", true);
                    startActivity(in);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfree.class);
                    in.putExtra("debit_card", true);
                    startActivity(in);
                }
            });

            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfree.class);
                    in.putExtra("netbanking", true);
                    startActivity(in);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfree.class);
                    in.putExtra("wallet", true);
                    startActivity(in);
                }
            });

            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent in = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    in.putExtra("vpa", "");
                    startActivity(in);
                }
            });

            upiGatewayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), UpiPayment.class));
                }
            });

            ViewUtils.applyRipple(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout, pgUPILayout, pgCCLayout, pgDCLayout, pgNBLayout, pgWalletLayout, vpaLayout, upiGatewayLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image at the first string of the array passed to execute, decodes it off the
     * main thread and sets it on target. A failed download or decode yields null, and the result
     * is dropped if the fragment has detached.
     */
    public final class ImageLoadTask extends AsyncTask {
        public final ImageView target;

        public ImageLoadTask(ImageView target) {
            this.target = target;
        }

        @Override
        protected Object doInBackground(Object[] url) {
            // The parameter array must be a String[] at runtime or the cast throws, which is
            // caught. The stream is opened through Firebase Performance Monitoring's wrapper so
            // the request is recorded, and try-with-resources closes it.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(((String[]) url)[0]))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null tells onPostExecute the load failed, and setImageBitmap(null) then clears the
            // view.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap logo = (Bitmap) result;
            super.onPostExecute(logo);
            if (context != null) {
                target.setImageBitmap(logo);
            }
        }
    }

    /**
     * Downloads the popup panel image and shows it in a non-cancelable dialog. After showing it,
     * the task clears HomeActivity.isReady so the home data does not pop the image up again.
     */
    public final class PopupImageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] url) {
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(((String[]) url)[0]))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            // The dialog is shown even when the download returned null, in which case the image
            // view is empty.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                LayoutInflater inflator =   LayoutInflater.from(requireContext());
                @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.alert_image, null);
                ImageView ivClose = v.findViewById(R.id.ivClose);
                ImageView imageView = v.findViewById(R.id.imageView);
                imageView.setImageBitmap(image);

                builder.setView(v);
                // Back presses and outside taps do not dismiss the dialog. The close icon with
                // DialogDismissListener is the way out.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(new DialogDismissListener(dialog));
                // Cleared only when the dialog has actually been shown. A detached fragment leaves
                // the flag set for the next load.
                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * Loads the user's profile photo for onToggle. The result goes into the photo ImageView only
     * while the fragment is attached.
     */
    public final class PhotoLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] url) {
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(((String[]) url)[0]))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap photo = (Bitmap) result;
            super.onPostExecute(photo);
            if (context != null) {
                // Qualified with HomeFragment1.this because the local Bitmap named photo shadows
                // the field.
                HomeFragment1.this.photo.setImageBitmap(photo);
            }
        }
    }

    /**
     * Bundles the context used to inflate service cells with a reference to this fragment. It is
     * handed to every cell's ServiceItemClickListener and to ServiceGridLayoutListener.
     */
    public final class ServiceItemsHolder {
        public final Context context;
        /**
         * Fixed to the enclosing fragment instance when the holder is constructed.
         */
        public final HomeFragment1 fragment = HomeFragment1.this;


        public ServiceItemsHolder(Context context, ArrayList<ServiceItem> serviceItems) {
            this.context = context;
        }
    }
}
