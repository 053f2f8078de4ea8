/*
 * Drives the app under Robolectric through the profile, KYC, member, package, transfer, UTI,
 * dispute, bank, customer-care and rewards screens against the stub server's Backend, and checks
 * what the backend recorded. Every test starts from a reset backend, a fixed SMS code and
 * location, and a new AppDriver, all set in fresh. Most tests log in from the start screen, open a
 * tab, menu entry or activity by intent, type into views by id and click. They then wait with
 * settleUntil for the backend's records to change, because the app's requests finish after the
 * clicks return. Assertions read the Backend's users, transactions and service lists directly, not
 * only the screen.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.navigation.Navigation;

import com.fennotro.bvmpe.R;

import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.profile.ReferAndEarn1;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.MemberRegistrationNew;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.start.AppDriver;
import com.fennotro.start.HostCamera;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Backend;
import stubserver.Operator;
import stubserver.StubServer;
import stubserver.Txn;
import stubserver.User;

/** The profile, KYC, members and the other services, each from the launcher (J59-J75), then their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileMembersJobsTest {

    /**
     * Mobile number of a second retailer that the reset backend holds. The transfer, UTI and
     * dispute tests find it with byMobile, and its balance starts at 1000.00, which the
     * short-wallet test asserts stays unchanged.
     */
    private static final String SECOND_RETAILER = "9876500002";

    /**
     * Recreated for every test in fresh, given a directory named test-screens under the system
     * temp directory.
     */
    private AppDriver driver;
    /**
     * The reset Backend from fresh. Tests change its users (profile fields, balance, operators)
     * before logging in, so the app loads the changed data, and read it afterwards to see what the
     * app sent.
     */
    private Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server once for the class; fresh calls startForApp again for every test
        // and resets what it returns.
        StubServer.startForApp();
    }

    @Before
    public void fresh() throws Exception {
        // The reset gives every test the seeded accounts from scratch. The money checks depend on
        // it: demo at 5000.00, the distributor at 20000.00 (19500.00 after a 500 credit), the
        // second retailer at 1000.00.
        backend = StubServer.startForApp().reset();
        // The OTP screens below are answered by typing 123456, so this code and the typed values
        // must stay equal.
        System.setProperty("fennotro.sms.code", "123456");
        // A fixed latitude and longitude for any screen that reads the device location.
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    /**
     * Looked up by mobile on each call, so the lambdas given to settleUntil read the backend's
     * current record for the account.
     */
    private User demo() {
        return backend.byMobile(Backend.DEMO_MOBILE);
    }

    private User distributor() {
        return backend.byMobile(Backend.DISTRIBUTOR_MOBILE);
    }

    /** Logs in and opens the bottom bar's tab. */
    private void tab(String mobile, String password, String tab) {
        // Logs in through the start screen, then clicks the bottom bar label; the two settle
        // rounds let the tab's fragment load its data.
        driver.loginFromStart(mobile, password);
        driver.clickText(tab);
        driver.settle(2);
    }

    /** A form's Address tab, filled as a person does: the address, then a Pune pincode (in the form's field of that id) and its places. */
    static void typeAddress(AppDriver driver, String pincodeId, String address) {
        driver.clickText("Address");
        driver.type("txtAddress", address);
        // The pincode field's id differs by form (txtPinCode on the profile form, txtPincode on
        // member registration), which is why the caller passes it.
        driver.type(pincodeId, "411001");
        driver.type("txtCity", "PUNE");
        driver.type("txtTaluka", "HAVELI");
        driver.type("txtDistrict", "PUNE");
        driver.type("txtState", "MAHARASHTRA");
    }

    private void open(String text) {
        // Used for anything a click opens: a screen, a dialog button or a list row, followed by
        // two settle rounds.
        driver.clickText(text);
        driver.settle(2);
    }

    /**
     * Matches any shown text that contains the value as a substring, unlike containsAll on
     * driver.texts(), which needs whole, equal strings; shows("3") is true for any text holding a
     * 3.
     */
    private boolean shows(String text) {
        for (String shown : driver.texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A recharge the account made earlier, in the ledger. */
    private Txn recharge(User user, String amount, String commission) {
        // Builds a prepaid mobile recharge with service type "1" for the user and records it
        // through backend.pay, which returns the stored Txn. The dispute tests use its id and
        // number, and the rewards test adds up its commission.
        Txn txn = backend.newTxn(user);
        txn.service = "Prepaid-Mobile";
        txn.serviceType = "1";
        txn.number = "9812345678";
        txn.amount = new BigDecimal(amount);
        txn.commission = new BigDecimal(commission);
        return backend.pay(txn);
    }

    /**
     * Returns the first operator of the service type, first adding one with id "T" plus the type
     * when the backend has none; for type "4" that is id "T4". Callers change its extra map before
     * logging in, so the app loads the new values.
     */
    private Operator operator(String serviceType) {
        if (backend.operators(serviceType).isEmpty()) {
            Operator operator = new Operator("T" + serviceType, serviceType, "Test operator " + serviceType);
            backend.operators.add(operator);
        }
        return backend.operators(serviceType).get(0);
    }

    @Test
    public void j59ProfileTabShowsTheAccount() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        // The tab shows the account's name, display id and mobile, each as a whole text.
        assertTrue(driver.texts().containsAll(java.util.List.of("Demo Retailer", "RT1001", Backend.DEMO_MOBILE)));
        // ProfileFragmentNew: a destination of the graph that nothing navigates to, opened as the host would
        Navigation.findNavController(driver.current(), R.id.nav_host_fragment).navigate(R.id.navigation_profile_new);
        driver.settle(2);
        assertTrue(shows("retailer@example.com"));
        // the Profile tab's Logout ends the session at the stand-in too (its token is refused from now on)
        driver.clickText("Profile");
        driver.settle(1);
        // logout_layout opens a confirmation; its Logout button is clicked next.
        driver.click("logout_layout");
        open("Logout");
        // the app closes without waiting for the stand-in's answer: the test waits for the logout to reach it
        driver.settleUntil(() -> demo().token == null);
        // A null token means the backend ended the session; the next line checks that no activity
        // is left running.
        assertNull(demo().token);
        assertNull("the app closed", driver.current());
    }

    @Test
    public void j60ProfileFormSaves() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        driver.click("fabEdit");
        driver.settle(2);
        // The birth date is typed as day/month/year; member registration shows it saved as
        // year-month-day.
        driver.type("txtBirthDate", "05/03/1990");
        // the address and the KYC are on the form's other tabs, the KYC step by step
        typeAddress(driver, "txtPinCode", "1 MAIN ROAD");
        open("KYC");
        driver.type("txtAadharNumber", "123412341234");
        driver.click("btnNext");
        // the Aadhaar's two sides: the camera's picture, cropped
        for (String side : new String[] {"aadhaar_layout", "aadhaar_layout_back"}) {
            driver.click(side);
            // Take photo picks the camera; photoButton takes the frame HostCamera supplies and
            // Crop accepts the cropped picture.
            open("Take photo");
            driver.click("photoButton");
            driver.settle(2);
            open("Crop");
        }
        driver.click("btnNext");
        driver.type("txtPANNumber", "ABCDE1234F");
        driver.click("btnUpdate");
        driver.settle(2);
        // Waits until the saved profile holds the typed address; the PAN and the uploaded file are
        // checked after.
        driver.settleUntil(() -> "1 MAIN ROAD".equals(demo().profile.optString("address")));
        assertEquals("1 MAIN ROAD", demo().profile.optString("address"));
        assertEquals("ABCDE1234F", demo().profile.optString("pan_number"));
        // The backend keeps uploads in its files map, under the key that the profile's
        // aadhaar_file field holds.
        byte[] photo = backend.files.get(demo().profile.optString("aadhaar_file"));
        // the camera's frame: its dark blue card in the middle of white
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // Samples the centre pixel and one near the top-left corner of the uploaded picture.
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2), corner = sent.getPixel(2, 2);
        // At the centre blue must exceed red by more than 50 (the card) and at the corner red must
        // exceed 200 (the white), so a blank or wrong picture fails; each failure message shows
        // the pixel in hex.
        assertTrue(Integer.toHexString(middle), android.graphics.Color.blue(middle) - android.graphics.Color.red(middle) > 50);
        assertTrue(Integer.toHexString(corner), android.graphics.Color.red(corner) > 200);
    }

    @Test
    public void j60UpdateProfileGoesThroughItsStepsToSaved() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // The same profile form, reached from the menu, this time stepping through its KYC steps
        // with eKYC.
        driver.menu("Update profile");
        driver.settle(2);
        driver.type("txtBirthDate", "05/03/1990");
        open("Address");
        driver.type("txtAddress", "1 MAIN ROAD");
        // The Mumbai pincode starts the look-up that the assertion below waits for; the city is
        // still typed by hand after it.
        driver.type("txtPinCode", "400001");
        driver.settle(2);
        // the pincode look-up fills the district and state
        assertTrue(driver.texts().containsAll(java.util.List.of("MUMBAI", "MAHARASHTRA")));
        driver.type("txtCity", "MUMBAI");
        open("KYC");
        driver.type("txtAadharNumber", "123412341234");
        driver.click("btnNext");
        // step 2: the PAN, then eKYC by the Aadhaar OTP
        assertTrue(driver.view("txtPANNumber").isShown());
        driver.type("txtPANNumber", "ABCDE1234F");
        driver.click("btnNext");
        // btnVerify sends the Aadhaar OTP; the same button then submits the code typed in
        // otp_view.
        driver.click("btnVerify");
        driver.settle(2);
        driver.type("otp_view", "123456");
        driver.click("btnVerify");
        driver.settle(2);
        assertTrue(shows("eKYC verified"));
        // steps 3 to 5: the Aadhaar's two sides, the PAN card and the photo, each the camera's picture, cropped
        for (String upload : new String[] {"aadhaar_layout", "aadhaar_layout_back", "pan_layout", "photo_layout"}) {
            assertTrue(upload, driver.view(upload).isShown());
            driver.click(upload);
            // The photo upload goes straight to the camera, without the Take photo choice the
            // others show.
            if (!upload.equals("photo_layout")) open("Take photo");
            driver.click("photoButton");
            driver.settle(2);
            open("Crop");
            if (!upload.equals("aadhaar_layout")) driver.click("btnNext");
        }
        driver.settle(2);
        // The toast confirms the last btnNext saved the form; the district comes from the look-up,
        // the photo from the last upload.
        assertEquals("Profile updated successfully", AppDriver.lastToast());
        assertEquals("MUMBAI", demo().profile.optString("district"));
        assertEquals("ABCDE1234F", demo().profile.optString("pan_number"));
        assertTrue(backend.files.containsKey(demo().profile.optString("photo_file")));
    }

    @Test
    public void j61AadhaarEkycByOtp() throws Exception {
        // the profile holds the Aadhaar and PAN, as eKYC asks first
        demo().profile.put("aadhaar_number", "123412341234").put("pan_number", "ABCDE1234F");
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.menu("eKYC");
        driver.settle(2);
        driver.type("txtAadharNumber", "123412341234");
        driver.type("txtPANNumber", "ABCDE1234F");
        driver.type("txtEmailID", "retailer@example.com");
        driver.type("txtMobileNumber", Backend.DEMO_MOBILE);
        // btnVerify requests the OTP and btnVerifyOTP submits it.
        driver.click("btnVerify");
        driver.settle(2);
        driver.type("otp_view", "123456");
        driver.click("btnVerifyOTP");
        driver.settle(2);
        // ekyc_status "2" is the value after which the reopened eKYC screen shows the verified
        // text.
        driver.settleUntil(() -> "2".equals(demo().profile.optString("ekyc_status")));
        assertEquals("2", demo().profile.optString("ekyc_status"));
        // Reopening the screen reads the saved status, so the check is on what the backend now
        // returns.
        driver.menu("eKYC");
        driver.settle(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("eKYC verified"));
    }

    @Test
    public void j64ReferAndEarnShares() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        open("Refer and earn");
        // screenName is a full class name; the regex strips everything up to the last dot, leaving
        // the simple name.
        assertEquals("ReferAndEarn", driver.screenName().replaceAll(".*\\.", ""));
        assertTrue(shows("REFRT1001"));
        driver.click("invite_layout");
        driver.settle(3);
        // driver.outside() collects the intents that leave the app, so a non-empty list means the
        // invite handed off a share.
        assertFalse(driver.outside().isEmpty());
        // ReferAndEarn1, by its intent (no screen starts it): the levels' cashback, then the code once agreed to
        driver.start(new Intent(AppDriver.app(), ReferAndEarn1.class));
        driver.settle(2);
        assertTrue(driver.texts().toString(), shows("10%") && shows("0.5%"));
        // btnYes accepts the terms, after which the referral code shows and can be shared.
        driver.click("btnYes");
        driver.settle(2);
        assertTrue(shows("REFRT1001"));
        driver.click("invite_layout");
        driver.settle(3);
        // One outgoing intent from each screen's invite makes two in total.
        assertEquals(2, driver.outside().size());
    }

    @Test
    public void j62ChangePin() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        open("Change PIN");
        driver.type("txtExistingPIN", Backend.DEMO_PIN);
        driver.type("txtNewPIN", "4321");
        driver.click("btnChangePIN");
        driver.settle(2);
        // The backend's pin changes only once the request completes, hence the wait before the
        // equality check.
        driver.settleUntil(() -> "4321".equals(demo().pin));
        assertEquals("4321", demo().pin);
    }

    @Test
    public void j63ChangePasswordLogsOutAndTheNewOneLogsIn() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        open("Change password");
        driver.type("txtExistingPassword", Backend.DEMO_PASSWORD);
        driver.type("txtNewPassword", "newpass12");
        driver.type("txtConfirmPassword", "newpass12");
        driver.click("btnChangePassword");
        driver.settle(2);
        // The app logs out after the change; the new password is then used from the start screen
        // and reaches HomeActivity.
        driver.settleUntil(() -> "newpass12".equals(demo().password));
        assertEquals("newpass12", demo().password);
        driver.loginFromStart(Backend.DEMO_MOBILE, "newpass12");
        assertEquals("HomeActivity", driver.screenName().replaceAll(".*\\.", ""));
    }

    @Test
    public void j65CertificateShowsTheTemplateWithTheAccount() throws Exception {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Profile");
        open("Certificate");
        assertEquals("ViewCertificate", driver.screenName().replaceAll(".*\\.", ""));
        // The certificate picture is visible and has a drawable, i.e. the template with the
        // account was drawn.
        assertEquals(android.view.View.VISIBLE, driver.view("ivDownload").getVisibility());
        assertNotNull(((android.widget.ImageView) driver.view("ivDownload")).getDrawable());
        // the download saves the certificate as a JPEG picture and opens it in a viewer
        driver.click("ivDownload");
        driver.settle(1);
        // The last outgoing intent is the viewer the download opened.
        Intent viewer = driver.outside().get(driver.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpeg", viewer.getType());
        // Reads the content URI the viewer was given; a null decode would mean no readable picture
        // was saved.
        try (java.io.InputStream saved = AppDriver.app().getContentResolver().openInputStream(viewer.getData())) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(saved));
        }
    }

    @Test
    public void j66MemberOnboardingRegistersUnderTheDistributor() {
        // Member features are under the distributor's Settings tab; a retailer's lacks them.
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Member registration");
        driver.type("txtMobileNumber", "9876512345");
        driver.click("cbTerms");
        driver.click("btnSend");
        driver.settle(2);
        // The mobile number is verified with the SMS code set in fresh.
        driver.type("otp_view", "123456");
        driver.settle(2);
        driver.type("txtEmailID", "new.member@example.com");
        // btnSend now sends a code to the email; the backend keeps that message in its messages
        // map under the address.
        driver.click("btnSend");
        driver.settle(2);
        // the code the email brought
        driver.type("otp_view", backend.messages.get("new.member@example.com").replaceAll("\\D", ""));
        driver.settle(2);
        // Both codes accepted lead to the registration form itself.
        assertEquals("MemberRegistration", driver.screenName().replaceAll(".*\\.", ""));
        driver.click("txtAccountType");
        open("Retailer");
        driver.click("txtSelectPackage");
        open("Retailer Standard");
        driver.type("txtFirstName", "NEW");
        driver.type("txtLastName", "MEMBER");
        driver.type("txtBirthDate", "05/03/1990");
        // the address fields are on the form's second tab
        typeAddress(driver, "txtPincode", "1 MAIN ROAD");
        driver.click("btnRegister");
        driver.settle(2);
        User member = backend.byMobile("9876512345");
        assertNotNull(member);
        // The new member's parent is the distributor who registered it, and its display id has the
        // retailer prefix RT.
        assertEquals(distributor(), member.parent);
        assertTrue(member.displayId.startsWith("RT"));
        // The day/month/year typed on the form is sent as year-month-day.
        assertEquals("1990-03-05", member.profile.optString("date_of_birth"));
        // The SMS the backend sent to the new mobile carries the password it generated for the
        // member.
        assertTrue(backend.messages.get("9876512345").contains(member.password));
    }

    @Test
    public void j66NewRegistrationFormRegistersToo() {
        driver.loginFromStart(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD);
        // The extras carry an already-verified mobile and email, so the form opens without the two
        // OTP steps.
        driver.start(new Intent(AppDriver.app(), MemberRegistrationNew.class).putExtra("MobileNumber", "9876512399")
                .putExtra("EmailID", "newer.member@example.com"));
        driver.click("txtAccountType");
        open("Retailer");
        driver.click("txtSelectPackage");
        open("Retailer Standard");
        driver.type("txtFirstName", "NEWER");
        driver.type("txtLastName", "MEMBER");
        // This form has the address fields on the same page, with no Address tab.
        driver.type("txtAddress", "3 HILL ROAD");
        driver.type("txtPincode", "411001");
        driver.type("txtDistrict", "PUNE");
        driver.type("txtState", "MAHARASHTRA");
        driver.click("btnRegister");
        driver.settle(2);
        // Registration is asynchronous; the new user exists in the backend only once the request
        // completes.
        driver.settleUntil(() -> backend.byMobile("9876512399") != null);
        User member = backend.byMobile("9876512399");
        assertEquals(distributor(), member.parent);
        // Retailer Standard, the package picked, is the first in the backend's package list.
        assertEquals(backend.services.packages.get(0).optString("package_id"), member.packageId);
    }

    @Test
    public void j67EditMemberSavesTheMember() throws Exception {
        User member = demo();
        // The profile is filled in full beforehand, so the business name is the only change typed
        // on the form.
        member.profile.put("date_of_birth", "1985-01-02").put("address", "2 STATION ROAD").put("pincode", "411002")
                .put("village", "PUNE").put("taluka", "HAVELI").put("district", "PUNE").put("state", "MAHARASHTRA");
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Edit member");
        // The distributor's member list shows the demo account by name; its row opens EditMember.
        open("Demo Retailer");
        assertEquals(EditMember.class, driver.current().getClass());
        driver.type("txtBusinessName", "DEMO MART");
        driver.click("btnUpdate");
        driver.settle(2);
        driver.settleUntil(() -> "DEMO MART".equals(member.profile.optString("business_name")));
        assertEquals("DEMO MART", member.profile.optString("business_name"));
    }

    @Test
    public void j68MemberCreditAndDebitMoveMoneyBetweenTheWallets() {
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Add debit fund");
        open("RT1001");
        driver.click("txtSelectFunding");
        driver.clickText("Add funding");
        driver.type("txtAmount", "500");
        driver.click("btnSubmit");
        driver.settle(2);
        // The 500 credit moves the demo wallet from 5000.00 to 5500.00 and the distributor's from
        // 20000.00 to 19500.00.
        driver.settleUntil(() -> new BigDecimal("5500.00").equals(demo().balance));
        assertEquals(new BigDecimal("5500.00"), demo().balance);
        assertEquals(new BigDecimal("19500.00"), distributor().balance);
        assertEquals("Fund transfer successful", AppDriver.lastToast());
        open("RT1001");
        driver.click("txtSelectFunding");
        // Deducting 200 gives 5500.00 - 200 = 5300.00 for the demo wallet and 19500.00 + 200 =
        // 19700.00 for the distributor.
        driver.clickText("Deduct funding");
        driver.type("txtAmount", "200");
        driver.click("btnSubmit");
        driver.settle(2);
        driver.settleUntil(() -> new BigDecimal("5300.00").equals(demo().balance));
        assertEquals(new BigDecimal("5300.00"), demo().balance);
        assertEquals(new BigDecimal("19700.00"), distributor().balance);
    }

    @Test
    public void memberCommissionAddedWhenAddFundingIsPickedAfterTheAmount() throws Exception {
        // The member gets commission type "2" at 2.5, and the amount is typed before the funding
        // choice is made.
        demo().profile.put("commission_type", "2").put("commission", "2.5");
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Add debit fund");
        open("RT1001");
        driver.type("txtAmount", "500");
        driver.click("txtSelectFunding");
        driver.clickText("Add funding");
        driver.click("btnSubmit");
        driver.settle(2);
        // 5000.00 + 500 + 12.50 = 5512.50, where 12.50 is 2.5% of 500: the commission is added on
        // top of the credit.
        driver.settleUntil(() -> new BigDecimal("5512.50").equals(demo().balance));
        assertEquals(new BigDecimal("5512.50"), demo().balance);
    }

    /** The services that the home's catalogue leaves out, as the screens that pay them name them. */
    private static final java.util.List<String> SERVICE_NAMES = java.util.List.of("Utilities Payments", "Gift Vouchers", "Metro", "VIP Number");

    @Test
    public void j69PackageCreatedAndItsCommissionEdited() throws Exception {
        // The service type "1" operator is given a commission of 3, which the package's edit row
        // shows.
        Operator operator = operator("1");
        operator.extra.put("commission", "3");
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Create package");
        driver.click("fabAddPackage");
        driver.settle(1);
        driver.type("txtPackageName", "Gold");
        driver.type("txtCustomerType", "Retailer");
        driver.clickText("Add");
        driver.settle(1);
        // Yes confirms the new package, which the backend appends at the end of its package list.
        open("Yes");
        JSONObject gold = backend.services.packages.get(backend.services.packages.size() - 1);
        // The name typed as Gold is stored upper-cased.
        assertEquals("GOLD", gold.getString("package_name"));
        assertTrue(shows("GOLD"));
        // The first Edit found belongs to the first package's row, which is why the check at the
        // end reads packages.get(0), not the new package.
        driver.clickText("Edit");
        driver.settle(2);
        // every service's row by the name that its screen pays it under, none by the bare id
        android.widget.ListView rows = (android.widget.ListView) driver.view("lvServices");
        java.util.List<String> names = new java.util.ArrayList<>();
        // Builds every row's view from the adapter, covering rows that are not laid out on screen
        // as well.
        for (int i = 0; i < rows.getCount(); i++) {
            names.addAll(driver.texts(rows.getAdapter().getView(i, null, rows)));
        }
        assertTrue(names.toString(), names.containsAll(SERVICE_NAMES));
        open("Prepaid-Mobile");
        // the first row's labels stand each just before its value
        HomeSettingsJobsTest.assertLabelsBefore(driver, "tvCommission", "tvGivenCommission");
        open("Edit");
        // The given commission is typed in a dialog, kept with btnOk, then saved for the package
        // by btnUpdate and Yes.
        driver.type("txtGivenCommission", "2.5");
        driver.click("btnOk");
        driver.settle(1);
        driver.back();
        driver.settle(1);
        driver.click("btnUpdate");
        driver.settle(1);
        open("Yes");
        // the first row's Edit: the package the retailers are on
        JSONObject standard = backend.services.packages.get(0);
        // The package's details map the operator id to its settings; commission_surcharge holds
        // the typed 2.5.
        assertEquals("2.5", standard.getJSONObject("details").getJSONObject(operator.id).getString("commission_surcharge"));
    }

    @Test
    public void j69MyCommissionListsTheRates() throws Exception {
        Operator operator = operator("1");
        operator.extra.put("commission", "3");
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("My commission");
        // The chip group's texts must include every service in SERVICE_NAMES; the whole screen's
        // texts are the failure message.
        assertTrue(driver.texts().toString(), driver.texts(driver.view("chip_group")).containsAll(SERVICE_NAMES));
        open("Prepaid-Mobile");
        assertTrue(driver.texts().toString(), shows(operator.name));
        // shows matches substrings, so this holds for any text containing the operator's
        // commission of 3.
        assertTrue(shows("3"));
    }

    @Test
    public void j70RetailerToRetailerTransferByMobileAndByQr() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // RTToRTTransfer is started by intent after login; a mobile number leads to
        // RTToRTTransferPayment.
        driver.start(new Intent(AppDriver.app(), RTToRTTransfer.class));
        driver.type("txtMobileNumber", SECOND_RETAILER);
        driver.click("btnProceed");
        driver.settle(2);
        assertEquals("RTToRTTransferPayment", driver.screenName().replaceAll(".*\\.", ""));
        driver.type("txtAmount", "250");
        driver.type("txtRemark", "stock");
        driver.clickText("Transfer");
        driver.settle(2);
        User second = backend.byMobile(SECOND_RETAILER);
        // 250 moves the demo wallet from 5000.00 to 4750.00 and the second retailer's from 1000.00
        // to 1250.00.
        driver.settleUntil(() -> new BigDecimal("1250.00").equals(second.balance));
        assertEquals(new BigDecimal("4750.00"), demo().balance);
        assertEquals(new BigDecimal("1250.00"), second.balance);
        // the other retailer's QR, as its RetailerQRView shows it, before the camera
        HostCamera.setQr(new JSONObject().put("retailer_id", second.id).put("retailer_name", "Second Retailer")
                .put("display_id", second.displayId).put("business_name", "SECOND STORES").put("profile_image", "")
                .put("mobile_number", SECOND_RETAILER).toString());
        driver.start(new Intent(AppDriver.app(), RTToRTTransfer.class));
        // The scanned payload identifies the payee, so the scan leads straight to the payment
        // screen with no number typed.
        driver.click("ivScanQR");
        driver.settle(2);
        assertEquals("RTToRTTransferPayment", driver.screenName().replaceAll(".*\\.", ""));
        driver.type("txtAmount", "50");
        driver.type("txtRemark", "qr");
        driver.clickText("Transfer");
        driver.settle(2);
        // The second transfer of 50 adds to the first: 1250.00 + 50 = 1300.00.
        driver.settleUntil(() -> new BigDecimal("1300.00").equals(second.balance));
        assertEquals(new BigDecimal("1300.00"), second.balance);
    }

    @Test
    public void j71UtiRegistrationThenCouponsFromTheWallet() throws Exception {
        // The profile fields the UTI registration reads, including the business name, are set
        // before login.
        demo().profile.put("address", "1 MAIN ROAD").put("pincode", "411001").put("aadhaar_number", "123412341234")
                .put("pan_number", "ABCDE1234F").put("business_name", "DEMO MART");
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // Both extras are set so the screen offers registration and coupons.
        driver.start(new Intent(AppDriver.app(), UTIServices.class).putExtra("uti_registration", true).putExtra("uti_coupon", true));
        driver.settle(2);
        driver.click("btnRegisterUTI");
        driver.settle(2);
        driver.click("btnRegister");
        driver.settle(2);
        // Status "1" on the demo's UTI record is what the registration leaves.
        driver.settleUntil(() -> "1".equals(backend.services.uti.get(demo().id).optString("status")));
        assertEquals("1", backend.services.uti.get(demo().id).getString("status"));
        // the second retailer's registration is done from the start: it buys coupons
        while (!driver.screenName().endsWith("HomeActivity")) {
            driver.back();
            driver.settle(1);
        }
        driver.menu("Logout");
        open("Logout");
        User second = backend.byMobile(SECOND_RETAILER);
        // The second retailer's password in the reset backend; its UTI registration is already
        // there, so it goes straight to coupons.
        driver.loginFromStart(SECOND_RETAILER, "password3");
        driver.start(new Intent(AppDriver.app(), UTIServices.class).putExtra("uti_registration", true).putExtra("uti_coupon", true));
        driver.settle(2);
        driver.click("fabApplyCoupon");
        driver.settle(2);
        driver.click("txtCouponQuantity");
        open("2");
        driver.click("btnPurchase");
        driver.settle(2);
        // Two coupons take the second wallet from 1000.00 to 786.00, a drop of 214.00.
        driver.settleUntil(() -> new BigDecimal("786.00").equals(second.balance));
        assertEquals(new BigDecimal("786.00"), second.balance);
        // One coupon record holds the purchase, and the screen shows the PSA id formed from the
        // account's id.
        assertEquals(1, backend.services.coupons.size());
        assertTrue(shows("PSA" + second.id));
    }

    @Test
    public void utiRegisterOfferedOnceTheProfileIsCompleted() throws Exception {
        // Every profile field but the business name is set, so the screen asks for the profile
        // first.
        demo().profile.put("date_of_birth", "1985-01-02").put("address", "1 MAIN ROAD").put("pincode", "411001")
                .put("village", "PUNE").put("taluka", "HAVELI").put("district", "PUNE").put("state", "MAHARASHTRA")
                .put("aadhaar_number", "123412341234").put("pan_number", "ABCDE1234F");
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), UTIServices.class).putExtra("uti_registration", true).putExtra("uti_coupon", true));
        driver.settle(2);
        driver.click("btnRegisterUTI");
        driver.settle(2);
        // no business name yet: the profile form first, then back to register
        driver.click("btnUpdateProfile");
        driver.settle(2);
        driver.type("txtBusinessName", "DEMO MART");
        driver.click("btnUpdate");
        driver.settle(2);
        driver.click("btnRegister");
        driver.settle(2);
        // The UTI record appears under the demo id only after the register request completes.
        driver.settleUntil(() -> backend.services.uti.containsKey(demo().id));
        assertTrue(driver.texts().toString(), backend.services.uti.containsKey(demo().id));
    }

    @Test
    public void j72DisputeRaisedOnATransaction() throws Exception {
        Txn txn = recharge(demo(), "100", "0");
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("Dispute settlement");
        driver.click("fabDispute");
        driver.settle(1);
        // The recorded recharge's id is the one typed.
        driver.type("txtTransactionID", txn.id);
        // the id is checked as the comment field gets the focus
        driver.type("txtComment", "Recharge not received");
        driver.settle(2);
        driver.click("btnSubmit");
        driver.settle(2);
        // Exactly one dispute recorded, and the list shows the recharge's number.
        driver.settleUntil(() -> 1 == backend.services.disputes.size());
        assertEquals(1, backend.services.disputes.size());
        assertTrue(shows(txn.number));
    }

    @Test
    public void j73BankDetailsAndAddBank() throws Exception {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("Bank details");
        // The bank details screen lists the account's seeded bank by its IFSC.
        assertTrue(shows("SBIN0000101"));
        driver.back();
        driver.settle(1);
        open("Add bank");
        driver.click("fabAdd");
        driver.settle(1);
        driver.type("txtAccountHolderName", "Demo Retailer");
        driver.type("txtBankName", "Canara Bank");
        driver.type("txtAccountType", "1");
        driver.type("txtAccountNumber", "1234567890");
        // The IFSC is typed in lower case; the backend keeps it upper-cased.
        driver.type("txtIFSC", "cnrb0001234");
        driver.type("txtBranch", "Camp");
        driver.type("txtMobileNumber", Backend.DEMO_MOBILE);
        driver.click("btnSave");
        driver.settle(2);
        driver.settleUntil(() -> "CNRB0001234".equals(backend.services.banks.get(0).optString("ifsc")));
        assertEquals("CNRB0001234", backend.services.banks.get(0).getString("ifsc"));
        assertTrue(shows("1234567890"));
    }

    @Test
    public void j74DthCustomerCareNumbers() throws Exception {
        // Service type "4" gets an operator with a customer care number, which the screen lists
        // with its name.
        Operator dth = operator("4");
        dth.extra.put("care_number", "18002000100");
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("Customer care");
        assertTrue(shows(dth.name));
        assertTrue(shows("18002000100"));
        // each row on the screen shows its operator's icon, the stand-in's picture
        android.widget.ListView rows = (android.widget.ListView) driver.view("listView");
        // Only the rows laid out on screen are checked, unlike the adapter walk over every package
        // row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // An effectively final copy of the index, for use in the lambda.
            int at = i;
            // Row i's icon must be the picture of the type "4" operator at the same index, so the
            // list must keep the backend's order.
            HomeSettingsJobsTest.assertShows(driver, backend, () -> rows.getChildAt(at).findViewById(R.id.ivOperator),
                    backend.operators("4").get(at).icon());
        }
    }

    @Test
    public void j75RewardsAddUpTheCashback() {
        recharge(demo(), "100", "2.50");
        recharge(demo(), "200", "1.25");
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("Rewards");
        // The total is the sum of the two commissions: 2.50 + 1.25 = 3.75, shown exactly so.
        assertEquals("3.75", ((android.widget.TextView) driver.view("tvTotalRewards")).getText().toString());
    }

    @Test
    public void memberFeaturesOnlyForDistributors() {
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        // A retailer's Settings lacks the distributor's member entries but still has My
        // commission.
        assertFalse(shows("Member registration"));
        assertFalse(shows("Add debit fund"));
        assertTrue(shows("My commission"));
    }

    @Test
    public void memberRefusalsTakenMobileAndDebitAboveTheBalance() {
        tab(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Settings");
        open("Member registration");
        driver.type("txtMobileNumber", SECOND_RETAILER);
        driver.click("cbTerms");
        driver.click("btnSend");
        driver.settle(2);
        // A mobile that already belongs to an account keeps the screen on MobileVerification with
        // the toast.
        assertEquals("MobileVerification", driver.screenName().replaceAll(".*\\.", ""));
        assertEquals("Mobile number already exists", AppDriver.lastToast());
        driver.back();
        driver.settle(1);
        open("Add debit fund");
        open("RT1001");
        driver.click("txtSelectFunding");
        driver.clickText("Deduct funding");
        // 6000 exceeds the demo wallet's 5000.00, so the deduction is refused and the balance
        // stays.
        driver.type("txtAmount", "6000");
        driver.click("btnSubmit");
        driver.settle(2);
        driver.settleUntil(() -> new BigDecimal("5000.00").equals(demo().balance));
        assertEquals(new BigDecimal("5000.00"), demo().balance);
    }

    @Test
    public void shortWalletRefusesTheRetailerTransfer() throws Exception {
        // 100.00 is below the 250 that is sent next.
        demo().balance = new BigDecimal("100.00");
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), RTToRTTransfer.class));
        driver.type("txtMobileNumber", SECOND_RETAILER);
        driver.click("btnProceed");
        driver.settle(2);
        driver.type("txtAmount", "250");
        driver.type("txtRemark", "stock");
        driver.clickText("Transfer");
        driver.settle(1);
        // Both balances should stay as they were: the second at the reset's 1000.00 and demo at
        // 100.00.
        driver.settleUntil(() -> new BigDecimal("1000.00").equals(backend.byMobile(SECOND_RETAILER).balance));
        assertEquals(new BigDecimal("1000.00"), backend.byMobile(SECOND_RETAILER).balance);
        assertEquals(new BigDecimal("100.00"), demo().balance);
    }

    @Test
    public void disputeRefusedForAnotherAccountsTransactionAndTwice() throws Exception {
        // A recharge on the second retailer's account, whose id the demo account then tries to
        // dispute.
        Txn other = recharge(backend.byMobile(SECOND_RETAILER), "100", "0");
        Txn mine = recharge(demo(), "100", "0");
        tab(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Settings");
        open("Dispute settlement");
        driver.click("fabDispute");
        driver.settle(1);
        driver.type("txtTransactionID", other.id);
        driver.type("txtComment", "first");
        driver.settle(2);
        // The id is checked when the comment gets the focus; another account's transaction leaves
        // btnSubmit hidden.
        assertEquals(android.view.View.GONE, driver.view("btnSubmit").getVisibility());
        // The demo's own recharge makes btnSubmit available, and the first dispute is submitted.
        driver.type("txtTransactionID", mine.id);
        driver.type("txtComment", "first");
        driver.settle(2);
        driver.click("btnSubmit");
        driver.settle(2);
        driver.click("fabDispute");
        driver.settle(1);
        driver.type("txtTransactionID", mine.id);
        driver.type("txtComment", "again");
        driver.settle(2);
        driver.click("btnSubmit");
        driver.settle(2);
        // A second dispute on the same transaction is refused with the toast and adds no record.
        assertEquals("Dispute already raised", AppDriver.lastToast());
        assertEquals(1, backend.services.disputes.size());
    }
}
