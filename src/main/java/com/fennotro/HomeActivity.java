/*
 * Runs the main screen after login: it connects the toolbar, drawer and bottom navigation to a
 * NavController, and sends drawer, menu and floating-button taps either to other screens or to
 * server requests. Responses to ApiRequestTask arrive in onResult, which picks its branch from the
 * requestType field, so each sender must set that field before sending. App updates take one of
 * two paths. The flexible path ends in a restart snackbar; when remote config marks an update
 * mandatory, the immediate path is used instead, and cancelling it closes the activity. onResume
 * and onPause keep the install listener in step with that choice, and static views, service flags
 * and session values are saved and restored across instance state.
 */
package com.fennotro;

import com.fennotro.data.IgnoreResultListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.DynamicLink;
import androidx.core.content.ContextCompat;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.core.view.GravityCompat;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.UpdateHost;
import com.fennotro.data.ApiRequestTask;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.UpdateChecker;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.DeviceChecks;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.MyCommission;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.settings.Support;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.install.model.AppUpdateType;

import app.listeners.SettingsListener;
import permissions.PermissionResultCallback;
import requests.FlagsRequestTask;
import app.results.ResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five callback interfaces so that request tasks, dialogs and settings lookups can
 * report back to this activity itself.
 */
public class HomeActivity extends AppCompatActivity implements UpdateHost, ResponseListener, FlagsCallback2, SettingsListener, BooleanCallback {
    /** The share image's target, held here because Picasso holds a target only weakly. */
    public com.squareup.picasso.Target shareTarget;

    /**
     * Root layout. Its on-screen bounds position both popups, and showUpdateSnackbar starts its
     * walk up the view tree from here.
     */
    public RelativeLayout container;
    public final boolean DEBUG = true;
    /**
     * Created in onCreate only when the device is online, so it stays null offline.
     */
    public com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * Read from remote config in onCreate, and set true when that read throws. It selects the
     * immediate path in onResume and stops onPause from unregistering updateListener.
     */
    public boolean mandatoryUpdate = false;
    /**
     * Static so that lockDrawer and other classes can reach these views. Each onCreate overwrites
     * them with the newest instance's views, and they are null before the first onCreate runs.
     */
    public static DrawerLayout drawerLayout;
    public static TextView customerNameView, mobileNumberView;
    public static FloatingActionButton bankingFab, supportFab;
    public static ImageView contentImage;
    public static NavigationView navigationView;
    public static CircleImageView profileImageView;
    /**
     * Set true once onCreate has attached the button listeners.
     */
    public static Boolean isReady = false;
    public static BottomNavigationView bottomNavigation;
    public SpaceNavigationView spaceNavigationView;
    /**
     * Service flags checked by the banking button. The list is saved in onSaveInstanceState and
     * replaced on restore.
     */
    public static ArrayList<ServiceStatus> serviceStatuses = new ArrayList<ServiceStatus>();
    public Boolean fromNotification = false;
    /**
     * Tells onResult which response it is handling. Each sender writes it just before sending, so
     * a later send overwrites it even while an earlier response is still pending.
     */
    public Integer requestType = 0;
    /**
     * Codes compared against requestType in onResult. referType leads to the support popup and
     * customerSupportType to saving the support contact.
     */
    public final Integer whatsappType = 1;
    public final Integer shareType = 2;
    public final Integer referType = 3;
    public final Integer customerSupportType = 4;

