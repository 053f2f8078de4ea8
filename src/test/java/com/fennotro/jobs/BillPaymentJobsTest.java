/*
 * Exercises bill payments and the other service payments end to end under Robolectric, with the
 * app logged in against a StubServer backend that is reset before each test. Each test fills a
 * form through AppDriver, confirms it, enters the PIN with confirmWithPin, then checks the screen
 * text and the backend's newest transaction, balance and bills map. Forms without a home tile are
 * reached by retry, which seeds a failed transaction and replays the history's Retry. The receipt
 * test also checks the PDF that Download and Share hand outside the app, using static helpers that
 * other test classes can call.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.Transaction;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;
import com.fennotro.start.AppDriver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Backend;
import stubserver.Promocode;
import stubserver.StubServer;
import stubserver.Txn;
import stubserver.User;

/**
 * Bill payments and the other services, from the launcher against the stand-in: each form, its bill
 * look-up, the confirm screen, the PIN and the submitted result, with the payment in the stand-in's ledger. The
 * other services' forms have no tile on the live home: they are opened as TransactionHistoryDetails' Retry opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentJobsTest {

    /**
     * Rebuilt in every setup, so each test starts from a freshly logged-in app.
     */
    private AppDriver driver;
    /**
     * The reset backend whose transactions, bills, promocodes and users the assertions read and
     * the tests seed directly.
     */
    private Backend backend;
    /**
     * The demo account as the backend holds it; its balance field is read for assertions and
     * overwritten by tests that need a short wallet.
     */
    private User user;

    @BeforeClass
    public static void backend() throws Exception {
        // Starts the backend once for the class; setup calls startForApp again to get the instance
        // it resets.
        StubServer.startForApp();
    }

    @Before
    public void host() throws Exception {
        // reset clears the previous test's ledger and bills, so the expected balances all count
        // from the demo account's starting balance (5000.00 in the refused-payment test).
        backend = StubServer.startForApp().reset();
        user = backend.byMobile(Backend.DEMO_MOBILE);
        // Set before the driver is built and the login runs, so the app's location lookup sees
        // these coordinates.
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
        // Every test begins on the home screen after this login.
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
    }

    /** The services as the history's Retry matches them (TransactionHistoryDetails). */
    private static final java.util.Map<Class<?>, String> SERVICES = new java.util.HashMap<>();

    static {
        // The strings must equal the service names the history's Retry matches on, or retry opens
        // no form; a class missing here gives the seeded transaction a null service.
        SERVICES.put(Fastag.class, "FasTag");
        SERVICES.put(Loan.class, "Loan Emi");
        SERVICES.put(GooglePlayStore.class, "Google Play");
        SERVICES.put(Water.class, "Water");
        SERVICES.put(Broadband.class, "BroadBand");
        SERVICES.put(UtilitiesPayments.class, "Utilities Payments");
        SERVICES.put(GiftVouchers.class, "Gift Vouchers");
        SERVICES.put(Metro.class, "Metro");
    }

    /**
     * The form as Retry opens it from the history row of an earlier, failed attempt (Reports, Transaction history,
     * the row, Retry in TransactionHistoryDetails): the home has no tile for these services.
     */
    private void retry(Class<? extends Activity> form, String operatorId, String number, String amount) {
        // The seeded failed attempt supplies the operator, number and amount that Retry carries
        // into the form, so each test only needs to press proceed or fill extra fields.
        Txn earlier = backend.newTxn(user);
        earlier.service = SERVICES.get(form);
        earlier.operatorId = operatorId;
        // backend.operator must know the id, or this line fails before any screen is touched.
        earlier.operatorName = backend.operator(operatorId).name;
        earlier.number = number;
        earlier.amount = new BigDecimal(amount);
        // The status is FAILED, which the history row needs to offer Retry.
        earlier.status = Txn.FAILED;
        earlier.message = "Operator down";
        // Added to the ledger directly: after the later payment, index 0 of the user's
        // transactions is expected to be that payment, not this seed.
        backend.transactions.add(earlier);
        driver.clickText("Reports");
        android.widget.GridView tiles = (android.widget.GridView) driver.view("gvMenu");
        // Moves the grid's selection one tile at a time until the Transaction history entry is on
        // screen, stopping after the last tile if it never shows.
        for (int i = 0; i < tiles.getCount() && !driver.texts().contains("Transaction history"); i++) {
            tiles.setSelection(i);
            driver.settle(0);
        }
        driver.clickText("Transaction history");
        driver.settle(2);
        // The row is found by its number text, so the number must be unique among the texts the
        // history shows.
        driver.clickText(number);
        driver.settle(1);
        driver.click("btnRetry");
        driver.settle(2);
        // Fails fast when the Retry mapping or the seeded service name is wrong, before any field
        // is typed.
        assertEquals(form, driver.current().getClass());
    }

    /** Confirms, enters the PIN, and waits for the submitted payment. */
    private void confirmWithPin(String button) {
        // The confirm button's id differs by form (btnPay on the electricity bill screen,
        // btnConfirm elsewhere), so callers pass it.
        driver.click(button);
        driver.settle(1);
        // Typing the full PIN into the PIN view is what submits the payment; the settle after it
        // lets the backend reply and the result dialog appear.
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(2);
    }

    private Txn lastPayment() {
        // The first entry for the user is treated as the payment just made, which also holds for
        // failed payments.
        return backend.transactions(user).get(0);
    }

    private void assertPaid(String service, String amount, String balance) {
        Txn txn = lastPayment();
        // The transaction's message is the failure text, so a refused payment reports the
        // backend's reason, such as "Insufficient balance".
        assertEquals(txn.message, Txn.SUCCESS, txn.status);
        assertEquals(service, txn.service);
        // Txn.money formats to two places, so "1240.00" and a BigDecimal of 1240 compare equal as
        // strings.
        assertEquals(amount, Txn.money(txn.amount));
        assertEquals(balance, Txn.money(user.balance));
    }

    private void assertShown(String text) {
        // Matches inside the joined list of all screen texts, so a partial value such as "1240"
        // also passes when shown as "1240.00".
        assertTrue(driver.texts().toString(), driver.texts().toString().contains(text));
    }

    @Test
    public void j17ElectricityBillIsFetchedAndPaid() {
        driver.clickText("Electricity");
        driver.settle(2);
        driver.click("txtProvider");
        driver.clickText("MSEDCL");
        driver.type("txtConsumerNumber", "170012345678");
        driver.type("txtBillingUnit", "4637");
        driver.type("txtCustomerMobileNumber", "9800011111");
        driver.click("btnProceed");
        driver.settle(2);
        assertEquals(ElectricityBill.class, driver.current().getClass());
        assertShown("Asha Patil");
        // The fetched bill amount: 5000.00 less 1240 gives the 3760.00 balance asserted below.
        assertShown("1240");
        confirmWithPin("btnPay");
        assertShown("Bill payment request submitted");
        assertPaid("Electricity", "1240.00", "3760.00");
        // A fully paid bill is removed from the backend's map, keyed by operator id and number as
        // the loan case shows with "1201:40056789".
        assertFalse(backend.bills.containsKey("45:170012345678"));
    }

    /** The electricity variants no screen starts: the bill is fetched by the provider's parameters. */
    private void payElectricityVariant(Class<? extends Activity> screen) {
        // Started directly by Intent, since the home opens neither variant.
        driver.start(new Intent(AppDriver.app(), screen));
        driver.settle(2);
        driver.click("txtProvider");
        driver.clickText("Tata Power Mumbai");
        // Choosing this provider loads its bill parameters, hence the settle before typing the
        // consumer number.
        driver.settle(2);
        driver.type("txtConsumerNumber", "900012345");
        driver.type("txtCustomerMobileNumber", "9800011111");
        driver.click("btnProceed");
        driver.settle(2);
        assertEquals(ElectricityBill.class, driver.current().getClass());
        assertShown("Ravi Menon");
        confirmWithPin("btnPay");
        // 5000.00 less the fetched 860.50 leaves 4139.50, the same for both variants.
        assertPaid("Electricity", "860.50", "4139.50");
    }

    @Test
    public void j17ElectricityEuronetBillIsPaid() {
        payElectricityVariant(ElectricityEuronet.class);
    }

    @Test
    public void j17ElectricityAllERechargeBillIsPaid() {
        payElectricityVariant(ElectricityAllERecharge.class);
    }

    @Test
    public void j18GasBillIsPaidInPart() {
        driver.clickText("Gas");
        driver.settle(2);
        driver.click("txtOperator");
        driver.clickText("Mahanagar Gas");
        driver.type("txtCustomerID", "210009876543");
        driver.type("txtAmount", "300");
        driver.click("btnProceed");
        // No settle after proceed: confirmWithPin's own settle after the confirm click covers the
        // screen change.
        confirmWithPin("btnConfirm");
        assertShown("Bill payment request submitted");
        assertPaid("GAS", "300.00", "4700.00");
        // After paying 300 of the bill the backend still holds it, with 315.00 as its amount.
        assertEquals("315.00", backend.bills.get("701:210009876543").optString("amount"));
    }

    @Test
    public void j19InsurancePremiumIsPaid() {
        driver.clickText("Insurance");
        driver.settle(2);
        driver.click("txtOperator");
        driver.clickText("Life Insurance Corporation");
        driver.type("txtPolicyID", "512345678");
        driver.type("txtMobileNumber", "9800011111");
        driver.click("txtBirthDate");
        // Accepts the date picker's preset date; the test types no birth date.
        driver.clickText("OK");
        driver.type("txtAmount", "2400");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Payment request submitted");
        assertPaid("Insurance", "2400.00", "2600.00");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j20LandlineBillIsPaid() {
        driver.clickText("Landline");
        // the operators' icons (the stand-in's images) load off the main thread, and the app goes on
        driver.settleUntil(() -> !((Landline) driver.current()).operators.isEmpty()
                && ((Landline) driver.current()).operators.stream().allMatch(operator -> operator.getOperator_image() != null));
        // The list is opened only after every operator's icon has loaded, so the grid's first cell
        // can show a picture rather than the placeholder.
        driver.click("txtOperator");
        // the list shows each operator's icon, the stand-in's picture
        HomeSettingsJobsTest.assertShows(driver, backend,
                () -> ((android.widget.GridView) driver.view("gvOperators")).getChildAt(0).findViewById(R.id.operator_image), "icon_501.png");
        driver.clickText("BSNL Landline");
        driver.type("txtSTDCode", "022");
        driver.type("txtLandlineNumber", "24567890");
        driver.type("txtAmount", "499");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("submitted");
        // Checks that the result dialog's title sits on an opaque light background, not on the
        // home seen through a transparent window.
        assertOnOwnBackground(driver.view("tvTitle"));
        // the result dialog's operator icon is the downloaded picture (a null bitmap still leaves a drawable)
        assertTrue(HomeSettingsJobsTest.shows(backend, (ImageView) driver.view("ivOperator"), "icon_501.png"));
        assertPaid("Landline", "499.00", "4501.00");
        assertFalse(backend.bills.containsKey("501:24567890"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j21ReceiptShowsTheRecordedPayment() throws IOException {
        // Makes a real successful payment first, so the receipt shows a transaction id and
        // operator reference that the backend issued.
        retry(GooglePlayStore.class, "1801", "9800011111", "100");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        Txn txn = lastPayment();
        // the row as the history hands it to TransactionHistoryDetails, whose "View receipt" starts the receipt
        Transaction row = new Transaction(txn.operatorId, txn.operatorName, txn.number, txn.status, Txn.money(txn.amount),
                txn.id, txn.dateText(), txn.operatorReference, "", "", txn.service, txn.message, "", "");
        // The receipt gets the row as an extra named "Transaction", the row the details screen
        // would pass.
        driver.start(new Intent(AppDriver.app(), BillPaymentReceipt.class).putExtra("Transaction", row));
        assertEquals(BillPaymentReceipt.class, driver.current().getClass());
        assertShown(txn.id);
        assertShown(txn.operatorReference);
        assertShown("Google Play Recharge Code");
        assertShown("100.00");
        assertShown("Success");
        // The receipt's amount must appear both on the page view and, via rendering, in the PDF.
        receiptPdfShows(driver, "100.00");
    }

    /** A result dialog's window is transparent: the text stands on its layout's own light background (its window drawn alone). */
    static void assertOnOwnBackground(View text) {
        // Draws the whole window into a bitmap so the dialog layout's own colour is sampled, not
        // whatever lies behind the dialog.
        View window = text.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Samples the pixel at the text view's top-left corner, which is the background unless a
        // glyph reaches that corner.
        int behind = bitmap.getPixel(at[0], at[1]);
        // Needs alpha 255 and luminance above 0.8; a translucent or dark backing fails.
        assertTrue("behind the text: " + Integer.toHexString(behind), Color.alpha(behind) == 255 && Color.luminance(behind) > 0.8f);
    }

    /**
     * A receipt's Download writes its page (the view linear_layout, which shows the text) as a PDF and opens it
     * outside the app; its Share sends that PDF.
     */
    static void receiptPdfShows(AppDriver driver, String text) throws IOException {
        assertTrue(driver.texts(driver.view("linear_layout")).toString(), driver.texts(driver.view("linear_layout")).contains(text));
        // Download must hand outside the app an ACTION_VIEW intent for a PDF, checked by type
        // before its content is read.
        Intent viewer = opened(driver, () -> driver.menu("Download receipt"));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertReceiptPdf(viewer.getData());
        // Share goes through a chooser; the ACTION_SEND inside it carries the PDF's uri as
        // EXTRA_STREAM.
        Intent share = opened(driver, () -> driver.menu("Share receipt")).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertReceiptPdf(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The app's intent to outside the app that the step opened, waited for (AppDriver.settleUntil). */
    static Intent opened(AppDriver driver, Runnable step) {
        // The count before the step marks where its intents start in the list of intents handed
        // outside the app.
        int before = driver.outside().size();
        step.run();
        // Waits until the step has added at least one intent; the assert after it reports a step
        // that added none.
        driver.settleUntil(() -> driver.outside().size() > before);
        assertTrue("nothing opened outside the app", driver.outside().size() > before);
        // Returns the first intent the step added, even if it added several.
        return driver.outside().get(before);
    }

    /** The file behind the uri, read as an app outside would: a PDF of one page that shows the receipt. */
    static void assertReceiptPdf(Uri uri) throws IOException {
        try (InputStream in = AppDriver.app().getContentResolver().openInputStream(uri);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(1, pdf.getNumberOfPages());
            BufferedImage page = new PDFRenderer(pdf).renderImage(0);
            int dark = 0, light = 0;
            for (int y = 0; y < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    // Grey is the plain average of the red, green and blue channels: white
                    // 0xFFFFFF gives 255 (light), pure red 0xFF0000 gives 85 (dark, under 96).
                    int rgb = page.getRGB(x, y), grey = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
                    if (grey < 96) dark++;
                    // Mid greys between 96 and 224 count as neither, so anti-aliased edges do not
                    // sway the totals.
                    if (grey > 224) light++;
                }
            }
            // the receipt's text on its white page
            assertTrue(dark + " dark, " + light + " light", dark > 0 && light > page.getWidth() * page.getHeight() / 2);
        }
    }

    @Test
    public void j22BroadbandBillIsLookedUpAndPaid() {
        // Broadband also needs a mobile number and a bill lookup ("View info") before confirming.
        retry(Broadband.class, "1001", "1029384756", "799");
        driver.type("txtMobileNumber", "9800011111");
        driver.clickText("View info");
        driver.settle(2);
        assertShown("Farhan Ali");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("BroadBand", "799.00", "4201.00");
    }

    @Test
    public void j23FastagIsToppedUp() {
        retry(Fastag.class, "1901", "MH01AB1234", "500");
        driver.clickText("View info");
        driver.settle(2);
        assertShown("Nikhil Desai");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("FasTag", "500.00", "4500.00");
        // Unlike the paid bills, the top-up's entry stays in the bills map after payment.
        assertTrue(backend.bills.containsKey("1901:MH01AB1234"));
    }

    @Test
    public void j24GiftVoucherIsBought() {
        retry(GiftVouchers.class, "2101", "9800011111", "250");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("Gift Vouchers", "250.00", "4750.00");
    }

    @Test
    public void j25GooglePlayRechargeIsBought() {
        retry(GooglePlayStore.class, "1801", "9800011111", "100");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("Google Play", "100.00", "4900.00");
    }

    @Test
    public void j26LoanInstalmentIsRepaid() {
        // The loan form needs the customer's mobile number on top of what Retry fills in.
        retry(Loan.class, "1201", "40056789", "3150");
        driver.type("txtCustomerMobileNumber", "9800011111");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Payment request submitted");
        assertPaid("Loan Emi", "3150.00", "1850.00");
        // The repaid instalment's bill is removed; compare the short-wallet test, where the same
        // bill stays at 3150.00.
        assertFalse(backend.bills.containsKey("1201:40056789"));
    }

    @Test
    public void j27MetroCardIsRecharged() {
        retry(Metro.class, "2201", "4455667788", "200");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("Metro", "200.00", "4800.00");
    }

    @Test
    public void j28UtilityIsPaid() {
        retry(UtilitiesPayments.class, "2001", "PT-11-2045", "1500");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Recharge request submitted");
        assertPaid("Utilities Payments", "1500.00", "3500.00");
    }

    @Test
    public void j29WaterBillIsPaid() {
        retry(Water.class, "1401", "78001234", "320");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        assertShown("Bill payment request submitted");
        assertPaid("Water", "320.00", "4680.00");
        assertFalse(backend.bills.containsKey("1401:78001234"));
    }

    @Test
    public void anUnknownConsumerNumberIsRefusedAndNothingIsDebited() {
        driver.clickText("Electricity");
        driver.settle(2);
        driver.click("txtProvider");
        driver.clickText("Tata Power Mumbai");
        // A consumer number for which the backend holds no bill.
        driver.type("txtConsumerNumber", "123");
        driver.type("txtCustomerMobileNumber", "9800011111");
        driver.click("btnProceed");
        driver.settle(2);
        // the biller holds no bill: the bill screen opens empty, and a typed amount is refused at payment
        assertEquals(ElectricityBill.class, driver.current().getClass());
        driver.type("txtAmount", "500");
        // The amount is typed by hand because no bill was fetched; the backend refuses the
        // payment.
        confirmWithPin("btnPay");
        Txn txn = lastPayment();
        assertEquals(Txn.FAILED, txn.status);
        assertEquals("Invalid consumer number", txn.message);
        // Still the starting 5000.00: a refused payment debits nothing.
        assertEquals("5000.00", Txn.money(user.balance));
    }

    @Test
    public void aPaymentPastTheBalanceFailsAndTheBillStaysDue() {
        // Set before retry so the app and backend see 100.00, well under the 3150 asked.
        user.balance = new BigDecimal("100.00");
        retry(Loan.class, "1201", "40056789", "3150");
        driver.type("txtCustomerMobileNumber", "9800011111");
        driver.click("btnProceed");
        confirmWithPin("btnConfirm");
        Txn txn = lastPayment();
        assertEquals(Txn.FAILED, txn.status);
        assertEquals("Insufficient balance", txn.message);
        assertEquals("100.00", Txn.money(user.balance));
        // The bill keeps its full amount, so the failed attempt paid nothing toward it.
        assertEquals("3150.00", backend.bills.get("1201:40056789").optString("amount"));
    }

    @Test
    public void aPromocodeGivesItsCashbackOnThePayment() {
        Promocode code = new Promocode("9001", "BILL50");
        code.description = "Flat 50 back";
        code.cashback = new BigDecimal("50.00");
        // Inserted at the front of the backend's promocodes, ahead of the existing ones.
        backend.promocodes.add(0, code);
        retry(GiftVouchers.class, "2101", "9800011111", "250");
        driver.click("btnProceed");
        // The code is chosen from the list the confirm screen opens; the settle after the pick
        // lets the screen show it.
        driver.clickText("Select promocode");
        driver.settle(1);
        driver.clickText("BILL50");
        driver.settle(2);
        assertShown("BILL50");
        confirmWithPin("btnConfirm");
        // The debit is still the full 250.00; the 50.00 cashback comes back, so 5000.00 minus 250
        // plus 50 leaves 4800.00.
        assertPaid("Gift Vouchers", "250.00", "4800.00");
        // The cashback is recorded on the transaction as its commission.
        assertEquals("50.00", Txn.money(lastPayment().commission));
    }
}
