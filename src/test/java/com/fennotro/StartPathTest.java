package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennotro.data.AppUtils;
import com.fennotro.profile.ChangePIN;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.start.AppDriver;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.Txn;

/** The start path against the stand-in backend: first open, saved login, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private AppDriver driver;

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.startForApp();
    }

    @Before
    public void host() throws Exception {
        StubServer.startForApp().reset();
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    private void logIn(String password) {
        driver.type("txtLoginID", Backend.DEMO_MOBILE);
        driver.type("txtPassword", password);
        driver.click("cbTerms");
        driver.click("btnLogin");
        driver.settle(5);
    }

    @Test
    public void firstOpenGoesThroughTheIntroAndLoginToTheHomeScreen() {
        driver.launch();
        driver.settle(2);
        assertEquals(StartActivity.class, driver.current().getClass());
        driver.click("btnNext");
        driver.click("btnNext");
        driver.click("btnNext");
        assertEquals(LoginActivity.class, driver.current().getClass());
        logIn(Backend.DEMO_PASSWORD);
        assertEquals(HomeActivity.class, driver.current().getClass());
        driver.settle(3);
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("5000"));
    }

    @Test
    public void savedLoginAsksForThePinAndOpensTheHomeScreen() {
        AppUtils.saveLoginCredentials(AppDriver.app(), Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.launch();
        driver.settle(5);
        assertEquals(EnterPIN.class, driver.current().getClass());
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(5);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() {
        AppDriver.app().getSharedPreferences("app_open_pref", 0).edit().putBoolean("is_first_app_open", false).commit();
        driver.launch();
        driver.settle(2);
        assertEquals(LoginActivity.class, driver.current().getClass());
        logIn("wrong-password");
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void backFromAScreenReturnsHomeWithoutThePin() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        String token = StubServer.startForApp().backend.byMobile(Backend.DEMO_MOBILE).token;
        driver.menu("Change PIN");
        assertEquals(ChangePIN.class, driver.current().getClass());
        driver.back();
        driver.settle(2);
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals(token, StubServer.startForApp().backend.byMobile(Backend.DEMO_MOBILE).token);
    }

    @Test
    public void rateAppOpensTheStoreOutsideTheApp() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.menu("Rate app");
        assertEquals("market", driver.outside().get(0).getData().getScheme());
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void theReadmePathRechargesGoesBackHomeAndLogsOut() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.clickText("Prepaid");
        driver.type("txtMobileNumber", "9123456789");
        driver.settle(2);
        driver.click("txtOperator");
        driver.settle(1);
        driver.clickText("Jio");
        driver.click("txtCircle");
        driver.settle(1);
        driver.clickText("Delhi");
        driver.type("txtAmount", "199");
        driver.click("btnProceed");
        driver.click("btnConfirm");
        driver.settle(2);
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(3);
        assertEquals(MobileActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Recharge request submitted"));
        Txn recharge = StubServer.startForApp().backend.transactions.get(0);
        assertEquals("9123456789", recharge.number);
        assertEquals(Txn.SUCCESS, recharge.status);
        // its Ok goes back home
        driver.clickText("Ok");
        driver.settle(2);
        assertEquals(HomeActivity.class, driver.current().getClass());
        driver.menu("Logout");
        driver.clickText("Logout");
        assertEquals(null, driver.current());
        driver.launch();
        driver.settle(2);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }
}