    /**
     * Registered in startInAppUpdate and onResume, and removed in onPause when the update is not mandatory.
     */
    public final com.google.android.play.core.install.InstallStateUpdatedListener updateListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {
        @Override
        public final void onStateUpdate(InstallState result) {
            InstallState state = result;
            // Only a finished download acts here, by offering the restart snackbar.
            if (state.installStatus() == InstallStatus.DOWNLOADING) {
                state.bytesDownloaded();
                state.totalBytesToDownload();
            } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar(HomeActivity.this);
            }
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. The grant result goes to PermissionResultCallback.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this));


    /**
     * Finds the snackbar's parent by walking up from container. The first CoordinatorLayout wins;
     * next comes the android.R.id.content FrameLayout; failing both, it uses the highest other
     * FrameLayout it passed. For example, with container inside a LinearLayout inside the content
     * frame, the walk passes the LinearLayout and stops at the content frame.
     */
    public static void showUpdateSnackbar(HomeActivity activity) {
        ViewGroup viewGroup = null;
        View view = activity.container;

        while (true) {
            if (view instanceof CoordinatorLayout) {
                viewGroup = (ViewGroup)view;
                break;
            }

            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    viewGroup = (ViewGroup)view;
                    break;
                } else
                    viewGroup = (ViewGroup)view;
            }

            // Climbing ends when the parent is not a View, such as at the view root.
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View)
                    view = (View)viewParent;
                else
                    view = null;
            }

            if (view == null)
                break;
        }

        // Reached when neither a FrameLayout nor a CoordinatorLayout sits above container,
        // including when container is null.
        if (viewGroup == null)
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");

        // Snackbar.make walks up from viewGroup the same way; an indefinite snackbar with a RESTART action.
        Snackbar snackbar = Snackbar.make(viewGroup, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        HomeWalletClickListener restartListener = new HomeWalletClickListener(activity);
        snackbar.setAction("RESTART", restartListener);
        int color = activity.getResources().getColor(R.color.yellow);
        snackbar.setActionTextColor(color);
        snackbar.show();
    }

    /**
     * Only successful responses are handled; with error set, nothing happens. Each branch logs and
     * drops a response whose JSON lacks a key it reads.
     */
    @Override
    public final void onResult(String response, boolean error) {
        if (!error) {
            // compareTo returning 0 means the boxed codes are equal. The branch taken follows
            // whichever menu item or button last set requestType.
            if (requestType.compareTo(whatsappType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    openWhatsAppChat(jsonObject.getString("whatsapp_support"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(shareType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String referCode = jsonObject.getString("refer_code");

                    // An empty refer_code means no code exists for the account yet, so only a
                    // toast is shown.
                    if (referCode.equals("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    } else {
                        JSONObject conditions = jsonObject.getJSONObject("conditions");
                        String referImage = conditions.getString("refer_image");
                        String referMessage = conditions.getString("refer_message");

                        String maxRefer = conditions.getString("max_refer");
                        String referCountTxt = jsonObject.getString("refer_count");
                        // Both counts fall back to 0 when their text is not an integer. An
                        // unparseable max_refer therefore gives 0, referCount < 0 is false, and
                        // the exceeded toast appears. With max_refer "5" and refer_count "3", 3 <
                        // 5 opens the dialog.
                        int maxReferCount = 0;
                        int referCount = 0;
                        try {
                            maxReferCount = Integer.parseInt(maxRefer);
                        } catch (Exception ignored) { }
                        try {
                            referCount = Integer.parseInt(referCountTxt);
                        } catch (Exception ignored) { }

                        if (referCount < maxReferCount) {
                            showReferDialog(referCount, referCode, referImage, referMessage);
                        } else {
                            AppUtils.showToast(HomeActivity.this, getResources().getString(R.string.you_have_exceeded_max_referrals));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(referType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Support details popup, reached from the support button, which sets
                    // referType.
                    String customerSupport = jsonObject.getString("customer_support");
                    String whatsappSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");

                    // Only the first of several comma-separated numbers is kept, so "111, 222"
                    // becomes "111".
                    if (customerSupport.contains(",")) {
                        customerSupport = customerSupport.split(",")[0];
                        customerSupport = customerSupport.trim();
                    }

                    // Inflated with no parent because the PopupWindow, not the activity layout,
                    // hosts it.
                    View popupView = LayoutInflater.from(this).inflate(R.layout.support_popup, null);

                    TextView tvCustomerSupport = popupView.findViewById(R.id.tvCustomerSupport);
                    TextView tvWhatsAppSupport = popupView.findViewById(R.id.tvWhatsAppSupport);
                    TextView tvSupportEmail = popupView.findViewById(R.id.tvSupportEmail);
                    ImageView ivClose = popupView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsappSupport);
                    tvSupportEmail.setText(supportEmail);

                    // Only the WhatsApp number gets a click handler, a CopyTextClickListener given
                    // that TextView.
                    tvWhatsAppSupport.setOnClickListener(new CopyTextClickListener(this, tvWhatsAppSupport));

                    // The popup's top-left goes at container's bottom-right screen corner, and
                    // supportFab only supplies the window. If getViewRect returns null, reading
                    // rect.right throws and the catch below logs it, so no popup appears.
                    Rect rect = getViewRect(container);
                    PopupWindow popupWindow = new PopupWindow(this);
                    popupWindow.setContentView(popupView);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(
                            supportFab,
                            Gravity.TOP | Gravity.LEFT,
                            rect.right, rect.bottom
                    );

                    ivClose.setOnClickListener(new PopupDismissClickListener(popupWindow));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(customerSupportType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String customerSupport = jsonObject.getString("customer_support");
                    String whatsappSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");

                    if (customerSupport.contains(",")) {
                        customerSupport = customerSupport.split(",")[0];
                        customerSupport = customerSupport.trim();
                    }

                    // Of the parsed fields, only whatsapp_support is passed on, to prefill a new
                    // contact.
                    saveWhatsAppContact(whatsappSupport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then asks Firebase Dynamic Links for a short
     * referral link. ReferralLinkCallback receives the dialog, message, image and count. The
     * listener is tied to this activity, so the Tasks API drops it when the activity stops.
     */
    public final void showReferDialog(int referCount, String referCode, String referImage, String referMessage) {
        Dialog progressDialog = new Dialog(this);
        {
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
        }

        String deepLink = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCode;

        DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        Uri uri = Uri.parse(deepLink);
        linkBuilder.setLink(uri);
        linkBuilder.setDomainUriPrefix(AppConstants.DYNAMIC_LINK_DOMAIN);
        // The Bundle only carries the package name and minimum version 2 into
        // AndroidParameters.Builder; the Bundle itself is not passed on.
        Bundle androidParameters = new Bundle();
        androidParameters.putString("apn", "com.example.app");
        androidParameters.putInt("amv", 2);
        linkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidParameters.getString("apn")).setMinimumVersion(androidParameters.getInt("amv")).build());
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new ReferralLinkCallback(this, progressDialog, referMessage, referImage, referCount));
    }

    /**
     * Flexible update path. When Play reports an update and FLEXIBLE is allowed, updateListener is
     * registered before the flow starts, so it is in place before any install state arrives. The
     * flow uses request code 1, which has no branch in onActivityResult. If creating the manager
     * or task throws synchronously, UpdateChecker runs instead; asynchronous failures are only
     * logged.
     */
    public final void startInAppUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            com.google.android.gms.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    AppUpdateInfo info = (AppUpdateInfo) result;
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        boolean updateTypeAllowed = info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE));
                        if (updateTypeAllowed) {
                            try {
                                appUpdateManager.registerListener(updateListener);
                                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, HomeActivity.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            FailureLoggingListener failureLoggingListener = new FailureLoggingListener();
            appUpdateInfoTask.addOnFailureListener(failureLoggingListener);
        } catch (Exception e) {
            e.printStackTrace();
            new UpdateChecker(getApplicationContext(), this).execute();
        }
    }

    /**
     * Recounts unread notifications from the JSON array stored under notif and sets the badge. It
     * also opens a cashback dialog for each CASHBACK entry whose is_cashback_shown is false.
     * onResume calls it each time the screen returns.
     */
    public final void updateNotificationBadge() {
        SharedPreferences pref = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);

        int notificationCount = 0;
        if (pref.contains("notif")) {
            String notificationsTxt = pref.getString("notif", "0");
            try {
                JSONArray jsonArray = new JSONArray(notificationsTxt);
                JSONArray unreadNotifArray = new JSONArray();
                // For example, entries with is_read false, true and false give an unread count of
                // 2. A malformed entry throws out of the loop and leaves the count at 0, although
                // dialogs for earlier entries have already opened.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (!jsonObject.getBoolean("is_read")) {
                        unreadNotifArray.put(jsonObject);
                    }

                    String title = jsonObject.getString("notif_title");
                    if (title.equals("CASHBACK")) {
                        Boolean is_cashback_shown = jsonObject.getBoolean("is_cashback_shown");
                        if (!is_cashback_shown) {
                            int notificationId = jsonObject.getInt("id");
                            String notificationBody = jsonObject.getString("notif_body");
                            AppUtils.showCashbackDialog(this, this, title, notificationBody, notificationId);
                        }
                    }
                }

                notificationCount = unreadNotifArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notificationCount = 0;
        }

        // Null before onCreate assigns it. The menu needs at least five items, or getItem(4)
        // throws.
        BottomNavigationView navigationBar = bottomNavigation;
        if (navigationBar != null) {
            // badge on the fifth menu item
            int itemId = navigationBar.getMenu().getItem(4).getItemId();
            // The badge is created once and kept by the bar, so later calls update the same drawable.
            BadgeDrawable badgeDrawable = navigationBar.getOrCreateBadge(itemId);
            Boolean visible;
            if (notificationCount > 0) {
                visible = Boolean.TRUE;
            } else {
                visible = Boolean.FALSE;
            }
            badgeDrawable.setVisible(visible);
            int number = Math.max(0, notificationCount);
            if (badgeDrawable.getNumber() != number) {
                badgeDrawable.setNumber(number);
            }
        }
    }

    /**
     * Back never reaches the default handling. On home1 it asks to exit. On four other tabs it
     * steps around a cycle: notifications to profile, profile to reports, reports to settings,
     * settings to home1. On any other selected item it does nothing.
     */
    @Override
    public final void onBackPressed() {
        switch (bottomNavigation.getSelectedItemId()) {
            case R.id.navigation_home1:
                String title = getResources().getString(R.string.exit);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
                String confirmText = getResources().getString(R.string.yes);
                DialogButton confirmBtn = new DialogButton(confirmText, R.drawable.ic_baseline_exit_to_app_24, new ExitToHomeListener(this));

                String cancelText = getResources().getString(R.string.no);
                DialogButton cancelBtn = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, new DismissListener());
                new ConfirmDialog(this, title, message, false, confirmBtn, cancelBtn).show();

                break;
            case R.id.navigation_notifications:
                bottomNavigation.setSelectedItemId(R.id.navigation_profile);
                break;
            case R.id.navigation_profile:
                bottomNavigation.setSelectedItemId(R.id.navigation_reports);
                break;
            case R.id.navigation_reports:
                bottomNavigation.setSelectedItemId(R.id.navigation_settings);
                break;
            case R.id.navigation_settings:
                bottomNavigation.setSelectedItemId(R.id.navigation_home1);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);

        // The name, photo and number views live in the drawer's first header view.
        View navigationHeaderView = navigationView.getHeaderView(0);
        customerNameView = navigationHeaderView.findViewById(R.id.tvCustomerName);
        profileImageView = navigationHeaderView.findViewById(R.id.civProfile);
        mobileNumberView = navigationHeaderView.findViewById(R.id.tvMobileNumber);

        bottomNavigation = findViewById(R.id.nav_view);
        container = findViewById(R.id.container);
        bankingFab = findViewById(R.id.fabBanking);
        contentImage = findViewById(R.id.imageView);
        supportFab = findViewById(R.id.fabSupport);
        spaceNavigationView = findViewById(R.id.spaceNavigationView);
        contentImage.setVisibility(View.VISIBLE);

        getSupportActionBar().show();

        Intent i = getIntent();
        if (i.hasExtra("IsNotification"))
            fromNotification = i.getBooleanExtra("IsNotification", false);

        // Destinations listed here count as top level, so the action bar shows no up arrow on
        // them.
        HashSet<Integer> topLevelDestinations = new HashSet<>();
        int[] topLevelDestinationIds = {
                R.id.navigation_home,
                R.id.navigation_reports,
                R.id.navigation_profile,
                R.id.navigation_settings,
                R.id.navigation_notifications,
                R.id.navigation_ecommerce,
                R.id.navigation_ecommerce_new,
                R.id.navigation_home1,
                R.id.navigation_home_new,
                R.id.navigation_profile_new,
                R.id.navigation_home2,
                R.id.navigation_home3
        };

        for (Integer destinationId : topLevelDestinationIds)
            topLevelDestinations.add(destinationId);

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();
        View navHostView;
        // requireViewById exists only from API 28; older devices get the same null check by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            navHostView = requireViewById(R.id.nav_host_fragment);
        } else {
            navHostView = findViewById(R.id.nav_host_fragment);
            if (navHostView == null)
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
        }
        NavController navController = Navigation.findNavController(navHostView);

        if (navController == null)
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131362800");

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(bottomNavigation, navController);

        // Done after setupWithNavController, so selecting the tab also navigates to its
        // destination.
        if (fromNotification)
            bottomNavigation.setSelectedItemId(R.id.navigation_notifications);

        // Offline, no update check is made here and appUpdateManager stays null.
        if (DeviceChecks.isNetworkConnected(this)) {
            try {
                // A failed remote-config read counts as mandatory.
                mandatoryUpdate = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception e) {
                e.printStackTrace();
                mandatoryUpdate = true;
            }

            if (mandatoryUpdate) {
                try {
                    appUpdateManager = AppUpdateManagerFactory.create(this);
                    com.google.android.gms.tasks.Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
                    // Mandatory path: HomeUpdateSuccessListener receives the update info and
                    // failures go to IgnoreResultListener. If this setup throws, the flexible path
                    // runs instead.
                    task.addOnSuccessListener(new HomeUpdateSuccessListener(this));
                    IgnoreResultListener failureListener = new IgnoreResultListener();
                    task.addOnFailureListener(failureListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    startInAppUpdate();
                }
            } else {
                startInAppUpdate();
            }
        }

        bankingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // If any one of the five services is enabled, MoneyTransferAEPS opens directly.
                // Otherwise flags are fetched with this activity passed as listener, and onFlags
                // turns the dmt, aeps and matm flags into a screen.
                if (ServiceStatus.getServiceStatus("DMT", serviceStatuses) || ServiceStatus.getServiceStatus("AePS", serviceStatuses) || ServiceStatus.getServiceStatus("MATM", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses)) {
                    Intent intent = new Intent(HomeActivity.this, MoneyTransferAEPS.class);
                    startActivity(intent);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    FlagsRequestTask flagsRequestTask = new FlagsRequestTask(HomeActivity.this, HomeActivity.this, params, HomeActivity.this, true);
                    flagsRequestTask.send();
                }
            }
        });

        supportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // referType makes onResult show the support popup.
                requestType = referType;
                ApiRequestTask apiRequestTask = new ApiRequestTask(HomeActivity.this, HomeActivity.this, ApiUrls.SUPPORT_INFO, new HashMap<>(), HomeActivity.this, true);
                apiRequestTask.send();
            }
        });

        isReady = true;
        ViewUtils.setTouchFeedback(bankingFab, supportFab);

        {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public final boolean onNavigationItemSelected(MenuItem item) {
                    Intent intent;
                    // Each listed choice closes the drawer before acting. Returning true shows the
                    // tapped item as selected, including ids not listed here.
                    switch (item.getItemId()) {
                        case R.id.nav_change_password:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, ChangePassword.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_change_pin:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, ChangePIN.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_refer:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, ReferAndEarn.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_eKYC:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, EKYC.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_edit_profile:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, EKYCProfile.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_forgot_pin:
                            drawerLayout.closeDrawers();
                            intent = new Intent(HomeActivity.this, ForgotPIN.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_rate_app:
                            drawerLayout.closeDrawers();
                            AppUtils.openPlayStore(HomeActivity.this);
                            break;
                        case R.id.nav_logout:
                            drawerLayout.closeDrawers();
                            String title = getResources().getString(R.string.logout);
                            String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);
                            String confirmText = getResources().getString(R.string.logout);
                            // Confirming runs HomeLogoutCallback. The dialog's cancelable flag is
                            // false, as with the exit dialog.
                            DialogButton confirmBtn = new DialogButton(confirmText, R.drawable.ic_baseline_power_settings_new_24, new HomeLogoutCallback(HomeActivity.this));
                            String cancelText = getResources().getString(R.string.no);
                            DialogButton cancelBtn = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, new DialogDismissCallback());
                            ConfirmDialog confirmDialog = new ConfirmDialog(HomeActivity.this, title, message, false, confirmBtn, cancelBtn);
                            confirmDialog.show();
                            break;
                    }
                    return true;
                }
            });
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33. After an earlier denial,
        // the rationale dialog comes first, and its OK button runs
        // HomeNotificationPermissionCallback. Otherwise the system prompt opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    String txt = getResources().getString(R.string.ok);
                    DialogButton okBtn = new DialogButton(txt, R.drawable.ic_baseline_check_24, new HomeNotificationPermissionCallback(this));

                    txt = getResources().getString(R.string.no);
                    DialogButton noBtn = new DialogButton(txt, R.drawable.ic_baseline_close_24, new SnackbarDismissCallback());
                    ConfirmDialog confirmDialog1 = new ConfirmDialog(this, "Enable Notification Permission", "Notifications will not be shown unless you enable this permission.", false, okBtn, noBtn);
                    confirmDialog1.show();
                } else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miWhatsappSupport) {
            requestType = whatsappType;
            ApiRequestTask apiRequestTask = new ApiRequestTask(HomeActivity.this, this, ApiUrls.SUPPORT_INFO, new HashMap<>(), this, true);
            apiRequestTask.send();
        } else if (item.getItemId() == R.id.action_notification) {
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.miShare) {
            requestType = shareType;
            ApiRequestTask apiRequestTask = new ApiRequestTask(HomeActivity.this, this, ApiUrls.REFER_INFO, new HashMap<>(), this, true);
            apiRequestTask.send();
        } else if (item.getItemId() == R.id.miUpgradetoPremium) {
            Intent intent = new Intent(this, UpgradeToPremium.class);
            startActivityForResult(intent, 1111);
        } else if (item.getItemId() == R.id.miOffers) {
            Intent intent = new Intent(this, OffersActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(HomeActivity.this, ServicesSearchActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the layout's screen bounds, or null for a null layout or a failed location lookup.
     * For example, position (0, 120) with size 1080 by 1800 gives left 0, top 120, right 1080,
     * bottom 1920.
     */
    public static Rect getViewRect(RelativeLayout relativeLayout) {
        if (relativeLayout == null) {
            return null;
        }
        final int[] location = new int[2];
        try {
            relativeLayout.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + relativeLayout.getWidth();
        rect.bottom = rect.top + relativeLayout.getHeight();
        return rect;
    }

    /**
     * Opens the system insert-contact screen, prefilled with the number as a work phone under the
     * app name plus " Support". startActivity returns at once, so contact_save is set true whether
     * or not the contact is saved; commit writes it synchronously.
     */
    public final void saveWhatsAppContact(String phoneNumber) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.app_name) + " Support");

        startActivity(intent);

        SharedPreferences pref = getSharedPreferences("contact_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("contact_save", true);
        editor.commit();
    }

    public final void openWhatsAppChat(String mobileNumber) {
        // The number gets a 91 prefix, so a ten-digit N becomes phone=91N; the link opens through
        // a chooser with an empty title.
        String url = "https://api.whatsapp.com/send?phone=91" + mobileNumber;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(Intent.createChooser(i, ""));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: immediate in-app update, 1111: upgrade to premium
        if (requestCode == 2) {
            // Only a cancelled or failed immediate update closes the activity. RESULT_FIRST_USER
            // has the same value as Play's in-app-update-failed result.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER)
                    finish();
            }
        } else if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                // After a successful upgrade, ResponseHandler requests data, with this activity
                // passed as its listeners.
                new ResponseHandler(this, this, this, true, 3).requestData();
            }
        }
    }

    public void onBackArrowClick(View view) {
        // Closes every open drawer, not only the start one.
        drawerLayout.closeDrawers();
    }

    /**
     * Works only after onCreate has set the static drawerLayout. It keeps the drawer closed
     * against swipes until the lock mode is changed.
     */
    public static void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void onDrawerClick(View view) {
        // Opens the start drawer only when it is not already open.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void onSupportClick(View view) {
        // Builds the home popup. Four of its six tiles are hidden, leaving support and commission
        // visible, though every tile still gets a listener. The popup goes at container's
        // bottom-right screen corner, and the tapped view supplies its window.
        View popupView = LayoutInflater.from(this).inflate(R.layout.home_popup, null);

        RoundRectView rrvMyCommission = popupView.findViewById(R.id.rrvMyCommission);
        RoundRectView rrvSupport = popupView.findViewById(R.id.rrvSupport);
        RoundRectView rrvReferAndEarn = popupView.findViewById(R.id.rrvReferAndEarn);
        RoundRectView rrvChangePassword = popupView.findViewById(R.id.rrvChangePassword);
        RoundRectView rrvChangePIN = popupView.findViewById(R.id.rrvChangePIN);
        RoundRectView rrvForgotPIN = popupView.findViewById(R.id.rrvForgotPIN);
        ImageView ivClose = popupView.findViewById(R.id.ivClose);

        rrvReferAndEarn.setVisibility(View.GONE);
        rrvChangePassword.setVisibility(View.GONE);
        rrvChangePIN.setVisibility(View.GONE);
        rrvForgotPIN.setVisibility(View.GONE);

        rrvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, Support.class));
            }
        });

        rrvMyCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, MyCommission.class));
            }
        });

        rrvReferAndEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // shareType sends the referral request, which onResult turns into the refer dialog
                // or a toast.
                requestType = shareType;
                ApiRequestTask apiRequestTask = new ApiRequestTask(HomeActivity.this, HomeActivity.this, ApiUrls.REFER_INFO, new HashMap<>(), HomeActivity.this, true);
                apiRequestTask.send();
            }
        });

        rrvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ChangePassword.class));
            }
        });

        rrvChangePIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ChangePIN.class));
            }
        });

        rrvForgotPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ForgotPIN.class));
            }
        });

        Rect rect = getViewRect(container);
        PopupWindow popupWindow = new PopupWindow(HomeActivity.this);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(
                view,
                Gravity.TOP | Gravity.LEFT,
                rect.right, rect.bottom
        );

        ivClose.setOnClickListener(new DismissPopupClickListener(popupWindow));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Session values live in static AppUtils fields, which a new process loses, so they are
        // stored here and put back in onRestoreInstanceState. USER_ID carries authToken and TOKEN
        // carries sessionKey, and both methods must keep that pairing.
        outState.putString("USER_ID", (AppUtils.authToken));
        outState.putString("TOKEN", (AppUtils.sessionKey));
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);
        outState.putString("FIREBASE_TOKEN", (AppUtils.deviceToken));
        // SpaceNavigationView adds its own state to the same bundle before super saves the rest.
        final SpaceNavigationView spaceNav = spaceNavigationView;
        spaceNav.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.authToken = savedInstanceState.getString("USER_ID");
        AppUtils.sessionKey = savedInstanceState.getString("TOKEN");
        // The restored list replaces the static list that the banking button reads.
        serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        AppUtils.deviceToken = savedInstanceState.getString("FIREBASE_TOKEN");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // With a mandatory update the listener stays registered; otherwise it is removed here and
        // added again in onResume.
        if (appUpdateManager != null) {
            try {
                if (!mandatoryUpdate)
                    appUpdateManager.unregisterListener(updateListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        // Refreshes the badge, then checks update state again. If onCreate skipped update setup
        // because the device was offline, appUpdateManager is null and the catch below absorbs the
        // failure.
        super.onResume();
        updateNotificationBadge();
        try {
            OnSuccessListener<AppUpdateInfo> onSuccessListener;

            if (!mandatoryUpdate) {
                // Registering again pairs with onPause's removal. An update that finished
                // downloading while the screen was away still gets its restart snackbar.
                appUpdateManager.registerListener(updateListener);
                onSuccessListener = new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object result) {
                        AppUpdateInfo updateInfo = (AppUpdateInfo) result;
                        if (updateInfo.installStatus() == InstallStatus.DOWNLOADED)
                            showUpdateSnackbar(HomeActivity.this);
                    }
                };
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(onSuccessListener);
            } else {
                onSuccessListener = new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object result) {
                        AppUpdateInfo updateInfo = (AppUpdateInfo) result;
                        // An update flow is already in progress: resume it as immediate
                        if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // Request code 2 sends the result to onActivityResult, which closes
                            // the activity if the update is cancelled or fails.
                            try {
                                appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, 2);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(onSuccessListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFlags(boolean dmt, boolean aeps, boolean matm) {
        Intent intent;
        if (!dmt && !aeps && !matm) {
            intent = new Intent(this, MoneyTransferInstructions.class);
        } else {
            Integer statusCode = 0;
            if (dmt)
                statusCode = StatusCodes.valueOne;
            else if (aeps)
                statusCode = StatusCodes.valueTwo;
            else if (matm)
                statusCode = StatusCodes.valueSix;
            intent = new Intent(this, MoneyTransferRequest.class);
            intent.putExtra("Response", ResultCodes.RESPONSE.toString());
            intent.putExtra("RequestType", statusCode);
        }
        startActivity(intent);
    }

    @Override
    public final void onSettings(Boolean upi, Boolean upiUsingApps, Boolean paymentGateway, Boolean icici, Boolean collectPayRequest, Boolean bharatQR, String upiMsg, String upiUsingAppsMsg, String paymentGatewayMsg, String iciciMsg, Boolean bank, String bankMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView;
        dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);
        RoundRectView rrvUPILayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView rrvBankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView rrvUPIAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView rrvPaymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView rrvICICILayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView rrvCollectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upiMsg);
        tvUPIAppMsg.setText(upiUsingAppsMsg);
        tvPaymentGatewayMsg.setText(paymentGatewayMsg);
        tvICICIMsg.setText(iciciMsg);

        if (upi) {
            rrvUPILayout.setVisibility(View.VISIBLE);
        } else {
            rrvUPILayout.setVisibility(View.GONE);
        }

        if (upiUsingApps) {
            rrvUPIAppsLayout.setVisibility(View.VISIBLE);
        } else {
            rrvUPIAppsLayout.setVisibility(View.GONE);
        }

        rrvPaymentGatewayLayout.setVisibility(View.GONE);

        if (icici) {
            rrvICICILayout.setVisibility(View.VISIBLE);
        } else {
            rrvICICILayout.setVisibility(View.GONE);
        }

        if (collectPayRequest) {
            rrvCollectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            rrvCollectPayRequestLayout.setVisibility(View.GONE);
        }

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show, and each is given alertDialog along with this
        // activity.
        rrvUPILayout.setOnClickListener(new AddMoneyClickListener(this, alertDialog));
        rrvBankLayout.setOnClickListener(new FundRequestClickListener(this, alertDialog));
        rrvUPIAppsLayout.setOnClickListener(new SelectUpiAppClickListener(this, alertDialog));
        rrvPaymentGatewayLayout.setOnClickListener(new AddMoneyPgClickListener(this, alertDialog));
        rrvICICILayout.setOnClickListener(new AddMoneyIciciClickListener(this, alertDialog));
        rrvCollectPayRequestLayout.setOnClickListener(new CollectPayRequestClickListener(this, alertDialog));
        ViewUtils.setTouchFeedback(rrvUPILayout, rrvBankLayout, rrvUPIAppsLayout, rrvPaymentGatewayLayout, rrvICICILayout, rrvCollectPayRequestLayout);
    }

    @Override
    public final void onToggle(Boolean toggle) {
        if (toggle)
            invalidateOptionsMenu();
    }
}
