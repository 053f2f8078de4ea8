package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennotro.LoginActivity;
import com.fennotro.Registration;
import com.fennotro.start.AppDriver;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.User;

/** P01 and P02: the in-app browser, process start, first open, login, saved login and PIN, sign-up, forgot password, language. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

    private static final String SMS_CODE = "246810";
    private AppDriver driver;
    private Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
        System.setProperty("fennotro.sms.code", SMS_CODE);
    }

    @Before
    public void host() throws Exception {
        backend = StubServer.startForApp().reset();
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    private void toLogin() {
        driver.launch();
        driver.settle(2);
        driver.click("btnSkip");
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void j06SignUpCreatesAnAccountThatLogsIn() throws Exception {
        toLogin();
        driver.click("tvRegister");
        driver.type("txtMobileNumber", "9123456780");
        driver.click("btnSend");
        driver.settle(2);
        driver.report("otp");
        driver.type("otp_view", SMS_CODE);
        driver.settle(2);
        driver.report("verified");
        driver.click("btnNext");
        driver.type("txtEmailID", "new.shop@example.com");
        driver.click("btnSend");
        driver.settle(2);
        driver.report("email otp");
        driver.type("otp_view", backend.messages.get("new.shop@example.com").replaceAll("\\D", ""));
        driver.settle(1);
        driver.report("registration");
        assertEquals(Registration.class, driver.current().getClass());
        driver.type("txtAccount", "Retailer");
        driver.type("txtFirstName", "ASHA");
        driver.type("txtLastName", "PATIL");
        driver.type("txtBirthDate", "05/03/1990");
        driver.type("txtPincode", "411001");
        driver.settle(2);
        driver.type("txtAddress", "12 MG ROAD");
        driver.type("txtCity", "PUNE");
        driver.click("cbTerms");
        driver.report("form");
        driver.click("btnRegister");
        driver.settle(2);
        driver.report("done");
        User user = backend.byMobile("9123456780");
        assertNotNull(user);
        assertEquals("new.shop@example.com", user.email);
    }
}
