package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.fennotro.BankAccountOpening;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.NotificationDetailsActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.NotificationsActivity2;
import com.fennotro.OffersActivity;
import com.fennotro.OffersActivity1;
import com.fennotro.UpgradeToPremium;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.profile.ChangePIN;
import com.fennotro.data.Notif;
import com.fennotro.data.ServiceStatus;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpDetails;
import com.fennotro.settings.SelectLanguage;
import com.fennotro.settings.Support;
import com.fennotro.start.AppDriver;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.Txn;

/** Home, bank account opening, settings, help, notifications, offers and the premium upgrade. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsJobsTest {

    private AppDriver driver;
    private Backend backend;

    @BeforeClass
    public static void backendUp() throws Exception {
        StubServer.startForApp();
    }

    @Before
    public void host() throws Exception {
        backend = StubServer.startForApp().reset();
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    private String texts() {
        return driver.texts().toString();
    }

    private Activity home() {
        return driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
    }

    /** Opens a dashboard of the navigation graph that nothing navigates to, as the host would. */
    private void dashboard(Activity home, int destination) {
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(destination);
        driver.settle(2);
    }

    /** The picture of the current screen's tile of the service. */
    static ImageView tile(AppDriver driver, String service) {
        ArrayList<View> found = new ArrayList<>();
        driver.current().getWindow().getDecorView().findViewsWithText(found, service, View.FIND_VIEWS_WITH_TEXT);
        for (View text : found) {
            ImageView picture = ((View) text.getParent()).findViewById(R.id.imageView);
            if (service.equals(((TextView) text).getText().toString()) && picture != null) return picture;
        }
        throw new IllegalStateException("no tile of " + service);
    }

    /** Whether the picture is the stand-in's file of that name (its colour, as scaling leaves it), not the grey placeholder. */
    static boolean shows(Backend backend, ImageView picture, String name) {
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        byte[] file = backend.files.get(name);
        int at = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int colour = BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(0, 0);
        return Math.abs(Color.red(at) - Color.red(colour)) + Math.abs(Color.green(at) - Color.green(colour))
                + Math.abs(Color.blue(at) - Color.blue(colour)) < 8;
    }

    /** Lets the app load the picture (looked up anew each time) until it is the stand-in's file of that name, then asserts it. */
    static void assertShows(AppDriver driver, Backend backend, Supplier<ImageView> picture, String name) {
        driver.settleUntil(() -> shows(backend, picture.get(), name));
        assertTrue(name + ": the placeholder", shows(backend, picture.get(), name));
    }

    /** Asserts that the screen's text just after the label is the value. */
    static void assertFollows(AppDriver driver, String label, String value) {
        List<String> texts = driver.texts();
        assertEquals(texts.toString(), value, texts.get(texts.indexOf(label) + 1));
    }

    /** Asserts that each value's label (its id and "Label") is the child just before it, where the screen first shows them. */
    static void assertLabelsBefore(AppDriver driver, String... values) {
        for (String value : values) {
            ViewGroup parent = (ViewGroup) driver.view(value).getParent();
            assertEquals(value, parent.indexOfChild(driver.view(value)) - 1, parent.indexOfChild(driver.view(value + "Label")));
        }
    }

    /** Whether the carousel's page in view shows the stand-in's picture of one of those names. */
    private boolean banner(String carousel, String... names) {
        ImageView picture = driver.view(carousel).findViewById(R.id.slider_image);
        for (String name : names) if (shows(backend, picture, name)) return true;
        return false;
    }

    /** The account's balance as the stand-in keeps it. */
    private BigDecimal balance() {
        return backend.byMobile(Backend.DEMO_MOBILE).balance;
    }

    /** A push as the host's messaging delivers it. */
    private void push(String title, String body) {
        push(title, body, "2");
    }

    private void push(String title, String body, String type) {
        Bundle message = new Bundle();
        message.putString("title", title);
        message.putString("body", body);
        message.putString("notif_type", type);
        message.putLong("google.sent_time", System.currentTimeMillis());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        driver.settle(1);
    }

    private JSONArray stored() throws Exception {
        return new JSONArray(AppDriver.app().getSharedPreferences("notif_pref", 0).getString("notif", "[]"));
    }

    @Test
    public void J09_homeShowsBalanceServicesNewsBannersTabsMenusAndEveryDashboard() {
        Activity home = home();
        driver.settle(2);
        assertTrue(texts(), texts().contains("5000.00") && texts().contains("Prepaid") && texts().contains("Electricity"));
        assertTrue(texts(), texts().contains("Electricity bills now paid in seconds"));
        // the banner is the stand-in's slider image
        ImageView slide = (ImageView) driver.view("slider_image");
        assertNotNull(slide.getDrawable());
        assertEquals(480, slide.getDrawable().getIntrinsicWidth());

        driver.click("tvNews");
        assertEquals(NewsList.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("Earn cashback on every recharge"));
        driver.back();

        driver.click("fabSupport");
        driver.settle(2);
        assertTrue(texts(), texts().contains("9800000001") && texts().contains("support@example.com"));

        driver.menu("Whatsapp support");
        driver.settle(2);
        Intent chooser = driver.outside().get(driver.outside().size() - 1);
        assertEquals("https://api.whatsapp.com/send?phone=919800000004",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        driver.menu("Change PIN");
        assertEquals(ChangePIN.class, driver.current().getClass());
        driver.back();

        driver.clickText("Reports");
        assertEquals(R.id.navigation_reports, HomeActivity.bottomNavigation.getSelectedItemId());
        driver.clickText("Home");
        // back on the home tab asks before exiting; that dialog takes the taps: a tab tapped behind it isn't reached
        driver.back();
        driver.clickText("Reports");
        assertEquals(R.id.navigation_home1, HomeActivity.bottomNavigation.getSelectedItemId());
        assertTrue(texts(), texts().contains("Are you sure you want to exit"));
        // nor is the drawer behind it: its Refer and earn opens nothing
        driver.menu("Refer and earn");
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("Are you sure you want to exit"));
        driver.clickText("No");

        int[] dashboards = {R.id.navigation_home, R.id.navigation_home2, R.id.navigation_home3, R.id.navigation_home_new};
        for (int destination : dashboards) {
            dashboard(home, destination);
            assertTrue(destination + ": " + texts(), texts().contains("5000.00") && texts().contains("Electricity bills now paid in seconds"));
            // HomeFragment2 shows its QR card once the profile reports the account's QR
            if (destination == R.id.navigation_home2) assertTrue(texts(), driver.texts().contains("QR"));
            // HomeFragment2's main banner (its page in view) and its offer banner show the stand-in's pictures
            if (destination == R.id.navigation_home2) {
                driver.settleUntil(() -> banner("carouselView", "slider1.png", "slider2.png") && banner("carouselView1", "offer_slider1.png"));
                assertTrue("the main banner: the placeholder", banner("carouselView", "slider1.png", "slider2.png"));
                assertTrue("the offer banner: no picture", banner("carouselView1", "offer_slider1.png"));
            }
            // HomeFragment2's and 3's service tiles show the stand-in's pictures
            if (destination == R.id.navigation_home2 || destination == R.id.navigation_home3) {
                assertShows(driver, backend, () -> tile(driver, "Electricity"), "service6.png");
            }
            // its bank account opening card is hidden: a tap on it opens nothing
            if (destination == R.id.navigation_home) driver.click("account_opening_layout");
            assertEquals(HomeActivity.class, driver.current().getClass());
        }
    }

    /** A social link or add money tapped while a dashboard still awaits its balance: the balance and the services still load. */
    @Test
    public void J09_aTapWhileADashboardLoadsStillLoadsIt() {
        Activity home = home();
        int[] dashboards = {R.id.navigation_home, R.id.navigation_home2, R.id.navigation_home_new, R.id.navigation_home3};
        for (int destination : dashboards) {
            int opened = driver.outside().size();
            // the stand-in answers nothing while the test holds its state: the tap comes before the balance
            synchronized (backend) {
                Navigation.findNavController(home, R.id.nav_host_fragment).navigate(destination);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View tapped = driver.view(destination == R.id.navigation_home3 ? "add_money_layout" : "ivYoutube");
                assertTrue(tapped.isShown());
                tapped.performClick();
            }
            driver.settle(2);
            assertTrue(destination + ": " + texts(), texts().contains("5000.00") && texts().contains("Electricity"));
            if (destination == R.id.navigation_home3) {
                assertTrue(texts(), texts().contains("Offline bank transfer"));
            } else {
                assertEquals("https://www.youtube.com/", driver.outside().get(opened).getDataString());
            }
        }
    }

    /**
     * With location on, the first tap on a Teldevik service that the account has not onboarded opens the onboarding,
     * from the dashboards and from AllServices1 (nothing opens it: reached as the host would, after HomeFragment3).
     */
    @Test
    public void J09_aTeldevikServiceOpensItsOnboardingOnTheFirstTap() {
        Activity home = home();
        for (int destination : new int[] {R.id.navigation_home2, R.id.navigation_home3, 0}) {
            if (destination == 0) driver.start(new Intent(AppDriver.app(), com.fennotro.services.AllServices1.class));
            else dashboard(home, destination);
            driver.clickText("Aeps 2");
            driver.settleUntil(() -> driver.current() instanceof com.teldevik.onboardinglib.activities.HostActivity);
            assertEquals(destination + ": " + texts(), "HostActivity", driver.current().getClass().getSimpleName());
            driver.back();
        }
    }

    /** The toolbar's share: the refer link and the stand-in's refer image (Picasso's provider: the manifest's, and the host). */
    @Test
    public void J09_shareSendsTheReferLinkWithTheReferImage() {
        home();
        driver.menu("Share");
        driver.settle(3);
        assertFalse("nothing shared: " + AppDriver.lastToast(), driver.outside().isEmpty());
        Intent share = driver.outside().get(driver.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("REFRT1001"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void J10_bankAccountOpeningListsTheBanksAndOpensTheChosenOnesPage() {
        Activity home = home();
        dashboard(home, R.id.navigation_home);
        // hidden in the app's layout: tapped as the host would
        driver.view("account_opening_layout").performClick();
        driver.settle(2);
        assertEquals(BankAccountOpening.class, driver.current().getClass());
        driver.clickText("Example Bank");
        Intent opened = driver.outside().get(driver.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/open-account", opened.getDataString());
    }

    @Test
    public void J76_settingsTabAppSettingsAndLanguage() {
        home();
        driver.clickText("Settings");
        assertTrue(texts(), texts().contains("App settings") && texts().contains("My commission"));
        driver.clickText("App settings");
        assertEquals(AppSettings.class, driver.current().getClass());
        // the popup switch is labelled with its setting's name, whichever way it is set
        android.widget.Switch popup = (android.widget.Switch) driver.view("switchImage");
        assertTrue(popup.isChecked());
        assertEquals("Popup image", popup.getText().toString());
        driver.click("switchImage");
        assertFalse(AppDriver.app().getSharedPreferences("image_pref", 0).getBoolean("show_image", true));
        assertEquals(AppDriver.app().getString(R.string.popup_image_is_now_off), AppDriver.lastToast());
        assertFalse(popup.isChecked());
        assertEquals("Popup image", popup.getText().toString());
        assertEquals("Validate PIN", ((android.widget.Switch) driver.view("switchPIN")).getText().toString());

        // the language card is hidden in the app's layout: tapped as the host would
        driver.view("cvChangeLanguage").performClick();
        driver.settle(0);
        assertEquals(SelectLanguage.class, driver.current().getClass());
        driver.click("rbHindi");
        driver.click("btnSave");
        assertEquals("hi", AppDriver.app().getSharedPreferences("language_pref", 0).getString("language_code", ""));
        // the app restarts in the chosen language: the PIN, the home's tabs and the settings
        restartIn("पिन डालें", "सेटिंग्स", "ऐप सेटिंग्स");
        driver.clickText("ऐप सेटिंग्स");
        driver.view("cvChangeLanguage").performClick();
        driver.settle(0);
        driver.click("rbMarathi");
        driver.click("btnSave");
        restartIn("पिन टाका", "सेटिंग्ज", "ॲप सेटिंग्ज");
    }

    private void restartIn(String pinTitle, String settingsTab, String appSettings) {
        driver.launch();
        driver.settle(3);
        assertTrue(texts(), texts().contains(pinTitle));
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(3);
        assertEquals(HomeActivity.class, driver.current().getClass());
        driver.clickText(settingsTab);
        assertTrue(texts(), texts().contains(appSettings));
    }

    @Test
    public void J77_supportFaqAndHelp() {
        home();
        driver.clickText("Settings");
        driver.clickText("Help");
        driver.click("recharge_frame");
        driver.click("prepaid_frame");
        assertEquals(HelpDetails.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("1. On the home screen, tap Prepaid."));
        driver.back();
        driver.back();
        driver.back();

        driver.clickText("FAQ");
        assertEquals(FAQ.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("How do I add money to my wallet?"));
        driver.back();

        driver.clickText("Support");
        driver.settle(2);
        assertEquals(Support.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("9800000001") && texts().contains("Example House, Pune 411001"));
        driver.click("tvWhatsAppSupport");
        Intent chat = driver.outside().get(driver.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919800000004", chat.getDataString());
    }

    @Test
    public void supportsTwitterButtonOpensTheTwitterLinkOfTheDetails() {
        home();
        driver.clickText("Settings");
        driver.clickText("Support");
        driver.settleUntil(() -> texts().contains("9800000001"));
        driver.clickText("Twitter");
        assertEquals("https://twitter.com/", driver.outside().get(driver.outside().size() - 1).getDataString());
    }

    @Test
    public void J78_aPushLandsInTheNotificationsTabListAndDetails() throws Exception {
        home();
        // in the background the app's task is still listed, as on a device (the push's check threw while the host
        // listed none): a notification in the tray that opens the app
        driver.leaveApp();
        assertTrue(AppUtils.isAppInForeground(AppDriver.app()));
        push("Festive offer", "Double cashback today");
        Notification posted = shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Festive offer", posted.extras.getString(Notification.EXTRA_TITLE));
        JSONObject saved = stored().getJSONObject(0);
        assertEquals("Festive offer", saved.getString("notif_title"));
        assertFalse(saved.getBoolean("is_read"));
        driver.returnToApp();
        driver.settle(2);
        for (int i = 0; i < 3 && driver.current() instanceof EnterPIN; i++) {
            driver.type("otp_view", Backend.DEMO_PIN);
            driver.settle(2);
        }

        driver.clickText("Notifications");
        assertTrue(texts(), texts().contains("Festive offer") && texts().contains("Double cashback today"));
        assertTrue(stored().getJSONObject(0).getBoolean("is_read"));

        driver.menu("Notifications");
        assertEquals(NotificationsActivity.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("Festive offer"));

        driver.start(new Intent(AppDriver.app(), NotificationsActivity2.class));
        driver.clickText("Festive offer");
        assertEquals(NotificationDetailsActivity.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("Double cashback today"));
    }

    @Test
    public void theNotificationsKeepTheTenNewestAndSplitInformationalFromPromotional() throws Exception {
        home();
        for (int i = 1; i <= 11; i++) {
            push("Message " + i, "Body " + i, i == 11 ? "1" : "2");
        }
        JSONArray kept = stored();
        assertEquals(10, kept.length());
        assertEquals("Message 2", kept.getJSONObject(0).getString("notif_title"));
        assertEquals(11, kept.getJSONObject(9).getInt("id"));

        // the informational tab, then the promotional one
        driver.start(new Intent(AppDriver.app(), NotificationsActivity2.class));
        List<Fragment> tabs = ((AppCompatActivity) driver.current()).getSupportFragmentManager().getFragments();
        assertEquals(9, ((ListView) tabs.get(0).requireView().findViewById(R.id.lvNotifications)).getCount());
        ListView promotional = tabs.get(1).requireView().findViewById(R.id.lvNotifications);
        assertEquals(1, promotional.getCount());
        assertEquals("Message 11", ((Notif) promotional.getItemAtPosition(0)).getNotif_title());
    }

    @Test
    public void twoImagePushesInARowAreEachKeptWithTheirOwnText() throws Exception {
        home();
        // one service takes both, the second before the first one's image has loaded
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int i = 1; i <= 2; i++) {
            Bundle message = new Bundle();
            message.putString("title", "Offer " + i);
            message.putString("body", "Body " + i);
            message.putString("img", com.fennotro.data.ServerSettings.baseUrl() + "files/slider" + i + ".png");
            message.putLong("google.sent_time", System.currentTimeMillis());
            service.onMessageReceived(new RemoteMessage(message));
        }
        driver.settleUntil(() -> AppDriver.app().getSharedPreferences("notif_pref", 0).getString("notif", "").contains("Offer 1"));
        JSONArray kept = stored();
        assertEquals(kept.toString(), 2, kept.length());
        for (int i = 0; i < 2; i++) {
            JSONObject saved = kept.getJSONObject(i);
            assertEquals(saved.getString("notif_title").replace("Offer", "Body"), saved.getString("notif_body"));
        }
    }

    @Test
    public void aHomeAlertPopsItsImageOnlyWhileTheAppSettingsHaveItOn() throws Exception {
        backend.alerts.add(new JSONObject().put("alert_type", "2").put("html_code", "slider1.png"));
        AppDriver.app().getSharedPreferences("image_pref", 0).edit().putBoolean("show_image", false).commit();
        home();
        driver.settle(2);
        assertFalse(popupShown());

        driver.clickText("Settings");
        driver.clickText("App settings");
        driver.click("switchImage");
        driver.back();
        driver.clickText("Home");
        driver.settle(2);
        assertTrue(popupShown());
    }

    /** A shown dialog with the alert's image (the stand-in's 480 px wide file). */
    private static boolean popupShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ImageView image = dialog.isShowing() ? dialog.findViewById(R.id.imageView) : null;
            if (image != null && image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 480) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void J79_offersShowTheCashbackReferAndPromocodesAndABannerOpensItsService() {
        Activity home = home();
        driver.menu("Offers");
        driver.settle(2);
        assertEquals(OffersActivity.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("1% cashback on adding money to the wallet"));
        assertTrue(texts(), texts().contains("Refer and earn"));
        // the promocodes that the recharge screens offer (RechargeEndpoints' catalogue)
        assertTrue(texts(), texts().contains("FIRST50") && texts().contains("Rs 50 cashback on your first recharge"));
        assertTrue(texts(), texts().contains("Only for first recharge"));
        // the cashback offer opens the ways to add money
        driver.clickText("1% cashback on adding money to the wallet");
        driver.settle(2);
        assertTrue(texts(), texts().contains("Offline bank transfer"));
        // no row that does nothing here: the all-UPI and UPI gateway rows are shown only where the code shows them
        assertFalse(texts(), driver.texts().contains("Instant payment using all UPI apps") || driver.texts().contains("UPI payment"));
        // back closes the dialog, then the offers
        driver.back();
        driver.back();

        dashboard(home, R.id.navigation_home2);
        driver.click("cvOffers");
        driver.settle(2);
        assertEquals(OffersActivity1.class, driver.current().getClass());
        ListView offers = (ListView) driver.view("listView");
        assertEquals(2, offers.getCount());
        // its banner is the stand-in's picture
        assertShows(driver, backend, () -> offers.getChildAt(1).findViewById(R.id.imageView), "offer_electricity.png");
        // the Electricity offer opens the electricity providers' states
        offers.getChildAt(1).performClick();
        driver.settle(1);
        assertEquals(SelectState.class, driver.current().getClass());
        assertEquals("6", ((ServiceStatus) driver.current().getIntent()
                .getSerializableExtra("ServiceStatus")).getService_id());
        driver.clickText("Maharashtra");
        driver.settle(2);
        assertEquals(SelectOperatorNew1.class, driver.current().getClass());
        assertTrue(texts(), texts().contains("MSEDCL"));
    }

    @Test
    public void J80_upgradeToPremiumPaysFromTheWalletOnce() {
        home();
        for (String expected : new String[] {"Upgraded to premium", "Already a premium account"}) {
            driver.menu("Upgrade to premium");
            driver.settle(2);
            assertTrue(texts(), texts().contains("₹ 499.00"));
            driver.clickText("Upgrade to premium");
            driver.clickText("Upgrade");
            driver.settle(2);
            assertEquals(expected, AppDriver.lastToast());
        }
        // refused: the screen stays, nothing more is debited
        assertEquals(UpgradeToPremium.class, driver.current().getClass());
        assertEquals(new BigDecimal("4501.00"), balance());
        Txn txn = backend.transactions(backend.byMobile(Backend.DEMO_MOBILE)).get(0);
        assertEquals(Txn.SUCCESS, txn.status);
        assertEquals(new BigDecimal("499.00"), txn.debit);
    }

    @Test
    public void premiumIsRefusedWhenTheWalletIsShort() {
        backend.byMobile(Backend.DEMO_MOBILE).balance = new BigDecimal("100.00");
        home();
        driver.menu("Upgrade to premium");
        driver.settle(2);
        driver.clickText("Upgrade to premium");
        driver.clickText("Upgrade");
        driver.settle(2);
        assertEquals("Insufficient balance", AppDriver.lastToast());
        assertEquals(UpgradeToPremium.class, driver.current().getClass());
        assertEquals(new BigDecimal("100.00"), balance());
    }
}
