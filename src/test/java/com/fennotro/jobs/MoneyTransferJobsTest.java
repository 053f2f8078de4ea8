/*
 * Drives the app's money-transfer screens end to end under Robolectric against an in-process stub
 * backend, then checks what the screens show and what the backend recorded. Each test logs in
 * through AppDriver and walks one provider's flow: sender registration, OTP, beneficiary and a
 * transfer confirmed with the PIN. It then asserts on the current activity's class name, the
 * visible texts, the last toast, and the stub's balances and transactions. The private helpers
 * chain in a fixed order: a registered sender, then a selected beneficiary, then transfer or
 * payWithPin. setUp resets the backend before every test, so balances start from the same values.
 */
package com.fennotro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.start.AppDriver;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Backend;
import stubserver.StubServer;
import stubserver.Txn;
import stubserver.User;

/** The banking hub, the common DMT and its reports, the wallets' transfer, and the DMT providers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyTransferJobsTest {

    /**
     * Sender mobile used by every provider test. The stub keeps its senders under a provider
     * prefix plus this number, such as "dmt:" or "eko:", and that key is how the tests read each
     * OTP.
     */
    private static final String SENDER = "9123456780";
    private AppDriver driver;
    private Backend backend;
    /**
     * The demo account as the backend holds it. The tests read its balances after the app's calls,
     * so they expect this object to show the backend's changes.
     */
    private User demo;

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub once for the class; setUp calls startForApp again and resets it for each
        // test.
        StubServer.startForApp();
    }

    @Before
    public void setUp() throws Exception {
        // reset gives each test fresh accounts, senders and transactions, so the DMT wallet starts
        // at 10000.00, the figure every balance assertion below subtracts from.
        backend = StubServer.startForApp().reset();
        demo = backend.byMobile(Backend.DEMO_MOBILE);
        // A fixed device location is set before the driver is created.
        AppDriver.setLocation(19.0760, 72.8777);
        // The driver is given a directory under the system temp dir.
        driver = new AppDriver(new File(System.getProperty("java.io.tmpdir"), "test-screens"));
    }

    // J30: the banking FAB opens the hub with the DMT wallet; its add-money dialog offers the bank deposit; the older
    // DMT home shows the same wallet.
    @Test
    public void bankingHubShowsWalletsAndAddMoney() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.click("fabBanking");
        driver.settle(2);
        onScreen("MoneyTransferAEPS");
        // The demo's DMT wallet balance as the hub shows it.
        assertTrue(driver.texts().contains("₹ 10000.00"));
        driver.clickText("Add money");
        driver.settle(2);
        assertTrue(driver.texts().contains("Offline bank transfer"));
        // Only the bank deposit is offered; no UPI option appears.
        assertTrue(!driver.texts().contains("UPI ID"));
        // back closes the dialog and leaves the hub
        driver.back();
        onScreen("MoneyTransferAEPS");
        assertTrue(!driver.texts().contains("Offline bank transfer"));
        // Opening the older DMT home directly, without the FAB, must show the same 10000.00.
        driver.start(new Intent(AppDriver.app(), MoneyTransfer.class));
        driver.settle(2);
        assertTrue(driver.texts().contains("₹ 10000.00"));
    }

    // J30: an account with the services off is told how to activate and sent to its KYC to ask for it.
    @Test
    public void serviceOffAsksForActivation() {
        // The distributor account has the services off, so the FAB leads to the instructions
        // screen instead of the hub.
        driver.loginFromStart(Backend.DISTRIBUTOR_MOBILE, Backend.DISTRIBUTOR_PASSWORD);
        driver.click("fabBanking");
        driver.settle(2);
        onScreen("MoneyTransferInstructions");
        driver.clickText("Activate DMT");
        driver.settle(2);
        onScreen("Profile");
        // the KYC the request needs: the details on the form's three tabs (it opens on the KYC tab once the profile is
        // loaded), then the KYC's steps one by one (Next), with the four document photos from the host's camera
        driver.settleUntil(() -> driver.view("txtAadharNumber").isShown());
        // Switching tabs waits for the profile load above, since that load itself selects the KYC
        // tab.
        driver.clickText("Personal");
        driver.type("txtBirthDate", "05/03/1985");
        driver.type("txtBusinessName", "DEMO DISTRIBUTION");
        // Address fields are filled by the profile tests' shared helper, keyed by the pin code
        // field.
        ProfileMembersJobsTest.typeAddress(driver, "txtPinCode", "2 STATION ROAD");
        driver.clickText("KYC");
        // Each btnNext advances one KYC step, and each photo is taken on the step that shows its
        // layout.
        driver.type("txtAadharNumber", "432143214321");
        driver.click("btnNext");
        photograph("aadhaar_layout");
        photograph("aadhaar_layout_back");
        driver.click("btnNext");
        driver.type("txtPANNumber", "ABCDE4321F");
        driver.click("btnNext");
        photograph("pan_layout");
        driver.click("btnNext");
        photograph("photo_layout");
        driver.click("btnUpdate");
        driver.settle(2);
        // Saving the KYC leads to the request screen, and the backend must now hold a banking
        // request for the distributor. The list's text is the failure message.
        onScreen("MoneyTransferRequest");
        assertTrue(backend.byMobile(Backend.DISTRIBUTOR_MOBILE).bankingRequests.toString(), !backend.byMobile(Backend.DISTRIBUTOR_MOBILE).bankingRequests.isEmpty());
    }

    /** The document's photo: the host camera's picture, cropped. */
    private void photograph(String layout) {
        // Each click is followed by a short settle so the next picker screen is up before the next
        // click.
        driver.click(layout);
        driver.clickText("Take photo");
        driver.settle(1);
        driver.clickText("Crop");
        driver.settle(1);
    }

    // J31: a new sender registers with the OTP, adds two beneficiaries and sends money to the second (its row's
    // Select) with IMPS after the PIN.
    @Test
    public void commonDmtRegistersSenderAndTransfers() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // false registers with the right OTP straight away.
        registerCommonSender(false);
        addBeneficiary("Ravi Kumar", "123456789012");
        // The first addBeneficiary left Ravi's transfer form open, so back returns to the list
        // before the second is added and selected.
        driver.back();
        addBeneficiary("Asha Rao", "300012345678");
        transfer("500");
        onScreen("DMTReceipt");
        // get(0) is the transfer just made. Its account number proves the second beneficiary, not
        // the first, was paid.
        Txn txn = backend.transactions(demo).get(0);
        assertEquals(Txn.SUCCESS, txn.status);
        assertEquals("300012345678", txn.number);
        assertTrue(driver.texts().contains(txn.operatorReference));
        // 500 + 10.00 charges - 2.00 commission
        assertEquals(new BigDecimal("9492.00"), demo.dmtBalance);
        BillPaymentJobsTest.receiptPdfShows(driver, "500");
    }

    // J32: after a transfer, the hub's charges, earning, wallet summary and history show it.
    @Test
    public void dmtReportsShowTheTransfer() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        registerCommonSender(false);
        addBeneficiary("Ravi Kumar", "123456789012");
        // With 2000, the charges screen's 1 % gives the 20.00 charges asserted in the details
        // below.
        transfer("2000");
        Txn txn = backend.transactions(demo).get(0);
        // Two backs step out of the receipt and the transfer flow before the banking FAB is used.
        driver.back();
        driver.back();
        driver.click("fabBanking");
        driver.settle(2);
        driver.clickText("Charges");
        driver.type("txtAmount", "2000");
        driver.click("btnSearch");
        driver.settle(2);
        assertTrue(driver.texts().contains("1 %"));
        driver.back();
        driver.clickText("My earning");
        driver.click("btnSearch");
        driver.settle(2);
        // contains on the list's string form matches 8.00 anywhere inside a text, not only as a
        // whole entry.
        assertTrue(driver.texts().toString().contains("8.00"));
        driver.back();
        driver.clickText("Wallet summary");
        driver.click("btnSearch");
        driver.settle(2);
        // 10000.00 - 2000 - 20.00 charges + 8.00 earning = 7988.00.
        assertTrue(driver.texts().contains("₹ 7988.00"));
        driver.back();
        driver.clickText("Transaction history");
        driver.settle(2);
        driver.clickText("Tx. ID " + txn.id);
        driver.settle(1);
        onScreen("DMTTransactionHistoryDetails");
        assertTrue(driver.texts().contains(txn.operatorReference));
        HomeSettingsJobsTest.assertFollows(driver, "Charges", "20.00");
        // the sender, the beneficiary and the bank
        assertTrue(driver.texts().toString(), driver.texts().contains(SENDER) && driver.texts().contains("Ravi Kumar")
                && driver.texts().contains("State Bank of India"));
        // the paged history (MoneyTransferAEPS3's): a search for another transaction leaves none of the earlier rows
        driver.start(new Intent(AppDriver.app(), MoneyTransferAEPS3.class));
        // The paged history lists this transfer. The search then uses txn.id + "0", the id with a
        // digit appended, which matches no transaction, so the earlier rows must be cleared rather
        // than kept.
        driver.settle(2);
        driver.clickText("Transaction history");
        driver.settle(2);
        assertTrue(driver.texts().contains("Tx. ID " + txn.id));
        driver.type("txtTransactionID", txn.id + "0");
        driver.click("btnSearch");
        driver.settle(2);
        assertTrue(driver.texts().toString(), !driver.texts().contains("Tx. ID " + txn.id));
    }

    // J32: the paged history searched again pages on as before: each of 15 transfers shows once.
    @Test
    public void pagedHistorySearchedAgainShowsEachTransferOnce() {
        // Seeds 15 paid DMT transactions directly in the backend, with distinct amounts from 100
        // to 114, more than one page of history.
        for (int i = 0; i < 15; i++) {
            Txn txn = backend.newTxn(demo);
            txn.service = "DMT";
            txn.wallet = Backend.DMT;
            txn.amount = new BigDecimal(100 + i);
            backend.pay(txn);
        }
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), MoneyTransferAEPS3.class));
        driver.settle(2);
        driver.clickText("Transaction history");
        driver.settle(2);
        // The activity is kept before searching, so its resultList can be counted after the second
        // page loads.
        DMTTransactionHistory1 history = (DMTTransactionHistory1) driver.current();
        // This is the repeated search the test is named for. Paging after it must not stack a
        // second copy of the first page.
        driver.click("btnSearch");
        driver.settle(2);
        // scrolling on to the oldest transfer brings the second page
        driver.clickText("Tx. ID " + backend.transactions(demo).get(14).id);
        driver.settle(2);
        // 15 rows for 15 transfers; a duplicated row from the repeated search or the next page
        // would push the count above 15.
        assertEquals(15, history.resultList.size());
    }

    // J33: moving money from the main wallet to the DMT wallet.
    @Test
    public void internalTransferMovesMainToDmt() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        Intent intent = new Intent(AppDriver.app(), InternalPaymentTransfer.class);
        // Wallet ids as extras; the balances asserted below show 1 is the main wallet and 2 the
        // DMT wallet.
        intent.putExtra("from_wallet", 1);
        intent.putExtra("to_wallet", 2);
        driver.start(intent);
        driver.settle(2);
        driver.type("txtAmount", "700");
        driver.click("btnTransfer");
        driver.clickText("Yes");
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(2);
        // Polls the backend's main balance until it reaches 4300.00, then asserts both wallets.
        driver.settleUntil(() -> new BigDecimal("4300.00").equals(demo.balance));
        // Main 5000.00 - 700 = 4300.00, and DMT 10000.00 + 700 = 10700.00.
        assertEquals(new BigDecimal("4300.00"), demo.balance);
        assertEquals(new BigDecimal("10700.00"), demo.dmtBalance);
    }

    // J34: the hub's money transfer is Eko's: registration, OTP, recipient, transfer.
    @Test
    public void ekoRegistersCustomerAndTransfers() throws Exception {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.click("fabBanking");
        driver.settle(2);
        driver.clickText("Money transfer");
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        driver.type("txtName", "Sita Devi");
        driver.type("txtAddress", "Pune");
        // Clicking the birth-date field opens a date picker, and Ok accepts its preset date.
        driver.click("txtBirthDate");
        driver.clickText("Ok");
        driver.click("btnRegister");
        driver.settle(2);
        // The OTP comes from the stub's sender record under the "eko:" key.
        driver.type("otp_view", backend.senders.get("eko:" + SENDER).otp);
        driver.settle(2);
        onScreen("EkoRecipients");
        driver.click("fabAdd");
        driver.settle(2);
        driver.type("txtBeneficiaryName", "Ravi Kumar");
        pick("txtBeneficiaryBank", "HDFC Bank");
        driver.type("txtAccountNumber", "223456789012");
        driver.type("txtBeneficiaryMobile", "9000000001");
        driver.click("btnAdd");
        driver.settle(2);
        driver.clickText("Select");
        driver.settle(2);
        pick("txtMode", "IMPS");
        driver.type("txtAmount", "1500");
        driver.click("btnViewCharges");
        driver.settle(2);
        // Charges are 15.00 on 1500. The balance then falls to 8491.00, that is 10000.00 - 1500 -
        // 15.00 + 6.00.
        HomeSettingsJobsTest.assertFollows(driver, "Charges", "15.00");
        payWithPin("1500");
        onScreen("DMTReceipt");
        assertEquals(new BigDecimal("8491.00"), demo.dmtBalance);
        BillPaymentJobsTest.receiptPdfShows(driver, "1500");
        // the hub's Money transfer again: the sender's limit card counts the transfer
        driver.start(new Intent(AppDriver.app(), EkoMobileVerification.class));
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        onScreen("EkoRecipients");
        // The limit card shows 1500 used, 23500 left and 6%, which is 1500 of the 25000 total.
        assertTrue(driver.texts().toString(), driver.texts().contains("1500") && driver.texts().contains("23500")
                && driver.texts().contains("6%"));
    }

    // J35: GoProcessing: registration with the state, the sender's OTP, beneficiary, transfer confirmed by OTP.
    @Test
    public void goProcessingRegistersSenderAndTransfers() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), GPMobileVerification.class));
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        driver.clickText("Continue");
        driver.settle(2);
        driver.type("txtCustomerName", "Sita Devi");
        driver.type("txtAddress", "MG Road");
        driver.type("txtCity", "Pune");
        driver.type("txtPincode", "411001");
        ((Spinner) driver.view("spState")).setSelection(1);
        // After registration the mobile is entered again; this second pass takes the
        // now-registered sender to the OTP screen.
        driver.click("btnRegister");
        driver.settle(2);
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        driver.clickText("Continue");
        driver.settle(2);
        driver.type("otp_view", backend.senders.get("gp:" + SENDER).otp);
        driver.settle(2);
        onScreen("GPBeneficiaries");
        driver.click("fabAdd");
        driver.settle(2);
        driver.type("txtBeneficiaryName", "Ravi Kumar");
        pick("txtBeneficiaryBank", "HDFC Bank");
        driver.type("txtIFSCCode", "HDFC0000001");
        driver.type("txtAccountNumber", "623456789012");
        driver.click("btnAdd");
        driver.settle(2);
        // The add is confirmed by a toast with the beneficiary count.
        assertEquals("Beneficiaries: 1", AppDriver.lastToast());
        driver.clickText("Select");
        driver.settle(2);
        pick("txtMode", "NEFT");
        // NEFT asks for the sender's OTP after the PIN. 10000.00 - 4970.00 = 5030, that is 30.00
        // taken beyond the 5000.
        payWithPin("5000");
        driver.type("otp_view", backend.senders.get("gp:" + SENDER).otp);
        driver.settle(2);
        onScreen("DMTReceipt");
        assertEquals(new BigDecimal("4970.00"), demo.dmtBalance);
    }

    // J36: InstantPay, the services catalogue's money transfer (reached from an offer): remitter registration, OTP,
    // beneficiary, transfer.
    @Test
    public void instantPayRegistersRemitterAndTransfers() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // The flow is reached from the Offers menu, through the FIRST50 offer's Money transfer
        // link.
        driver.menu("Offers");
        driver.settle(2);
        driver.clickText("FIRST50");
        driver.settle(2);
        driver.clickText("Money transfer");
        driver.settle(1);
        onScreen("INSTPayMobileVerification");
        driver.type("txtMobileNumber", SENDER);
        // The terms checkbox is ticked before Ok.
        driver.click("cbTerms");
        driver.clickText("Ok");
        driver.settle(2);
        driver.type("txtFirstName", "Sita");
        driver.type("txtLastName", "Devi");
        driver.type("txtPincode", "411001");
        driver.click("btnRegister");
        driver.settle(2);
        driver.type("otp_view", backend.senders.get("instpay:" + SENDER).otp);
        driver.settle(3);
        onScreen("INSTPayBeneficiaries");
        driver.click("fabAdd");
        driver.settle(2);
        // The bank-account radio is chosen before the account fields are filled.
        driver.click("rbBankAccount");
        driver.type("txtBeneficiaryName", "Ravi Kumar");
        pick("txtBeneficiaryBank", "State Bank of India");
        driver.type("txtAccountNumber", "323456789012");
        driver.type("txtBeneficiaryMobile", "9000000001");
        driver.click("btnAdd");
        driver.settle(2);
        driver.clickText("Select");
        driver.settle(2);
        pick("txtMode", "IMPS");
        driver.type("txtRemark", "Rent");
        payWithPin("1000");
        onScreen("DMTReceipt");
        // 10000.00 - 8994.00 = 1006, that is 6.00 taken beyond the 1000.
        assertEquals(new BigDecimal("8994.00"), demo.dmtBalance);
    }

    // J37: Netlink from the older hub's second money transfer: registration, the OTP (a wrong one first), two
    // beneficiaries, transfer.
    @Test
    public void netlinkRegistersSenderAndTransfers() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        driver.start(new Intent(AppDriver.app(), MoneyTransferAEPS2.class));
        driver.settle(2);
        driver.click("dmt_money_transfer_2");
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        driver.type("txtName", "Sita Devi");
        driver.click("btnRegister");
        driver.settle(2);
        onScreen("NetlinkVerifyOTP");
        String code = backend.senders.get("netlink:" + SENDER).otp;
        // Changes only the first digit, so the code is wrong but keeps its length. For example,
        // "123456" becomes "223456"; any other first digit becomes '1'.
        driver.type("otp_view", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        driver.settle(2);
        // The wrong code keeps the OTP screen up and shows an "Invalid OTP" toast.
        assertEquals("Invalid OTP", AppDriver.lastToast());
        onScreen("NetlinkVerifyOTP");
        driver.type("otp_view", code);
        driver.settle(2);
        onScreen("NetlinkBeneficiaries");
        // Each row holds name, bank, IFSC and account number.
        String[][] beneficiaries = {{"Ravi Kumar", "HDFC Bank", "HDFC0000001", "423456789012"}, {"Asha Rao", "State Bank of India", "SBIN0000001", "300012345678"}};
        for (String[] beneficiary : beneficiaries) {
            driver.click("fabAdd");
            driver.settle(2);
            driver.type("txtBeneficiaryName", beneficiary[0]);
            pick("txtBeneficiaryBank", beneficiary[1]);
            driver.type("txtIFSCCode", beneficiary[2]);
            driver.type("txtAccountNumber", beneficiary[3]);
            driver.click("btnAdd");
            driver.settle(2);
        }
        assertEquals(2, ((ListView) driver.view("lvBeneficiaries")).getCount());
        // The receipt check below shows this first Select paid Ravi's account 423456789012.
        driver.clickText("Select");
        driver.settle(2);
        payWithPin("800");
        onScreen("DMTReceipt");
        Txn txn = backend.transactions(demo).get(0);
        assertTrue(driver.texts().toString(), driver.texts().contains(txn.operatorReference) && driver.texts().contains("423456789012"));
        // 800 + 10.00 charges - 3.20 commission
        assertEquals(new BigDecimal("9193.20"), demo.dmtBalance);
    }

    // J38: Teldevik, the second bank's money transfer (AllServices1's Money Transfer 2 opens the hub with its items):
    // remitter check and registration with its OTP, beneficiary, transfer.
    @Test
    public void teldevikRegistersRemitterAndTransfers() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // A shared helper from the AEPS wallet tests opens the hub item by its two labels.
        AepsWalletJobsTest.hubItem(driver, "Money Transfer 2", "Bank money transfer 2");
        onScreen("TeldevikMobileVerification");
        driver.type("txtMobileNumber", SENDER);
        driver.click("cbTerms");
        driver.clickText("Ok");
        driver.settle(2);
        driver.type("txtFirstName", "Sita");
        driver.type("txtLastName", "Devi");
        driver.type("txtAddress", "Pune");
        driver.type("txtPincode", "411001");
        driver.click("txtBirthDate");
        driver.clickText("Ok");
        // Teldevik takes the OTP on the registration form itself, so it is typed before
        // btnRegister.
        driver.type("txtOTP", backend.senders.get("teldevik:" + SENDER).otp);
        driver.click("btnRegister");
        driver.settle(3);
        onScreen("TeldevikBeneficiaries");
        driver.click("fabAdd");
        driver.settle(2);
        driver.type("txtBeneficiaryName", "Ravi Kumar");
        pick("txtBeneficiaryBank", "Punjab National Bank");
        driver.type("txtAccountNumber", "523456789012");
        driver.type("txtIFSCCode", "PUNB0000001");
        // A beneficiary here also needs a birth date, an address and a pin code.
        driver.click("txtBirthDate");
        driver.clickText("Ok");
        driver.type("txtAddress", "Pune");
        driver.type("txtPincode", "411001");
        driver.click("btnAdd");
        driver.settle(2);
        driver.clickText("Select");
        driver.settle(2);
        // The transfer form asks again for birth date, address and pin code before the amount.
        driver.click("txtBirthDate");
        driver.clickText("Ok");
        driver.type("txtAddress", "Pune");
        driver.type("txtPincode", "411001");
        driver.type("txtRemark", "Rent");
        transfer("3000");
        onScreen("DMTReceipt");
        // 10000.00 - 6982.00 = 3018, that is 18.00 taken beyond the 3000.
        assertEquals(new BigDecimal("6982.00"), demo.dmtBalance);
    }

    // A transfer past the sender's limit or the wallet's balance is refused and moves nothing; a wrong OTP
    // leaves the sender unverified.
    @Test
    public void refusedTransfersAndWrongOtp() {
        driver.loginFromStart(Backend.DEMO_MOBILE, Backend.DEMO_PASSWORD);
        // true tries a wrong OTP first.
        registerCommonSender(true);
        addBeneficiary("Ravi Kumar", "123456789012");
        // The DMT balance is set on the shared object directly, so 500 exceeds it.
        demo.dmtBalance = new BigDecimal("100.00");
        transfer("500");
        // The refused transfer stays on the transfer form.
        onScreen("DMTMoneyTransfer");
        assertEquals("Insufficient balance", AppDriver.lastToast());
        // Raising the balance to 50000.00 lets 26000 fit the wallet, so the refusal can only come
        // from the sender's limit. The unchanged 50000.00 afterwards shows nothing moved.
        demo.dmtBalance = new BigDecimal("50000.00");
        // payWithPin, not transfer: the form is still open with the mode picked for the refused
        // attempt.
        payWithPin("26000");
        assertTrue(AppDriver.lastToast().startsWith("Amount exceeds"));
        assertEquals(new BigDecimal("50000.00"), demo.dmtBalance);
    }

    /** Registers SENDER with the common DMT; with wrongOtp, a wrong code is tried first and leaves it unverified. */
    private void registerCommonSender(boolean wrongOtp) {
        driver.start(new Intent(AppDriver.app(), DMTMobileVerification.class));
        driver.type("txtMobileNumber", SENDER);
        driver.clickText("Ok");
        driver.settle(2);
        // Continue takes an unregistered number to the sender form.
        driver.clickText("Continue");
        driver.type("txtSenderName", "Sita Devi");
        driver.click("btnRegister");
        driver.settle(2);
        if (wrongOtp) {
            // Picks a code sure to differ from the real one: "111111" if the OTP is "000000",
            // otherwise "000000".
            driver.type("otp_view", "000000".equals(backend.senders.get("dmt:" + SENDER).otp) ? "111111" : "000000");
            driver.settle(2);
            onScreen("DMTVerificationCode");
            assertTrue(!backend.senders.get("dmt:" + SENDER).verified);
        }
        // The right OTP leads to the beneficiary list.
        driver.type("otp_view", backend.senders.get("dmt:" + SENDER).otp);
        driver.settle(2);
        onScreen("DMTBeneficiaries");
    }

    /**
     * Adds a State Bank of India beneficiary and opens its transfer form. The two-argument
     * clickText picks the Select for the row with that name, so the right row is chosen when
     * several are listed.
     */
    private void addBeneficiary(String name, String account) {
        driver.click("fabAdd");
        driver.settle(2);
        driver.type("txtBeneficiaryName", name);
        pick("txtBeneficiaryBank", "State Bank of India");
        driver.type("txtAccountNumber", account);
        driver.type("txtBeneficiaryMobile", "9000000001");
        driver.click("btnAdd");
        driver.settle(2);
        driver.clickText("Select", name);
        driver.settle(2);
    }

    /**
     * Sets IMPS, then pays; the caller must already be on a beneficiary's transfer form.
     */
    private void transfer(String amount) {
        pick("txtMode", "IMPS");
        payWithPin(amount);
    }

    /**
     * Types the amount and views the charges before Transfer, then answers Yes and enters the demo
     * PIN in the OTP view.
     */
    private void payWithPin(String amount) {
        driver.type("txtAmount", amount);
        driver.click("btnViewCharges");
        driver.settle(2);
        driver.click("btnTransfer");
        driver.clickText("Yes");
        driver.type("otp_view", Backend.DEMO_PIN);
        driver.settle(2);
    }

    /** Types the first word of the choice into the field and picks the choice from its suggestions. */
    private void pick(String field, String choice) {
        // For "State Bank of India" this types "State", the first space-separated word; the half
        // settle lets the suggestions show.
        driver.type(field, choice.split(" ")[0]);
        driver.settle(0.5);
        driver.clickText(choice);
    }

    /**
     * Compares the current activity's simple class name, so a screen is named without referencing
     * its class.
     */
    private void onScreen(String name) {
        assertEquals(name, driver.current().getClass().getSimpleName());
    }
}
