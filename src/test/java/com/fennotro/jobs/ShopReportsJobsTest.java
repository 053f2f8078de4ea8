/*
 * Drives the shop (browse, product details, cart, wishlist, variants, checkout, orders, returns,
 * reviews) and the report screens, checking what the screens show against the backend's shop,
 * ledger and fund requests. Every test resets the backend and takes the demo retailer's User
 * object from it. The helpers seed data straight into the backend (cart lines, reviews, payments,
 * credits, fund requests) before the UI opens, so the screens read that data when they load.
 * checkout runs toBilling, which seeds the cart and then calls openShop, so the three helpers
 * build on each other in that order. Report tiles are reached through openReport or tapReport. The
 * money checks start from a 5000.00 wallet, as the cash-on-delivery test asserts.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.start.AppDriver;
import com.fennotro.ui.EcommerceFragmentNew;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;
import stubserver.Shop;
import stubserver.StubServer;
import stubserver.Txn;
import stubserver.User;

/**
 * The shop (J49-J53) and the reports (J54-J58) from the start. The shop's records are made
 * through the app; the payments the reports read are put into the stand-in's ledger as a recharge would
 * record them (Backend.newTxn / pay / credit), since the recharge screens are another test class's, but for those
 * whose recorded details a report hands on (j54's retried recharge, j57's transfer), made through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopReportsJobsTest {

    private AppDriver driver;
    private Backend backend;
    /**
     * The demo account's user from the reset backend. Tests set its balance and later read the
     * balance the app's payments left on it.
     */
    private User retailer;

    /**
     * Starts the server once for the class; host() calls startForApp again and resets it before
     * each test.
     */
    @BeforeClass
    public static void backend() throws Exception {
        StubServer.startForApp();
    }

    @Before
    public void host() throws Exception {
        // The reset gives every test the same shop and a 5000.00 wallet, so results don't depend
        // on test order.
        backend = StubServer.startForApp().reset();
        retailer = backend.byMobile(Backend.DEMO_MOBILE);
        AppDriver.setLocation(19.0760, 72.8777);
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    private String shown() {
        return driver.texts().toString();
    }

    /** The shop's home as HomeFragment's shop tile opens it. */
    private void openShop() {
        // Opens the shop screen directly after logging in, instead of through the home's shop
        // tile.
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), EcommerceActivity.class));
        driver.settle(2);
    }

    /**
     * Returns the product's first variant. A name that matches no product throws
     * IllegalArgumentException carrying that name, so a misspelt name fails at once instead of
     * returning null.
     */
    private Shop.Variant variant(String productName) {
        for (Shop.Product product : backend.shop.products) {
            if (product.name.equals(productName)) {
                return product.variants.get(0);
            }
        }
        throw new IllegalArgumentException(productName);
    }

    /** From the shop's home with the cart holding the given line, through the cart to the billing screen. */
    private void toBilling(String productName, int quantity) {
        // The cart line is written into the backend before the shop opens, so the cart screen
        // loads it.
        backend.shop.cart(retailer).put(variant(productName), quantity);
        openShop();
        driver.menu("My cart");
        driver.settle(2);
        // From the cart to the billing screen, where the delivery address is shown and can be
        // changed.
        driver.click("checkoutView");
        driver.settle(2);
    }

    /** On to the payment screen. */
    private void checkout(String productName, int quantity) {
        toBilling(productName, quantity);
        // From billing to the payment screen with its payment-method radio buttons.
        driver.click("payView");
        driver.settle(2);
    }

    @Test
    public void j49ShopBrowseByCategorySubCategoryBrandAndSearch() {
        openShop();
        assertTrue(shown(), shown().contains("Grocery") && shown().contains("Power Bank"));
        driver.clickText("Grocery");
        driver.settle(2);
        // A category lists only its own products and subcategories, so the other category's Power
        // Bank is absent.
        assertTrue(shown(), shown().contains("Basmati Rice") && shown().contains("Spices") && !shown().contains("Power Bank"));
        driver.clickText("Spices");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Turmeric Powder") && shown().contains("Spice Garden") && !shown().contains("Basmati Rice"));
        driver.clickText("Spice Garden");
        driver.settle(2);
        // Tapping a brand opens BrandActivity, which shows that brand's products.
        assertEquals("BrandActivity", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains("Turmeric Powder"));
        // Restarts the shop home, because the search menu is opened from there.
        driver.start(new Intent(AppDriver.app(), EcommerceActivity.class));
        driver.settle(2);
        driver.menu("Search");
        driver.typeHint("Search", "bank");
        driver.settle(2);
        driver.clickText("Power Bank");
        driver.settle(2);
        // The Power Bank's price, 799, shows without the spice product, so the search "bank"
        // matched only that product.
        assertTrue(shown(), shown().contains("799") && !shown().contains("Turmeric Powder"));
    }

    @Test
    public void j50ProductDetailsShowTheProductAndItsReviews() {
        // A review by the distributor account is added before the shop opens, so the details
        // screen lists it on load.
        Shop.Review review = new Shop.Review();
        review.id = "1";
        review.productId = variant("Power Bank").product.id;
        review.user = backend.byMobile(Backend.DISTRIBUTOR_MOBILE);
        review.rating = "4";
        review.review = "Charges fast";
        backend.shop.reviews.add(review);
        openShop();
        driver.clickText("Power Bank");
        driver.settle(2);
        assertEquals(ProductDetailsActivity.class, driver.current().getClass());
        assertTrue(shown(), shown().contains("Power Bank") && shown().contains("799") && shown().contains("Charges fast"));
        driver.click("viewAll");
        driver.settle(2);
        assertEquals("ReviewActivity", driver.current().getClass().getSimpleName());
        // The full review list shows the reviewer's name taken from the user object attached to
        // the review.
        assertTrue(shown(), shown().contains("Charges fast") && shown().contains("Demo Distributor"));
    }

    @Test
    public void j51CartAndWishlistKeepWhatIsAdded() {
        openShop();
        driver.clickText("Wheat Flour");
        driver.settle(2);
        driver.click("addToCartView");
        driver.click("ivAddWishlist");
        driver.settle(2);
        // The cart write can land after settle(2) returns, so the test polls until the line holds
        // quantity 1.
        driver.settleUntil(() -> Integer.valueOf(1).equals(backend.shop.cart(retailer).get(variant("Wheat Flour"))));
        assertEquals(Integer.valueOf(1), backend.shop.cart(retailer).get(variant("Wheat Flour")));
        assertTrue(backend.shop.wishlist(retailer).contains(variant("Wheat Flour").product));
        driver.back();
        driver.settle(1);
        // the cart badge counts the cart's line
        assertEquals(1, ((EcommerceFragmentNew) ((AppCompatActivity) driver.current()).getSupportFragmentManager()
                .findFragmentByTag("EcommerceFragmentNew")).cartCount);
        driver.menu("My cart");
        driver.settle(2);
        // 240 is the Wheat Flour line's price shown in the cart.
        assertTrue(shown(), shown().contains("Wheat Flour") && shown().contains("240"));
        driver.back();
        driver.menu("My wishlist");
        driver.settle(2);
        assertTrue(shown(), shown().contains("Wheat Flour"));
    }

    @Test
    public void aSoldOutItemRefusedByTheCartShowsItsAddButtonAgain() {
        // Every product's first variant is sold out, so any add to cart is refused by the backend.
        for (Shop.Product product : backend.shop.products) {
            product.variants.get(0).stock = 0;
        }
        openShop();
        // Taps the first add button on the shop home's cards.
        driver.click("ivAddToCart");
        driver.settle(2);
        // The add button showing again means the refused add put the card back to its unadded
        // state.
        assertTrue("the shop's card", driver.view("ivAddToCart").isShown());
        driver.clickText("Wheat Flour");
        driver.settle(2);
        driver.click("addToCartView");
        driver.settle(2);
        assertTrue("the product's details", driver.view("addToCartView").isShown());
        // Neither add, from the card or from the details screen, reached the cart.
        assertTrue(backend.shop.cart(retailer).isEmpty());
    }

    @Test
    public void aPickedVariantStaysOnItsCardAndRowWhenTheCartChangesIt() {
        // The second variant of Basmati Rice; both the card and the list row must add this one,
        // not the default first variant.
        Shop.Variant fiveKg = variant("Basmati Rice").product.variants.get(1);
        openShop();
        // the shop's top products: the first card is Basmati Rice
        GridLayout top = ((EcommerceFragmentNew) ((AppCompatActivity) driver.current()).getSupportFragmentManager()
                .findFragmentByTag("EcommerceFragmentNew")).topProductsGrid;
        // Opens the first card's variant picker; settle(0) lets the picker show before "5 Kg" is
        // chosen from it.
        top.getChildAt(0).findViewById(R.id.tvProductVariant).performClick();
        driver.settle(0);
        driver.clickText("5 Kg");
        top.getChildAt(0).findViewById(R.id.ivAddToCart).performClick();
        driver.settle(2);
        assertEquals(Integer.valueOf(1), backend.shop.cart(retailer).get(fiveKg));
        // The card now shows the picked variant, its price 504 and quantity 1.
        assertTrue(driver.texts(top.getChildAt(0)).toString(), driver.texts(top.getChildAt(0)).containsAll(java.util.List.of("5 Kg", "504", "1")));
        // the category's list
        driver.clickText("Grocery");
        driver.settle(2);
        driver.clickText("1 Kg", "Basmati Rice");
        driver.clickText("5 Kg");
        driver.click("ivAdd");
        driver.settle(2);
        // Adding from the category list raises the same 5 Kg line to 2, so both places picked the
        // same variant.
        assertEquals(Integer.valueOf(2), backend.shop.cart(retailer).get(fiveKg));
        assertTrue(shown(), driver.texts().containsAll(java.util.List.of("504", "2")));
    }

    @Test
    public void j52CheckoutToANewAddressByWalletPlacesTheOrderAndDebitsTheWallet() {
        toBilling("Power Bank", 1);
        driver.click("editView");
        driver.settle(2);
        driver.click("addNew");
        driver.type("txtName", "Asha Rao");
        driver.type("txtMobileNumber", "9876500099");
        driver.type("txtAddress", "12 Market Road");
        driver.type("txtTaluka", "Pune");
        driver.type("txtDistrict", "Pune");
        driver.type("txtState", "Maharashtra");
        driver.type("txtPincode", "411001");
        driver.click("saveView");
        driver.settle(2);
        // The address save reaches the backend asynchronously, so the test polls until the first
        // stored address is the new one.
        driver.settleUntil(() -> "12 Market Road".equals(backend.shop.addresses(retailer).get(0).address));
        assertEquals("12 Market Road", backend.shop.addresses(retailer).get(0).address);
        driver.clickText("Asha Rao");
        driver.settle(1);
        // The billing screen formats the address as address, taluka, district - pincode.
        assertTrue(shown(), shown().contains("Asha Rao") && shown().contains("12 Market Road, Pune, Pune - 411001"));
        driver.click("payView");
        driver.settle(2);
        driver.click("rbWallet");
        driver.click("orderNowView");
        driver.settle(2);
        driver.settleUntil(() -> 1 == backend.shop.orders.size());
        assertEquals(1, backend.shop.orders.size());
        // 999 less 20% is 799; delivery is free from 500 on
        assertEquals(new BigDecimal("799"), backend.shop.orders.get(0).total);
        // 5000.00 − 799 = 4201.00; the wallet is debited by the order total.
        assertEquals(new BigDecimal("4201.00"), retailer.balance);
        assertTrue(backend.shop.cart(retailer).isEmpty());
        // The order carries the address picked on the billing screen.
        assertEquals("Asha Rao", backend.shop.orders.get(0).address.name);
    }

    @Test
    public void j53OrdersShowTheOrderItsInvoiceTakeAReturnAndAReviewAndTrackIt() {
        checkout("Wheat Flour", 1);
        driver.click("rbWallet");
        driver.click("orderNowView");
        driver.settle(2);
        Shop.Order order = backend.shop.orders.get(0);
        // Marks the order delivered in the backend (status "4"), so it is listed under the
        // Delivered tab.
        backend.shop.setStatus(order, "4");
        driver.start(new Intent(AppDriver.app(), EcommerceActivity.class));
        driver.settle(2);
        driver.menu("Orders");
        driver.settle(2);
        driver.clickText("Delivered");
        driver.settle(2);
        assertEquals("the delivered orders' count bounds the paging", 1, ((OrdersActivity) driver.current()).totalCount);
        driver.clickText(order.number);
        driver.settle(2);
        assertEquals(OrdersDetailsActivity.class, driver.current().getClass());
        // 280.00 is the order's total, which the details screen shows.
        assertTrue(shown(), shown().contains("Wheat Flour") && shown().contains("Delivered") && shown().contains("280.00"));
        driver.click("btnDownload");
        driver.settle(2);
        // Download hands an Intent outside the app whose data ends in the invoice file named after
        // the order number.
        assertTrue(driver.outside().get(0).getDataString().endsWith("files/invoice_" + order.number + ".txt"));
        driver.click("btnReturn");
        driver.typeHint("Please enter reason", "Torn bag");
        driver.clickText("Submit");
        driver.settle(2);
        // Returns are keyed by variant id and hold the reason typed in; the test polls because the
        // submit is asynchronous.
        driver.settleUntil(() -> "Torn bag".equals(order.returns.get(variant("Wheat Flour").id)));
        assertEquals("Torn bag", order.returns.get(variant("Wheat Flour").id));
        // A return moves the order from status "4" to "6".
        assertEquals("6", order.status);
        // 240 and 40 delivery paid; 240 less the return charge of 20 refunded
        assertEquals(new BigDecimal("4940.00"), retailer.balance);
        driver.click("btnReview");
        // a touch on the fourth of the five stars, as a person sets the rating
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar);
        // On five stars, 0.7 of the width falls in the fourth star (0.6 to 0.8), so the rating is
        // 4, as asserted below.
        AppDriver.touch(stars, stars.getWidth() * 0.7f, stars.getHeight() / 2f);
        driver.typeHint("Please write a review", "Fresh and fine");
        driver.clickText("Save");
        driver.settle(2);
        driver.settleUntil(() -> !backend.shop.reviews.isEmpty());
        assertEquals("Fresh and fine", backend.shop.reviews.get(0).review);
        assertEquals("4", backend.shop.reviews.get(0).rating);
        driver.click("btnTrack");
        // The tracking view shows the delivered step's time from the order's history, in this
        // format.
        String delivered = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(order.history.get("4"));
        assertTrue(shown(), shown().contains(delivered));
        // the product's details list the review with its 4 stars
        driver.back();
        driver.clickText("Wheat Flour");
        // The details screen loads the reviews asynchronously, so the test waits for the review
        // text before asserting.
        driver.settleUntil(() -> shown().contains("Fresh and fine"));
        assertTrue(shown(), shown().contains("Fresh and fine") && shown().contains("4 Ratings"));
    }

    /** Records a successful recharge of the user as the recharge screens do: a payment from the main wallet. */
    private Txn recharge(User user, String number, String amount, String commission) {
        Txn txn = backend.newTxn(user);
        txn.service = "Prepaid-Mobile";
        txn.serviceType = "1";
        txn.operatorName = "Jio";
        txn.operatorId = "102";
        txn.number = number;
        txn.amount = new BigDecimal(amount);
        txn.commission = new BigDecimal(commission);
        return backend.pay(txn);
    }

    /**
     * Records an incoming amount through backend.credit. Callers set the number or extra fields on
     * the returned transaction.
     */
    private Txn credit(User user, String service, String amount) {
        Txn txn = backend.newTxn(user);
        txn.service = service;
        txn.amount = new BigDecimal(amount);
        return backend.credit(txn);
    }

    /** A bank deposit's fund request of the retailer, waiting, as the fund request screen files it. */
    private void fundRequest(String utr, String amount) throws Exception {
        backend.fundRequests.add(new JSONObject().put("id", "FR1001").put("customer_id", retailer.id).put("kind", "Bank Deposit")
                .put("utr_number", utr).put("amount", amount).put("payment_mode", "3").put("from_bank", "1").put("to_bank", "1")
                .put("payment_date", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).put("remark", "Deposit").put("status", "3")
                .put("request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
    }

    /**
     * Logs in with the given account, so the same helper opens a retailer's or a distributor's
     * report.
     */
    private void openReport(String mobile, String password, String label) {
        driver.loginFromStart(mobile, password);
        driver.clickText("Reports");
        tapReport(label);
    }

    /** Taps a report's tile, scrolling the tiles as a person would until it shows. */
    private void tapReport(String label) {
        GridView tiles = (GridView) driver.view("gvMenu");
        // Stops at the first selection that brings the label into view. If none does, it ends
        // after selecting every tile, and clickText runs anyway.
        for (int i = 0; i < tiles.getCount() && !driver.texts().contains(label); i++) {
            tiles.setSelection(i);
            driver.settle(0);
        }
        driver.clickText(label);
        driver.settle(2);
    }

    /**
     * Counts the adapter's rows, not the visible children, so rows scrolled off screen are counted
     * too.
     */
    private int rows(String listId) {
        return ((android.widget.AdapterView<?>) driver.view(listId)).getAdapter().getCount();
    }

    private String text(String id) {
        return ((android.widget.TextView) driver.view(id)).getText().toString();
    }

    @Test
    public void j54TransactionHistoryListsTheRechargesAndOneSharesItsReceiptDisputesAndRepeats() {
        // 5000 − 100 + 2 = 4902.00, the opening balance that the transaction report shows for the
        // second recharge.
        recharge(retailer, "9999900001", "100", "2");
        // the second on the prepaid screen, as a person makes it: Jio Delhi from the number, 2% commission
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.clickText("Prepaid");
        driver.settle(2);
        driver.type("txtMobileNumber", "9123456789");
        driver.settle(2);
        driver.type("txtAmount", "150");
        driver.click("btnProceed");
        driver.click("btnConfirm");
        driver.settle(1);
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(2);
        // get(0) is the newest record, the recharge made through the app.
        Txn second = backend.transactions(retailer).get(0);
        // 4902 − 150 + 3 = 4755.00.
        assertEquals(new BigDecimal("4755.00"), retailer.balance);
        // Ok closes the recharge screen: home again
        driver.clickText("Ok");
        driver.settle(2);
        driver.clickText("Reports");
        // the transaction report's balances around that recharge: 4902 less 150, plus 3 commission
        tapReport("Transaction report");
        assertEquals("4902.00", text("tvOpeningBalance"));
        assertEquals("4755.00", text("tvClosingBalance"));
        HomeSettingsJobsTest.assertFollows(driver, "Commission", "3.00");
        driver.back();
        tapReport("Transaction history");
        assertEquals(2, rows("lvTransactionList"));
        // Tapping a row by its number opens that transaction's details.
        driver.clickText("9123456789");
        driver.settle(2);
        assertEquals("TransactionHistoryDetails", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains(second.id) && shown().contains(second.operatorReference));
        driver.click("share_layout");
        // The share action sends a chooser; the Intent it wraps, under EXTRA_INTENT, carries the
        // receipt text.
        Intent receipt = driver.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(receipt.getStringExtra(Intent.EXTRA_TEXT), receipt.getStringExtra(Intent.EXTRA_TEXT).contains("Tx. ID.: " + second.id));
        driver.click("dispute_layout");
        driver.settle(1);
        assertEquals("Dispute", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains(second.id));
        driver.back();
        // Retry reopens the prepaid screen with the number and circle from the transaction.
        driver.click("btnRetry");
        driver.settle(2);
        assertEquals("MobileActivity", driver.current().getClass().getSimpleName());
        assertEquals("9123456789", driver.current().getIntent().getStringExtra("Number"));
        assertEquals("Delhi", driver.current().getIntent().getStringExtra("Circle"));
    }

    @Test
    public void j55WalletSummaryShowsBothDebitsAndTheDepositHistoryTheDeposit() throws Exception {
        recharge(retailer, "9999900001", "100", "2");
        recharge(retailer, "9999900002", "150", "3");
        openReport(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Wallet summary");
        assertEquals(2, rows("lvWalletSummary"));
        // Each row is a net debit: 100 − 2 = 98 and 150 − 3 = 147. 4755.00 is the balance after
        // both.
        assertTrue(shown(), shown().contains("147.00") && shown().contains("4755.00"));
        driver.clickText("147.00");
        driver.settle(1);
        assertEquals("WalletSummaryDetails", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains("₹ 147.00 Dr") && shown().contains("Prepaid-Mobile 9999900002 debited"));
        // Added after the report has opened; the deposit history screen, started afterwards, reads
        // it.
        fundRequest("UTR5501", "1000.00");
        driver.start(new Intent(AppDriver.app(), com.fennotro.wallet.DepositHistory.class));
        driver.settle(2);
        assertTrue(shown(), shown().contains("UTR5501") && shown().contains("1000"));
    }

    @Test
    public void j56SalesEarningAndCommissionReportsAddUpTheRecharges() {
        recharge(retailer, "9999900001", "100", "2");
        recharge(retailer, "9999900002", "150", "3");
        // a transfer to another retailer and a wallet order, recorded as RTToRTTransfer and the shop record them: no sales
        recharge(retailer, "RT104", "200", "0").service = "Retailer Transfer";
        recharge(retailer, "ORD1", "909", "0").service = "E-commerce";
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // the home's summary of today's recharges
        assertTrue(shown(), shown().contains("₹ 250 (2)"));
        driver.clickText("Reports");
        tapReport("Todays sales report");
        HomeSettingsJobsTest.assertFollows(driver, "Total recharge", "250.00");
        HomeSettingsJobsTest.assertFollows(driver, "Balance transfer", "200.00");
        // 5.00 is 2 + 3 commission. 3646.00 is 5000 − 98 − 147 − 200 − 909.
        assertTrue(shown(), shown().contains("5.00") && shown().contains("3646.00"));
        // yesterday, before the first payment: the wallet held 5000.00 all day
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        // Both the from and the to date are set to yesterday through the date picker.
        for (String field : new String[]{"txtFromDate", "txtToDate"}) {
            driver.click(field);
            ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(yesterday.get(java.util.Calendar.YEAR),
                    yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DAY_OF_MONTH));
            driver.clickText("OK");
        }
        driver.click("btnSearch");
        driver.settle(2);
        HomeSettingsJobsTest.assertFollows(driver, "Opening balance", "5000.00");
        HomeSettingsJobsTest.assertFollows(driver, "Closing balance", "5000.00");
        driver.back();
        tapReport("Recharge report");
        assertTrue(shown(), shown().contains("250.00") && shown().contains("2"));
        HomeSettingsJobsTest.assertFollows(driver, "Commission earned", "5.00");
        driver.back();
        tapReport("My earning");
        // My earning lists only the recharges, so the transfer's number RT104 is absent.
        assertTrue(shown(), shown().contains("Commission: ₹ 5.00") && shown().contains("Amount: ₹ 250") && !shown().contains("RT104"));
        // each row shows its operator's icon, the stand-in's picture
        HomeSettingsJobsTest.assertShows(driver, backend, () -> driver.view("lvEarning").findViewById(R.id.ivOperator), "icon_102.png");
        // the first row's "Commission: " stands just before its commission
        HomeSettingsJobsTest.assertFollows(driver, "Commission: ", "₹ 3.00");
        driver.back();
        tapReport("Commission report");
        assertTrue(shown(), shown().contains("Prepaid-Mobile") && shown().contains("₹ 5.00") && !shown().contains("Retailer Transfer"));
    }

    @Test
    public void j57InternalTransferQrCollectionAndFundRequestReports() throws Exception {
        fundRequest("UTR5701", "1000.00");
        // A 250 credit from a UPI payer, which the QR collection report lists and the payment
        // history must leave out.
        credit(retailer, "QR Collection", "250").number = "payer@upi";
        openReport(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Payment history");
        // Payment history lists the fund request only, so the 250 QR credit is absent.
        assertTrue(shown(), shown().contains("UTR5701") && shown().contains("₹ 1000") && !shown().contains("250"));
        // the banks by the names the deposit form showed for the ids it sent
        assertTrue(shown(), shown().contains("STATE BANK OF INDIA - 50100012345678") && shown().contains("STATE BANK OF INDIA - 38001234567"));
        driver.start(new Intent(AppDriver.app(), com.fennotro.reports.QRCollectionReport.class));
        driver.settle(2);
        assertTrue(shown(), shown().contains("250") && shown().contains("payer@upi"));
        driver.clickText("payer@upi");
        driver.settle(1);
        assertEquals("QRCollectionReportDetails", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains("250"));
        // a transfer to the second retailer, then the report of the transfers between retailers
        driver.start(new Intent(AppDriver.app(), com.fennotro.other_services.RTToRTTransfer.class));
        // The second retailer is looked up by mobile number before the amount is typed.
        driver.type("txtMobileNumber", "9876500002");
        driver.click("btnProceed");
        driver.settle(2);
        driver.type("txtAmount", "300");
        driver.type("txtRemark", "stock");
        driver.clickText("Transfer");
        driver.settle(2);
        driver.start(new Intent(AppDriver.app(), com.fennotro.reports.InternalPaymentTransferReport.class));
        driver.settle(2);
        // The transfer report lists the 300 transfer but not the 1000 bank deposit.
        assertTrue(shown(), shown().contains("₹ 300") && shown().contains("Second Retailer") && !shown().contains("₹ 1000"));
        // the row's label stands just before its value
        HomeSettingsJobsTest.assertFollows(driver, "Debited from:", "Second Retailer");
    }

    @Test
    public void j58DistributorSeesItsMembersTheirDetailsAndTransactions() throws Exception {
        recharge(retailer, "9999900001", "100", "2");
        // a top-up from the distributor, and a debit of 200 back to it, as the fund transfer records them (the credits)
        User distributor = backend.byMobile(Backend.DISTRIBUTOR_MOBILE);
        // The retailer gets 500 from the distributor, and the distributor gets 200 from the
        // retailer. Both are recorded as credits, with the transferer in extra.
        credit(retailer, "Fund Transfer", "500").extra.put("transferer_id", distributor.id).put("transferer_name", "Demo Distributor");
        credit(distributor, "Fund Transfer", "200").extra.put("transferer_id", retailer.id).put("transferer_name", "Demo Retailer");
        openReport(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD, "Member report");
        // 5000 − 100 + 2 + 500 = 5402.00, the retailer's wallet as the member report shows it.
        assertTrue(shown(), shown().contains("Demo Retailer") && shown().contains("5402.00"));
        driver.back();
        tapReport("Member transaction history");
        driver.clickText("Demo Retailer");
        driver.settle(2);
        assertTrue(shown(), shown().contains("9999900001"));
        driver.back();
        driver.back();
        tapReport("Member profit report");
        driver.clickText("Demo Retailer");
        driver.settle(2);
        assertTrue(shown(), shown().contains("₹ 2.00") && shown().contains("9999900001"));
        HomeSettingsJobsTest.assertShows(driver, backend, () -> driver.view("lvReport").findViewById(R.id.ivOperator), "icon_102.png");
        driver.back();
        driver.back();
        tapReport("Member wallet topup");
        driver.clickText("Demo Retailer");
        driver.settle(2);
        assertTrue(shown(), shown().contains("500") && shown().contains("Demo Distributor"));
        driver.back();
        driver.back();
        tapReport("Member credit debit report");
        // The 500 the retailer received and the 200 the distributor received show as credit and
        // debit rows.
        assertTrue(shown(), shown().contains("₹ 500") && shown().contains("₹ 200"));
        assertTrue(shown(), driver.texts().contains("Credit") && driver.texts().contains("Debit"));
        // Edit member, from the Settings tab, saves a business name, a birth date and an address: Member details shows them
        driver.back();
        driver.clickText("Settings");
        driver.settle(2);
        driver.clickText("Edit member");
        driver.settle(2);
        driver.clickText("Demo Retailer");
        driver.settle(2);
        driver.type("txtBusinessName", "DEMO MART");
        driver.click("txtBirthDate");
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 2, 5);
        driver.clickText("OK");
        ProfileMembersJobsTest.typeAddress(driver, "txtPincode", "7 MG ROAD");
        driver.click("btnUpdate");
        // The update reaches the backend asynchronously; the test waits until the retailer's
        // profile holds the new address.
        driver.settleUntil(() -> "7 MG ROAD".equals(retailer.profile.optString("address")));
        driver.start(new Intent(AppDriver.app(), com.fennotro.reports.DownlineReport.class));
        driver.settle(2);
        driver.clickText("Member details");
        driver.settle(2);
        assertEquals("MemberDetails", driver.current().getClass().getSimpleName());
        assertTrue(shown(), shown().contains(retailer.displayId) && shown().contains(Backend.DEMO_MOBILE) && driver.texts().contains("DEMO MART")
                && driver.texts().contains("05/03/1990") && driver.texts().contains("7 MG ROAD") && driver.texts().contains("HAVELI"));
        driver.start(new Intent(AppDriver.app(), com.fennotro.reports.MyDownline.class));
        driver.settle(2);
        // the names as Edit member saved them, in its capitals
        assertTrue(shown(), shown().contains("DEMO RETAILER") && shown().contains("Level 1"));
        driver.start(new Intent(AppDriver.app(), com.fennotro.reports.TotalTeamMembers.class));
        driver.settle(2);
        // The team members screen shows the current month and year, formatted in the US locale.
        assertTrue(shown(), shown().contains(new SimpleDateFormat("MMM yyyy", java.util.Locale.US).format(new java.util.Date())));
    }

    @Test
    public void anOrderPastTheWalletBalanceIsRefused() {
        // 500.00 is below the Power Bank's 799 total.
        retailer.balance = new BigDecimal("500.00");
        checkout("Power Bank", 1);
        driver.click("rbWallet");
        driver.click("orderNowView");
        driver.settle(2);
        assertEquals("Your wallet balance is low", AppDriver.lastToast());
        assertTrue(backend.shop.orders.isEmpty());
        // The wallet is unchanged and no order exists, so the refusal happened before any debit.
        assertEquals(new BigDecimal("500.00"), retailer.balance);
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderWithoutADebit() {
        checkout("Wheat Flour", 1);
        driver.click("rbCOD");
        driver.click("orderNowView");
        driver.settle(2);
        // The cash-on-delivery total is 280: 240 plus 40 delivery.
        driver.settleUntil(() -> new BigDecimal("280").equals(backend.shop.orders.get(0).total));
        assertEquals(new BigDecimal("280"), backend.shop.orders.get(0).total);
        assertEquals(new BigDecimal("5000.00"), retailer.balance);
        // No transaction of any kind is recorded for a cash-on-delivery order.
        assertTrue(backend.transactions.isEmpty());
    }

    @Test
    public void anOnlinePaymentStaysUnpaidAndPlacesNoOrder() {
        checkout("Power Bank", 1);
        driver.click("rbOnline");
        driver.click("orderNowView");
        driver.settle(2);
        // The online choice records only a payment order for 799, and nothing is placed until it
        // is paid.
        driver.settleUntil(() -> new BigDecimal("799").equals(backend.shop.paymentOrders.values().iterator().next()));
        assertEquals(new BigDecimal("799"), backend.shop.paymentOrders.values().iterator().next());
        assertTrue(backend.shop.orders.isEmpty());
        assertEquals(new BigDecimal("5000.00"), retailer.balance);
    }

    @Test
    public void aReturnBeforeDeliveryIsRefused() {
        checkout("Wheat Flour", 1);
        driver.click("rbCOD");
        driver.click("orderNowView");
        driver.settle(2);
        Shop.Order order = backend.shop.orders.get(0);
        driver.start(new Intent(AppDriver.app(), OrdersDetailsActivity.class).putExtra("OrderID", order.id));
        driver.settle(2);
        driver.click("btnReturn");
        driver.typeHint("Please enter reason", "Changed my mind");
        driver.clickText("Submit");
        driver.settle(2);
        // The order is still in the status cash on delivery left it, not delivered, so the return
        // is refused.
        assertEquals("Product is not delivered", AppDriver.lastToast());
        assertTrue(order.returns.isEmpty());
    }

    @Test
    public void aFailedRechargeIsListedButIsNoSaleAndTheHistorySearchesByNumber() {
        recharge(retailer, "9999900001", "100", "2");
        // 9000 exceeds the 4902.00 left after the first recharge, so this one is recorded as
        // failed.
        assertEquals(Txn.FAILED, recharge(retailer, "9999900002", "9000", "0").status);
        openReport(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD, "Transaction history");
        assertEquals(2, rows("lvTransactionList"));
        driver.type("txtNumber", "9999900002");
        driver.click("btnSearch");
        driver.settle(2);
        // The number search narrows the list to the one failed recharge.
        assertEquals(1, rows("lvTransactionList"));
        assertTrue(shown(), shown().contains("Failed"));
        driver.back();
        tapReport("Todays sales report");
        // The sales report counts only the successful 100, not the failed 9000.
        assertTrue(shown(), shown().contains("100.00") && !shown().contains("9000"));
    }

    @Test
    public void aRetailerGetsNoMemberReports() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.clickText("Reports");
        // the eight reports of every account; the five member reports are a distributor's (j58)
        assertEquals(8, rows("gvMenu"));
    }

    @Test
    public void theReportsAlsoOpenInTheirOwnScreen() {
        recharge(retailer, "9999900001", "100", "2");
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // The reports screen is started directly rather than through the home's tile.
        driver.start(new Intent(AppDriver.app(), com.fennotro.wallet.ReportsActivity.class));
        tapReport("Wallet summary");
        // One row, for the one seeded recharge.
        assertEquals(1, rows("lvWalletSummary"));
    }
}
