/*
 * Robolectric tests that drive the app's screens through AppDriver against a stub backend,
 * covering the in-app browser, start-up, login with its second factors, saved-login PIN and
 * fingerprint unlock, sign-up, forgot password and language choice. Each test gets a freshly reset
 * backend, a fixed device location and a new driver. The test then works the screens by view id
 * name, by typing and by clicking, and calls settle so the resulting work can run. Assertions
 * check the current activity class, backend user records, the backend's sent messages, toasts and
 * AppUtils.sessionKey.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fennotro.AppConstants;
import com.fennotro.ChooseLanguage;
import com.fennotro.CustomerEmailVerification;
import com.fennotro.CustomerRegistration;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.Registration;
import com.fennotro.StartActivity;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyMobile;
import com.fennotro.VerifyOTP;
import com.fennotro.WebViewActivity;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.data.AppUtils;
import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.start.AppDriver;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.User;

/** The in-app browser, process start, first open, login, saved login and PIN, sign-up, forgot password, language. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

    /**
     * The single SMS code the tests type wherever a texted code is asked for. server() publishes
     * it as the fennotro.sms.code property, and the tests expect it to pass while a different code
     * such as 111111 is refused.
     */
    private static final String SMS_CODE = "246810";
    /**
     * Rebuilt before every test, so no test sees screens left by another.
     */
    private AppDriver driver;
    /**
     * The per-test backend returned by reset(). Tests read accounts with byMobile and read sent
     * texts and e-mails from messages, keyed by mobile number or e-mail address.
     */
    private Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub once for the class and sets the SMS code property before any test body
        // runs.
        StubServer.startForApp();
        System.setProperty("fennotro.sms.code", SMS_CODE);
    }

    @Before
    public void host() throws Exception {
        // startForApp is called again per test and reset() restores the stock accounts. Without
        // it, state changed by one test would carry into later tests, for example j07 replacing
        // the demo password or sign-ups adding numbers.
        backend = StubServer.startForApp().reset();
        // A fixed latitude and longitude, so any location the app reads is the same in every run.
        AppDriver.setLocation(19.0760, 72.8777);
        // Screens the driver records go under test-screens in the JVM temp directory.
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    /**
     * Assumes a fresh install, where the intro is shown first; btnSkip jumps past it. The
     * assertion fails fast if launch ended anywhere else.
     */
    private void toLogin() {
        driver.launch();
        driver.settle(2);
        driver.click("btnSkip");
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    private void logIn(String mobile, String password) {
        driver.type("txtLoginID", mobile);
        driver.type("txtPassword", password);
        // The terms box is ticked before btnLogin is tapped. Callers assert where the login
        // landed, because that depends on the account's second factor.
        driver.click("cbTerms");
        driver.click("btnLogin");
        driver.settle(3);
    }

    /** Taps the linked phrase of a text, as a finger on the link would. */
    private void tapLink(String idName, String phrase) {
        TextView view = (TextView) driver.view(idName);
        Spanned text = (Spanned) view.getText();
        // If the phrase is absent, indexOf gives -1 and the span query then covers the wrong
        // range. The count check below still fails in that case.
        int at = text.toString().indexOf(phrase);
        ClickableSpan[] links = text.getSpans(at, at + phrase.length(), ClickableSpan.class);
        // Exactly one ClickableSpan must cover the phrase. The failure message carries the whole
        // text, so a translation that moved the link shows up directly.
        assertEquals(view.getText() + " links " + phrase, 1, links.length);
        // Calls the span's onClick directly instead of simulating a touch. settle(0) then runs the
        // navigation that the click posts.
        links[0].onClick(view);
        driver.settle(0);
    }

    /**
     * Fetches a page body over plain HTTP and decodes it as UTF-8. The shadow WebView only records
     * the URL handed to it, so content is checked this way instead. The stream is closed by
     * try-with-resources even if reading fails.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void j01TheTermsLinkOpensTheTermsPageInTheApp() throws Exception {
        toLogin();
        tapLink("cbTerms", "Terms and Conditions");
        assertEquals(WebViewActivity.class, driver.current().getClass());
        WebView webView = (WebView) driver.view("webview");
        // The shadow reports the last URL the activity loaded into the WebView, which must be the
        // terms constant exactly.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(AppConstants.TERMS_URL, url);
        assertTrue(page(url).contains("<h1>Terms and Conditions</h1>"));
    }

    @Test
    public void theBrowserKeepsTheSitesOwnLinksAndSendsOthersOut() throws Exception {
        // Opens the browser screen directly with the Title and Url extras it reads, skipping the
        // login screen.
        Intent intent = new Intent(AppDriver.app(), WebViewActivity.class)
                .putExtra("Title", "Privacy").putExtra("Url", AppConstants.privacyPolicyUrl);
        driver.start(intent);
        WebView webView = (WebView) driver.view("webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView keeps loading the page itself, as it does for the site's own
        // terms URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppConstants.TERMS_URL));
        // true means the client took over this foreign URL. After settle it must appear as the
        // first intent the driver saw leave the app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/help"));
        driver.settle(0);
        assertEquals("https://www.example.org/help", driver.outside().get(0).getDataString());
        assertTrue(page(AppConstants.AEPS_TERMS_AND_CONDITION_URL).contains("AePS"));
        // The privacy page links to the terms with a relative href, which resolves against the
        // site's own address.
        assertTrue(page(AppConstants.privacyPolicyUrl).contains("href=\"terms\""));
    }

    @Test
    public void j02TheAppLocksInTheBackgroundAndShowsThePaymentPopupInFront() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // the Remote Config work ran at the start; its fetch fails offline, so it waits to retry
        WorkInfo work = null;
        // Polls WorkManager up to 20 times, settling 0.25 between tries, until the unique work
        // named after the worker class exists and has made at least one run attempt.
        for (int i = 0; i < 20 && (work == null || work.getRunAttemptCount() == 0); i++, driver.settle(0.25)) {
            work = WorkManager.getInstance(AppDriver.app())
                    .getWorkInfosForUniqueWork(RemoteConfigFetcherWorker.class.getName()).get().get(0);
        }
        // ENQUEUED with exactly one attempt means the first fetch failed and the work is waiting
        // to retry, not finished or cancelled.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());
        // the person leaves the app (home button): the session locks; back in the app, the PIN unlocks it
        driver.leaveApp();
        driver.settle(1);
        // Leaving the app must make the backend drop the demo user's token. settleUntil waits for
        // that instead of relying on a fixed delay.
        driver.settleUntil(() -> backend.byMobile(Backend.DEMO_MOBILE).token == null);
        assertNull(backend.byMobile(Backend.DEMO_MOBILE).token);
        driver.returnToApp();
        driver.settle(2);
        assertEquals(EnterPIN.class, driver.current().getClass());
        // each request that met the locked session (the foreground call, the home's balance) asked for the PIN
        for (int i = 0; i < 3 && driver.current() instanceof EnterPIN; i++) {
            driver.type("otp_view", Backend.DEMO_PIN);
            driver.settle(2);
        }
        assertEquals(HomeActivity.class, driver.current().getClass());
        // a push of the server about a recharge, as Firebase hands it to the app's messaging service
        Bundle push = new Bundle();
        push.putString("title", "RECHARGE SUCCESS");
        push.putString("body", "Recharge of 199 to 9898989898 done");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        driver.settle(1);
        // The push body must appear on screen as a popup. After OK dismisses it, the title must be
        // gone as well.
        assertTrue(driver.texts().toString(), driver.texts().contains("Recharge of 199 to 9898989898 done"));
        driver.clickText("OK");
        assertFalse(driver.texts().contains("RECHARGE SUCCESS"));
    }

    @Test
    public void j03FirstOpenGoesThroughTheIntroToLogin() {
        driver.launch();
        driver.settle(2);
        assertEquals(StartActivity.class, driver.current().getClass());
        // Three Next taps page through the intro to its end and land on login.
        driver.click("btnNext");
        driver.click("btnNext");
        driver.click("btnNext");
        assertEquals(LoginActivity.class, driver.current().getClass());
        // A second launch in the same test goes straight to login, which shows the intro was
        // remembered as seen.
        driver.launch();
        driver.settle(2);
        assertEquals("the intro shows once", LoginActivity.class, driver.current().getClass());
        // before login, Customer care opens Support with the numbers (the stand-in answers it without a session)
        driver.click("contact_layout");
        driver.settleUntil(() -> driver.texts().toString().contains("9800000001"));
        // Support is checked by screen name, since its class is not imported here.
        assertEquals("com.fennotro.settings.Support", driver.screenName());
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("9800000001"));
        // Email opens Support with the e-mails, not the numbers
        driver.back();
        driver.click("email_layout");
        driver.settleUntil(() -> driver.texts().contains("support@example.com"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("support@example.com", "sales@example.com")));
        assertFalse(driver.texts().toString(), driver.texts().toString().contains("9800000001"));
    }

    @Test
    public void j04LoginAsksForTheEmailCodeWhenTheAccountHasIt() {
        // This stock account logs in through an e-mail code step. The digits of the e-mail the
        // backend sent to it are the code.
        User user = backend.byMobile("9876500009");
        toLogin();
        logIn(user.mobile, user.password);
        assertEquals(VerifyLoginEmailOTP.class, driver.current().getClass());
        driver.type("otp_view", backend.messages.get(user.email).replaceAll("\\D", ""));
        driver.settle(3);
        assertEquals(HomeActivity.class, driver.current().getClass());
        // A completed login leaves the backend's current token as the app's session key.
        assertEquals(user.token, AppUtils.sessionKey);
    }

    @Test
    public void theSmsSecondFactorTakesOnlyTheSentCode() {
        // Setting loginOtp on the demo account makes its login ask for an SMS code.
        backend.byMobile(Backend.DEMO_MOBILE).loginOtp = true;
        toLogin();
        logIn(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        assertEquals(VerifyLoginOTP.class, driver.current().getClass());
        // SMS log entries are counted before the screen is recreated. An equal count afterwards
        // shows a rotation does not send a new code.
        int sent = ShadowLog.getLogsForTag("SMS").size();
        driver.current().recreate(); // the screen turns while it waits for the code
        driver.settle(1);
        assertEquals("codes sent", sent, ShadowLog.getLogsForTag("SMS").size());
        assertTrue(driver.view("tvResendOTP").isShown());
        // A wrong code keeps the user on the code screen; only the sent code opens home.
        driver.type("otp_view", "111111");
        driver.settle(1);
        assertEquals(VerifyLoginOTP.class, driver.current().getClass());
        driver.type("otp_view", SMS_CODE);
        driver.settle(3);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void j05ForgotPinSendsThePinAndThePinOpensHome() {
        // Saved credentials make the next launch open the PIN screen instead of login.
        AppUtils.saveLoginCredentials(AppDriver.app(), Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.launch();
        driver.settle(3);
        assertEquals(EnterPIN.class, driver.current().getClass());
        driver.click("tvForgotPIN");
        driver.click("btnContinue");
        driver.settle(2);
        // Forgot PIN makes the backend text the PIN to the mobile number. The test waits for that
        // message, then types the same PIN.
        driver.settleUntil(() -> ("Your PIN is " + Backend.DEMO_PIN).equals(backend.messages.get(Backend.DEMO_MOBILE)));
        assertEquals("Your PIN is " + Backend.DEMO_PIN, backend.messages.get(Backend.DEMO_MOBILE));
        assertEquals(EnterPIN.class, driver.current().getClass());
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(3);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void anEnrolledFingerprintOpensHomeWithoutThePin() {
        // the device has a fingerprint enrolled
        ShadowBiometricManager sensor = Shadow.extract(AppDriver.app().getSystemService(BiometricManager.class));
        // Marks the device as able to authenticate before launch, so the PIN screen offers the
        // fingerprint prompt.
        sensor.setCanAuthenticate(true);
        AppUtils.saveLoginCredentials(AppDriver.app(), Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.launch();
        driver.settle(3);
        assertEquals(EnterPIN.class, driver.current().getClass());
        // The token is captured before the prompt succeeds. A different session key afterwards
        // shows the fingerprint path performed a fresh login.
        String token = backend.byMobile(Backend.DEMO_MOBILE).token;
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        driver.settle(3);
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals(backend.byMobile(Backend.DEMO_MOBILE).token, AppUtils.sessionKey);
        assertFalse(token.equals(AppUtils.sessionKey));
    }

    @Test
    public void j06SignUpCreatesAnAccountThatLogsIn() {
        toLogin();
        driver.click("tvRegister");
        driver.type("txtMobileNumber", "9123456780");
        driver.click("btnSend");
        // The mobile number is verified with the SMS code before the e-mail step.
        driver.settle(2);
        driver.type("otp_view", SMS_CODE);
        driver.settle(2);
        driver.click("btnNext");
        driver.type("txtEmailID", "new.shop@example.com");
        driver.click("btnSend");
        driver.settle(2);
        driver.type("otp_view", backend.messages.get("new.shop@example.com").replaceAll("\\D", ""));
        assertEquals(Registration.class, driver.current().getClass());
        driver.click("txtAccount");
        driver.clickText("Retailer");
        driver.type("txtFirstName", "ASHA");
        driver.type("txtLastName", "PATIL");
        driver.click("txtBirthDate");
        // OK accepts the date picker's default date.
        driver.clickText("OK");
        // the address is on the form's second tab
        driver.clickText("Address");
        driver.type("txtPincode", "411001");
        // Typing a pincode makes the form look up its district. 411001 is known to the stub and
        // fills PUNE.
        driver.settle(2);
        assertEquals("PUNE", ((TextView) driver.view("txtDistrict")).getText().toString());
        driver.type("txtAddress", "12 MG ROAD");
        driver.type("txtCity", "PUNE");
        driver.click("cbTerms");
        driver.click("btnRegister");
        driver.settle(2);
        User user = backend.byMobile("9123456780");
        // A retailer's display id is RT followed by the numeric account id.
        assertEquals("RT" + user.id, user.displayId);
        assertEquals("new.shop@example.com", user.email);
        String sms = backend.messages.get("9123456780");
        // Extracts the word after "password is " up to the next space. For example, "Your password
        // is ab12 for login" yields ab12. If the text does not match, replaceAll returns the whole
        // SMS and the login below fails.
        String password = sms.replaceAll(".*password is (\\S+) .*", "$1");
        logIn("9123456780", password);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    /** J06 by Google: the b2c sign-up registers the Google account's name and email with the verified number and logs in. */
    @Test
    public void j06GoogleSignUpRegistersTheAccountAndOpensHome() {
        toLogin();
        // the signed-in Google account, as LoginActivity hands it to the b2c sign-up (request 6487; its button is hidden)
        driver.current().startActivityForResult(new Intent(AppDriver.app(), UserRegistration.class)
                .putExtra("DisplayName", "Meera Joshi").putExtra("Email", "meera@example.com")
                .putExtra("PhoneNumber", (String) null).putExtra("PhotoUrl", ""), 6487);
        driver.settle(1);
        driver.type("txtMobileNumber", "9123456781");
        driver.type("txtAddress", "4 FC ROAD");
        driver.type("txtPincode", "411001");
        driver.settle(2);
        driver.type("txtCity", "PUNE");
        driver.click("btnVerifyMobile");
        driver.settle(2);
        driver.type("otp_view", SMS_CODE);
        driver.settle(3);
        // Verifying the typed number with the SMS code both registers the account and logs it in.
        assertEquals(HomeActivity.class, driver.current().getClass());
        User user = backend.byMobile("9123456781");
        assertEquals("meera@example.com", user.email);
        // The whole Google display name ends up upper-cased in firstName.
        assertEquals("MEERA JOSHI", user.firstName);
        assertEquals(user.token, AppUtils.sessionKey);
    }

    @Test
    public void theCustomerFormRegistersOnceBothCodesAreRight() {
        driver.start(new Intent(AppDriver.app(), CustomerRegistration.class));
        driver.click("txtAccount");
        driver.clickText("Customer");
        driver.type("txtFirstName", "RAVI");
        driver.type("txtLastName", "KALE");
        driver.click("txtBirthDate");
        driver.clickText("OK");
        driver.type("txtMobileNumber", Backend.DEMO_MOBILE);
        driver.click("btnMobileVerify");
        driver.settle(2);
        // An already registered number is refused with a toast, so the form is retried with a new
        // number.
        assertEquals("Mobile number already exists", AppDriver.lastToast());
        driver.type("txtMobileNumber", "9123400001");
        driver.click("btnMobileVerify");
        driver.settle(2);
        driver.type("txtEmailID", "ravi@example.com");
        driver.click("btnEmailVerify");
        driver.settle(2);
        driver.type("txtPincode", "400001");
        driver.settle(2);
        driver.type("txtAddress", "1 FORT");
        driver.type("txtCity", "MUMBAI");
        driver.click("cbTerms");
        driver.click("btnRegister");
        driver.settle(2);
        assertEquals(CustomerVerifyOTP.class, driver.current().getClass());
        // Both code fields are filled, but the e-mail code is wrong.
        driver.type("email_otp_view", "000000");
        driver.type("mobile_otp_view", SMS_CODE);
        driver.settle(1);
        driver.click("btnProceed");
        // After Proceed with the wrong e-mail code, no account exists for the number.
        assertNull("a wrong email code registers nothing", backend.byMobile("9123400001"));
        driver.type("email_otp_view", backend.messages.get("ravi@example.com").replaceAll("\\D", ""));
        driver.click("btnProceed");
        driver.settle(2);
        assertEquals("Registration successful", AppDriver.lastToast());
        // A successful registration closes both the code screen and the form, leaving no current
        // activity.
        assertNull("the form closes with the code screen", driver.current());
        // Customer accounts get CT plus the account id, where retailers get RT.
        assertEquals("CT" + backend.byMobile("9123400001").id, backend.byMobile("9123400001").displayId);
    }

    @Test
    public void accountChecksRefuseTakenAndUnknownNumbersAndEmailsAndPincodes() {
        toLogin();
        driver.click("tvRegister");
        driver.type("txtMobileNumber", Backend.DEMO_MOBILE);
        driver.click("btnSend");
        driver.settle(2);
        assertEquals("Mobile number already exists", AppDriver.lastToast());
        driver.start(new Intent(AppDriver.app(), CustomerEmailVerification.class)
                .putExtra("MobileNumber", "9123456780").putExtra("ReferCode", ""));
        // The address is typed in upper case and is still reported as already taken.
        driver.type("txtEmailID", "RETAILER@example.com");
        driver.click("btnSend");
        driver.settle(2);
        assertEquals("Email ID already exists", AppDriver.lastToast());
        driver.start(new Intent(AppDriver.app(), Registration.class)
                .putExtra("MobileNumber", "9123456780").putExtra("ReferCode", ""));
        driver.clickText("Address");
        // A pincode the stub does not know is refused with a toast.
        driver.type("txtPincode", "999999");
        driver.settle(2);
        assertEquals("Invalid pincode", AppDriver.lastToast());
        // Checking a number for recovery fails when no account has it.
        driver.start(new Intent(AppDriver.app(), VerifyMobile.class));
        driver.type("txtMobileNumber", "9000000009");
        driver.click("btnSend");
        driver.settle(2);
        assertEquals("No account registered with this mobile number", AppDriver.lastToast());
    }

    @Test
    public void j07ForgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
        toLogin();
        driver.click("tvForgotPassword");
        driver.type("txtMobileNumber", Backend.DEMO_MOBILE);
        driver.click("btnSend");
        driver.settle(2);
        // The recovery flow verifies the number by SMS code before the new password form.
        assertEquals(VerifyOTP.class, driver.current().getClass());
        driver.type("otp_view", SMS_CODE);
        driver.settle(2);
        driver.type("txtNewPassword", "newpass123");
        driver.type("txtConfirmPassword", "newpass123");
        driver.click("btnSetPassword");
        driver.settle(2);
        // Waits until the backend holds the new password, then shows that it logs in.
        driver.settleUntil(() -> "newpass123".equals(backend.byMobile(Backend.DEMO_MOBILE).password));
        assertEquals("newpass123", backend.byMobile(Backend.DEMO_MOBILE).password);
        logIn(Backend.DEMO_MOBILE, "newpass123");
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void j08HindiLinksTheHindiTermsPhrase() {
        driver.start(new Intent(AppDriver.app(), ChooseLanguage.class));
        driver.click("rbHindi");
        // Saving a language takes effect on the next launch, which the test triggers itself.
        driver.click("btnSave");
        // the app started again: the intro and the login are in Hindi
        driver.launch();
        driver.settle(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("मोबाइल रिचार्ज"));
        driver.click("btnSkip");
        assertTrue(driver.texts().toString(), driver.texts().contains("पासवर्ड भूल गए?") && driver.texts().contains("लॉगिन"));
        // The linked terms phrase differs in each language, so tapLink needs the Hindi wording
        // here.
        tapLink("cbTerms", "नियम और शर्तों");
        assertEquals(WebViewActivity.class, driver.current().getClass());
        driver.start(new Intent(AppDriver.app(), ChooseLanguage.class));
        driver.click("rbMarathi");
        driver.click("btnSave");
        driver.launch();
        driver.settle(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("पासवर्ड विसरलात?"));
        // After switching to Marathi, the Marathi wording of the terms phrase must carry the link.
        tapLink("cbTerms", "अटी व शर्तींशी");
        assertEquals(WebViewActivity.class, driver.current().getClass());
    }
}
