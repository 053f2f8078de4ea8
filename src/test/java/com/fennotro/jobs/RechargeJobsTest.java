/*
 * Drives the app through Robolectric from the login screen into the services catalogue, generic
 * bill payment, the cable form's pickers, mobile and DTH recharge, wrong-recharge reports, heavy
 * refresh and the promocode rules. Each test then checks both the screen's texts and the backend's
 * records. host() resets the backend and builds a new AppDriver before every test, so balances,
 * bills and transactions start from the same state each time. The helpers share the driver and
 * backend fields: login() (or openCableOperator) comes before any screen step, shown() reads what
 * is on screen, and last() and balance() read the demo account's newest transaction and wallet.
 * Steps that open a screen or fetch data are followed by driver.settle before the next click or
 * assertion.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennotro.bvmpe.R;
import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.start.AppDriver;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.Txn;

/** The services catalogue, the generic service payment, mobile and DTH recharge, from the start. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    /**
     * Replaced by host() before every test; every helper and test drives the UI through this one
     * instance.
     */
    private AppDriver driver;
    /**
     * The reset backend of the current test; assertions read its transactions, bills, operators
     * and users after the UI has acted.
     */
    private Backend backend;

    /**
     * Starts the server once for the class; host() calls startForApp again before each test and
     * takes its backend from reset().
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Before
    public void host() throws Exception {
        // The reset gives every test the same starting data; the worked sums below start from a
        // wallet of 5000.
        backend = StubServer.startForApp().reset();
        // Fixes the device location before the driver starts, so every test sees the same
        // coordinates.
        AppDriver.setLocation(19.0760, 72.8777);
        // Every test hands the driver the same folder, test-screens under java.io.tmpdir.
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    /**
     * Logs the demo account in from the start screen; settle(2) lets the home load before the
     * caller's first step.
     */
    private void login() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.settle(2);
    }

    /** From the start, the search's Cable TV service, then that operator's form. */
    private void openCableOperator(String operator) {
        login();
        driver.menu("Search");
        // Typing narrows the search list, so the Cable TV tile is on screen for the click that
        // follows.
        driver.type("txtSearch", "cable");
        driver.clickText("Cable TV");
        driver.settle(2);
        driver.clickText(operator);
        driver.settle(2);
    }

    /**
     * The list of visible texts as one string; tests pass it both as the assertion message and as
     * the text searched, so a failed check prints what the screen showed.
     */
    private String shown() {
        return driver.texts().toString();
    }

    private void enterPin() {
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(2);
    }

    /**
     * Index 0 is the newest record: in the over-balance test the second, failed recharge is get(0)
     * and the first is get(1). With no transactions, get(0) throws.
     */
    private Txn last() {
        List<Txn> txns = backend.transactions(backend.byMobile(Backend.DEMO_MOBILE));
        return txns.get(0);
    }

    /**
     * Reads the balance straight off the backend's user object, so it includes every payment made
     * through the app.
     */
    private BigDecimal balance() {
        return backend.byMobile(Backend.DEMO_MOBILE).balance;
    }

    /** J11: the search and the catalogue list the home's services and open the chosen one's operators. */
    @Test
    public void searchFindsAServiceAndOpensItsOperators() {
        login();
        driver.menu("Search");
        driver.type("txtSearch", "cable");
        // The "cable" filter keeps Cable TV and drops other services such as Electricity.
        assertTrue(shown(), shown().contains("Cable TV"));
        assertFalse(shown(), shown().contains("Electricity"));
        driver.clickText("Cable TV");
        driver.settle(2);
        // Choosing a service from the search opens the operator picker, identified here by its
        // class name.
        assertEquals("com.fennotro.services.SelectOperatorNew1", driver.screenName());
        assertTrue(shown(), shown().contains("Hathway Cable") && shown().contains("GTPL Cable"));
        // Opens the full catalogue directly with an Intent instead of through a menu.
        driver.start(new Intent(AppDriver.app(), com.fennotro.services.AllServices1.class));
        driver.settle(1);
        // its tiles show the stand-in's service pictures
        HomeSettingsJobsTest.assertShows(driver, backend, () -> HomeSettingsJobsTest.tile(driver, "DTH"), "service4.png");
        // The catalogue's DTH tile opens DTH's operators, just as the search's tile does for
        // cable.
        driver.clickText("DTH");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Tata Play") && shown().contains("Dish TV"));
    }

    /** J12: a credit card bill through the generic service: operator, parameters, bill fetch, confirm, PIN. */
    @Test
    public void creditCardBillIsFetchedAndPaid() {
        login();
        driver.menu("Search");
        driver.type("txtSearch", "credit");
        driver.clickText("Credit-Card");
        driver.settle(2);
        driver.clickText("HDFC Bank Credit Card");
        driver.settle(2);
        // The operator's parameter fields are found by their hint text, since the form builds them
        // from the operator's parameter list.
        driver.typeHint("Card Number", "4111111111111111");
        driver.typeHint("Customer Mobile", "9876500033");
        driver.clickText("View bill");
        driver.settle(2);
        // The fetched bill shows the customer name and the full amount of 2450.00 before anything
        // is paid.
        assertTrue(shown(), shown().contains("Kiran Desai") && shown().contains("2450.00"));
        // part of the bill, which the biller then holds less by as a bill payment leaves it
        driver.type("txtAmount", "1000");
        // Confirm leads to the PIN entry; the payment is recorded only after enterPin.
        driver.click("btnConfirm");
        enterPin();
        assertTrue(shown(), shown().toLowerCase().contains("request submitted"));
        Txn txn = last();
        assertEquals(Txn.SUCCESS, txn.status);
        assertEquals("Credit-Card", txn.service);
        assertEquals("4111111111111111", txn.number);
        assertEquals(new BigDecimal("1000"), txn.amount);
        assertEquals(new BigDecimal("4005.00"), balance()); // 5000 - 1000 + 0.5% commission
        // Bills are keyed by operator id and number joined with a colon. Paying 1000 of 2450.00
        // leaves 1450.00 on the bill.
        assertEquals("1450.00", backend.bills.get("1101:4111111111111111").optString("amount"));
    }

    /** J12's pickers: set-top box, then its package, fill the form that is paid. */
    @Test
    public void setTopBoxAndPackagePickersFillTheCableForm() {
        openCableOperator("Hathway Cable");
        // The Subscriber ID field is filled before the pickers so the form is complete when
        // Proceed is pressed.
        driver.typeHint("Subscriber ID", "5500112233");
        driver.clickText("Set-top Box");
        driver.settle(2);
        driver.clickText("HD Box");
        driver.settle(2);
        driver.clickText("Package");
        driver.settle(2);
        driver.clickText("HD Gold");
        driver.settle(1);
        // Each picker writes its choice back into the cable form's fields.
        assertTrue(shown(), shown().contains("HD Box") && shown().contains("HD Gold"));
        driver.click("btnProceed");
        driver.settle(2);
        driver.click("btnConfirm");
        enterPin();
        Txn txn = last();
        assertEquals(Txn.SUCCESS, txn.status);
        // No amount is typed in this test, so the 550 comes from the form that the set-top box and
        // package pickers filled.
        assertEquals(new BigDecimal("550"), txn.amount);
        // The form's parameters go into the transaction's extra JSON under their backend names,
        // package and box.
        assertEquals("HD Gold", txn.extra.optJSONObject("parameters").optString("package"));
        assertEquals("HD Box", txn.extra.optJSONObject("parameters").optString("box"));
    }

    /** J12's pickers: the billing unit and the OTT plan fill their fields (the plan its amount too). */
    @Test
    public void billingUnitAndOttPlanPickersFillTheirFields() {
        openCableOperator("GTPL Cable");
        driver.clickText("Billing Unit");
        driver.settle(2);
        driver.clickText("Pune Rural");
        driver.settle(1);
        // Picking the billing unit writes its value, 4637, into the form.
        assertTrue(shown(), shown().contains("4637"));
        driver.back();
        // Switching to another operator in the same form reaches the OTT plan picker.
        driver.clickText("Den OTT Play");
        driver.settle(2);
        driver.clickText("OTT Plan");
        driver.settle(2);
        driver.clickText("M3");
        driver.settle(1);
        // The plan picker fills two fields: the plan's name, M3, and its amount, 399.
        assertTrue(shown(), shown().contains("M3") && shown().contains("399"));
    }

    /** J12's form: a date goes into the date field tapped; the operator's remark goes when another operator is chosen. */
    @Test
    public void dateFillsTheTappedFieldAndRemarkLeavesWithItsOperator() throws Exception {
        // Gives the operator a remark and two required date parameters before the form opens, so
        // the form builds its rows from them. The remark showing after GTPL Cable opens shows that
        // 1303 is that operator's id.
        backend.operator("1303").extra.put("operator_remark", "Pay before the 10th").put("parameters", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("paramName", "From Date").put("backendName", "from").put("field", "date").put("required", "1"))
                .put(new org.json.JSONObject().put("paramName", "To Date").put("backendName", "to").put("field", "date").put("required", "1")));
        openCableOperator("GTPL Cable");
        assertTrue(shown(), shown().contains("Pay before the 10th"));
        driver.clickText("To Date");
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateDate(2025, 0, 15);
        driver.clickText("OK");
        android.view.ViewGroup rows = (android.view.ViewGroup) driver.view("parametersLayout");
        // Row 0 is From Date. It stays empty, which shows that the date went only into To Date,
        // the field that was tapped.
        assertEquals("", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.txtParameter)).getText().toString());
        assertEquals("15/01/2025", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.txtParameter)).getText().toString());
        // Tapping the operator field reopens the operator picker, so a different operator can be
        // chosen in the same form.
        driver.click("txtOperator");
        driver.settle(2);
        driver.clickText("Den OTT Play");
        driver.settle(2);
        assertTrue(shown(), shown().contains("OTT Plan"));
        // The remark belonged to the first operator and is gone once Den OTT Play replaces it.
        assertFalse(shown(), shown().contains("Pay before the 10th"));
    }

    /** J13: prepaid recharge: operator and circle from the number, a plan, a promocode, confirm, PIN. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void prepaidRechargeWithPlanAndPromocode() {
        login();
        driver.clickText("Prepaid");
        driver.settle(2);
        driver.type("txtMobileNumber", "9123456789");
        driver.settle(2);
        // Typing the number alone fills both the operator and the circle.
        assertTrue(shown(), shown().contains("Jio") && shown().contains("Delhi"));
        // the operators' icons (the stand-in's pictures) load off the main thread; the picker shows each operator's
        driver.settleUntil(() -> ((MobileActivity) driver.current()).prepaidOperators.stream().allMatch(o -> o.getOperator_image() != null));
        driver.click("txtOperator");
        // Checks the first four grid cells. Cell index at is 0-based, so cell 0 must show
        // icon_101.png and cell 3 icon_104.png.
        for (int i = 0; i < 4; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int at = i;
            HomeSettingsJobsTest.assertShows(driver, backend,
                    () -> ((android.widget.GridView) driver.view("gvOperators")).getChildAt(at).findViewById(R.id.operator_image), "icon_10" + (at + 1) + ".png");
        }
        driver.clickText("Jio");
        driver.click("btnPlans");
        driver.settle(2);
        driver.clickText("1.5GB/day, unlimited calls, 100 SMS/day");
        driver.settle(1);
        // Picking a plan writes its price into the amount field.
        assertEquals("199", ((android.widget.TextView) driver.view("txtAmount")).getText().toString());
        driver.click("btnProceed");
        driver.settle(1);
        driver.clickText("Apply coupon");
        driver.settle(2);
        driver.clickText("JIO20");
        driver.settle(2);
        // The chosen code shows on the confirm screen once the promocode picker closes.
        assertTrue(shown(), shown().contains("JIO20"));
        driver.click("btnConfirm");
        enterPin();
        assertTrue(shown(), shown().contains("Recharge request submitted"));
        // The result screen shows Jio's icon; icon_102 matches Jio's operator id 102, which is
        // asserted below.
        assertTrue(HomeSettingsJobsTest.shows(backend, (android.widget.ImageView) driver.view("ivOperator"), "icon_102.png"));
        Txn txn = last();
        assertEquals("Prepaid-Mobile", txn.service);
        assertEquals("9123456789", txn.number);
        assertEquals("102", txn.operatorId);
        assertEquals("JIO20", txn.extra.optString("promocode"));
        assertEquals(new BigDecimal("4824.98"), balance()); // 5000 - 199 + 2% commission 3.98 + cashback 20
    }

    /** J13, postpaid: the number's bill is fetched, shown on the confirm screen and paid in full. */
    @Test
    public void postpaidBillIsFetchedAndPaid() {
        login();
        driver.clickText("Postpaid");
        driver.settle(2);
        driver.type("txtMobileNumber", "9123456789");
        driver.click("txtOperator");
        driver.settle(1);
        driver.clickText("Jio");
        driver.click("txtCircle");
        driver.settle(1);
        driver.clickText("Delhi");
        // The typed 100 is not what gets paid: the recorded amount below is the fetched bill's
        // 649.00.
        driver.type("txtAmount", "100");
        driver.click("btnViewPostpaidBill");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Rahul Verma") && shown().contains("649.00"));
        driver.click("btnConfirm");
        enterPin();
        Txn txn = last();
        assertEquals("Postpaid-Mobile", txn.service);
        assertEquals(new BigDecimal("649.00"), txn.amount);
        // Paying the bill in full removes its record, keyed by operator id 202 and the number,
        // from the backend.
        assertFalse(backend.bills.containsKey("202:9123456789"));
    }

    /** J14: DTH recharge: operator, customer info, confirm, PIN; the customer's balance grows. */
    @Test
    public void dthRechargeShowsTheCustomerAndCreditsTheAccount() {
        login();
        driver.clickText("DTH");
        driver.settle(2);
        driver.type("txtCustomerNumber", "1234567890");
        driver.click("txtOperator");
        driver.settle(1);
        driver.clickText("Tata Play");
        driver.settle(1);
        // 199 is the recharge amount that gets credited to the customer's DTH account.
        driver.type("txtAmount", "199");
        driver.click("btnViewPlan");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Asha Patil") && shown().contains("Hindi Basic"));
        driver.click("btnPay");
        enterPin();
        assertTrue(shown(), shown().toLowerCase().contains("request submitted"));
        Txn txn = last();
        assertEquals(Txn.SUCCESS, txn.status);
        assertEquals("DTH", txn.service);
        // The bill record's balance reads 239.00 after the 199 credit, the growth the test's
        // heading describes.
        assertEquals("239.00", backend.bills.get("401:1234567890").optString("balance"));
    }

    /** J14: the DTH service finds the customer ids of a mobile number and fills the one chosen. */
    @Test
    public void mobileNumberGivesTheDthId() {
        login();
        driver.menu("Search");
        driver.type("txtSearch", "dth");
        driver.clickText("DTH");
        driver.settle(2);
        driver.clickText("Tata Play");
        driver.settle(2);
        driver.clickText("Mobile number to DTH ID");
        driver.settle(2);
        // On the lookup screen the operator is picked again, before the mobile number is entered.
        driver.clickText("Tata Play");
        driver.type("txtMobileNumber", "9876500011");
        driver.click("btnProceed");
        driver.settle(2);
        // The one mobile number maps to two customer ids, and both are listed.
        assertTrue(shown(), shown().contains("1234567890") && shown().contains("1234567891"));
        // Proceed carries an id back to the DTH service screen, Service1, which then shows
        // 1234567890.
        driver.click("btnProceed");
        driver.settle(2);
        assertEquals("com.fennotro.services.Service1", driver.screenName());
        assertTrue(shown(), shown().contains("1234567890"));
    }

    /** J15: a recharge to a wrong number is reported and listed; one to a number never recharged is refused. */
    @Test
    public void wrongRechargeIsReportedAndListed() throws Exception {
        login();
        // Records a DTH payment directly in the backend (service type 4, operator 401) to
        // 1234500000, so the wrong-recharge form has a real recharge to match.
        Txn txn = backend.newTxn(backend.byMobile(Backend.DEMO_MOBILE));
        txn.serviceType = "4";
        txn.operatorId = "401";
        txn.number = "1234500000";
        txn.amount = new BigDecimal("199");
        backend.pay(txn);
        driver.start(new Intent(AppDriver.app(), DTHWrongRecharge.class));
        driver.settle(2);
        driver.clickText("Tata Play");
        // 1234599999 was never recharged, so the first submit is refused with the toast asserted
        // below.
        driver.type("txtWrongNumber", "1234599999");
        driver.type("txtRightNumber", "1234567890");
        driver.type("txtDescription", "Typed one digit wrong");
        driver.click("btnSubmit");
        driver.settle(2);
        assertEquals("Recharge of incorrect number not found", AppDriver.lastToast());
        // Only the wrong number is retyped; the operator, right number and description stay as
        // they were, and this submit matches the recorded payment.
        driver.type("txtWrongNumber", "1234500000");
        driver.click("btnSubmit");
        driver.settle(2);
        driver.start(new Intent(AppDriver.app(), DTHWrongRechargeList.class));
        driver.settle(2);
        // The list shows the reported pair: the wrong number and the right number.
        assertTrue(shown(), shown().contains("1234500000") && shown().contains("1234567890"));
    }

    /** J16: heavy refresh from the DTH service: the customer is found and the refresh is sent; an unknown id is not. */
    @Test
    public void heavyRefreshReachesTheCustomer() {
        login();
        driver.menu("Search");
        driver.type("txtSearch", "dth");
        driver.clickText("DTH");
        driver.settle(2);
        driver.clickText("Tata Play");
        driver.settle(2);
        // the operator's plan sheet: the stand-in's image, shown by Picasso
        driver.clickText("Plan sheet");
        driver.settle(2);
        // A drawable on the ImageView means the plan sheet's image has loaded.
        assertNotNull(((android.widget.ImageView) driver.view("imageView")).getDrawable());
        driver.back();
        driver.clickText("Heavy refresh");
        driver.settle(2);
        driver.clickText("Tata Play");
        driver.type("txtCustomerNumber", "1234567890");
        driver.click("btnProceed");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Asha Patil"));
        // The refresh is counted on the customer's bill record, so a count of 1 shows that it was
        // sent exactly once.
        assertEquals(1, backend.bills.get("401:1234567890").optInt("heavy_refresh"));
        driver.click("btnOk");
        // Opens the heavy refresh screen directly for the negative case.
        driver.start(new Intent(AppDriver.app(), com.fennotro.recharge.HeavyRefresh.class));
        driver.settle(2);
        // The id exists only under Tata Play (operator 401), so under Dish TV it is not found.
        driver.clickText("Dish TV");
        driver.type("txtCustomerNumber", "1234567890");
        driver.click("btnProceed");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Customer ID not found"));
    }

    /** Two recharges give two records; the one past the balance is refused and recorded as failed. */
    @Test
    public void rechargePastTheBalanceIsRefusedAndRecordedAsFailed() {
        // Set before login so the app reads 250.00. The first 199 succeeds and leaves 250 − 199 +
        // 3.98 = 54.98, which is below 199, so the second recharge fails.
        backend.byMobile(Backend.DEMO_MOBILE).balance = new BigDecimal("250.00");
        login();
        for (int i = 0; i < 2; i++) {
            // Each round opens the prepaid screen directly with the service type extra, so both
            // rounds start from the same empty form.
            driver.start(new Intent(AppDriver.app(), MobileActivity.class).putExtra("ServiceType", "Prepaid-Mobile"));
            driver.settle(2);
            driver.type("txtMobileNumber", "9876543210");
            driver.settle(2);
            driver.type("txtAmount", "199");
            driver.click("btnProceed");
            driver.settle(1);
            driver.click("btnConfirm");
            enterPin();
            driver.back();
            driver.back();
        }
        List<Txn> txns = backend.transactions(backend.byMobile(Backend.DEMO_MOBILE));
        // The refused recharge is recorded too, giving two records rather than one.
        assertEquals(2, txns.size());
        assertEquals(Txn.SUCCESS, txns.get(1).status);
        // get(0) is the later attempt, the one past the balance.
        assertEquals(Txn.FAILED, txns.get(0).status);
        assertEquals("Insufficient balance", txns.get(0).message);
        assertEquals(new BigDecimal("54.98"), balance()); // 250 - 199 + 2% commission
        // Reopening the prepaid screen shows its recent list with both a Success and a Failed row.
        driver.start(new Intent(AppDriver.app(), MobileActivity.class).putExtra("ServiceType", "Prepaid-Mobile"));
        driver.settle(2);
        assertTrue(shown(), shown().contains("Success") && shown().contains("Failed"));
    }

    /** Promocode rules: the operator, the minimum amount and the first-recharge condition decide. */
    @Test
    public void promocodeAppliesOnlyUnderItsRules() {
        login();
        // The base request: a 199 prepaid recharge on operator 101. The other checks vary one
        // condition at a time from it.
        Intent airtel = new Intent(AppDriver.app(), SelectPromocode.class).putExtra("recharge_amount", "199")
                .putExtra("operator_id", "101").putExtra("service_type", "Prepaid-Mobile");
        String notApplicable = "This promocode is not applicable for this transaction";
        // The copy overrides only recharge_amount with 100. FIRST50 is refused here but accepted
        // at 199 further down, so the amount alone decides this case.
        driver.start(new Intent(airtel).putExtra("recharge_amount", "100"));
        driver.settle(2);
        driver.clickText("FIRST50");
        driver.settle(2);
        assertEquals(notApplicable, AppDriver.lastToast());
        driver.back();
        driver.start(airtel);
        driver.settle(2);
        // JIO20 is refused for operator 101, yet the prepaid test applies it to Jio's operator
        // 102, so the operator decides this case.
        driver.clickText("JIO20");
        driver.settle(2);
        assertEquals(notApplicable, AppDriver.lastToast());
        driver.clickText("FIRST50");
        driver.settle(2);
        // An accepted code closes the promocode screen.
        assertFalse(driver.screenName().endsWith("SelectPromocode"));
        // Records a prepaid payment on operator 101, so the account now has a recharge behind it.
        Txn txn = backend.newTxn(backend.byMobile(Backend.DEMO_MOBILE));
        txn.serviceType = "1";
        txn.operatorId = "101";
        txn.amount = new BigDecimal("199");
        backend.pay(txn);
        driver.start(airtel);
        driver.settle(2);
        driver.clickText("FIRST50");
        driver.settle(2);
        // With a recharge already recorded, FIRST50 is refused at the same 199 it was accepted at
        // a moment earlier.
        assertEquals(notApplicable, AppDriver.lastToast());
        assertTrue(driver.screenName().endsWith("SelectPromocode"));
    }

    /** A number outside every series is not found: the operator and circle stay empty. */
    @Test
    public void unknownNumberFindsNoOperator() {
        login();
        driver.clickText("Prepaid");
        driver.settle(2);
        // A number that matches no series, which makes the operator lookup show the not-found
        // toast.
        driver.type("txtMobileNumber", "6000000001");
        driver.settle(2);
        assertEquals("Record not found", AppDriver.lastToast());
        // The hidden operator id stays at "0", because no operator was filled in.
        assertEquals("0", ((android.widget.TextView) driver.view("tvOperatorID")).getText().toString());
    }
}
