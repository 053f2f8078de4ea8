/*
 * Confirms a gas bill payment. It reads the operator, customer ID, amount and any fetched bill
 * fields from the launching intent. The user can attach a promocode picked in SelectPromocode
 * (request 1234), and on confirm the flow either goes through EnterPIN (request 9874) or submits
 * directly. submitRecharge sends the encrypted parameters and finishes with a RECHARGE_SUBMITTED
 * result right after calling send(), without waiting in this method for a reply. Separately,
 * onValue stores a wallet balance and requests payment settings, and onSettings builds a payment
 * menu dialog whose listeners receive this activity.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import app.listeners.SettingsListener;
import app.paymentmenu.GasBillSubmitListener;
import app.paymentmenu.GasWalletBalanceListener;
import app.results.ResponseHandler;

import java.util.HashMap;

import payment.PaymentMenuListener;

public class GasBillConfirm extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

    /**
     * tvPromocodeID also acts as state: submitRecharge reads its trimmed text back as
     * promocode_id, so an empty text means no promocode is applied.
     */
    public TextView tvOperator, tvCustomerID, tvName, tvDueDate, tvBillAmount,
            tvDistributorName, tvLPGID, tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription;
    public EditText txtAmount;
    public Button btnConfirm;
    /**
     * Status becomes "1" after a successful PIN check and "0" when the PIN is skipped. BillDetails
     * stays empty unless the intent carries bill data, and bal keeps "0.00" until onValue runs.
     */
    public String Operator, CustomerID, OperatorID, BillDetails = "", Status = "1", bal = "0.00";
    public ImageView ivOperator, ivRemove;
    public LinearLayout promocode_layout, billLayout;

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed is called before the superclass, so the Up arrow behaves like the back
        // key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvOperator = findViewById(R.id.tvOperator);
        tvCustomerID = findViewById(R.id.tvCustomerID);
        txtAmount = findViewById(R.id.txtAmount);
        btnConfirm = findViewById(R.id.btnConfirm);
        ivOperator = findViewById(R.id.ivOperator);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocode_layout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        tvName = findViewById(R.id.tvName);
        tvDueDate = findViewById(R.id.tvDueDate);
        tvBillAmount = findViewById(R.id.tvBillAmount);
        tvDistributorName = findViewById(R.id.tvDistributorName);
        tvLPGID = findViewById(R.id.tvLPGID);

        tvApplyPromocode.setPaintFlags(tvApplyPromocode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The promocode block stays hidden until a promocode comes back from SelectPromocode.
        promocode_layout.setVisibility(View.GONE);

        // The bill block stays hidden unless the intent carries every fetched bill field checked
        // below.
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five base extras must be present. If any is missing, Operator, CustomerID and
        // OperatorID stay null, the amount field is left empty and the bill block is never
        // considered.
        if (intent.hasExtra("Operator") && intent.hasExtra("CustomerID") && intent.hasExtra("Amount") &&
                intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {

            Operator = intent.getStringExtra("Operator");
            CustomerID = intent.getStringExtra("CustomerID");
            String Amount = intent.getStringExtra("Amount");
            OperatorID = intent.getStringExtra("OperatorID");
            txtAmount.setText(Amount);

            // The bill block is shown only when all five bill extras exist; one missing key hides
            // every bill field.
            if (intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name") && intent.hasExtra("DistributorName")
                    && intent.hasExtra("LpgID")) {

                billLayout.setVisibility(View.VISIBLE);

                String DueDate = intent.getStringExtra("DueDate");
                String BillAmount = intent.getStringExtra("BillAmount");
                String Name = intent.getStringExtra("Name");
                String DistributorName = intent.getStringExtra("DistributorName");
                String LpgID = intent.getStringExtra("LpgID");
                tvDueDate.setText(DueDate);
                tvName.setText(Name);
                tvDistributorName.setText(DistributorName);
                tvLPGID.setText(LpgID);
                tvBillAmount.setText(BillAmount);

                // The fetched bill amount replaces the passed Amount only if it parses to a
                // positive number. For example, "250.00" overwrites it, while "0" or "N/A" parses
                // to 0 or fails and leaves the intent's Amount in place.
                double amt;
                try {
                    amt = Double.parseDouble(BillAmount);
                } catch (Exception e) {
                    amt = 0;
                }
                if (amt > 0) {
                    txtAmount.setText(BillAmount);
                }

                // BillDetails is nested here, so it is kept only when the full bill block was
                // accepted; otherwise bill_fetch is sent empty.
                if (intent.hasExtra("BillDetails")) {
                    BillDetails = intent.getStringExtra("BillDetails");
                }
            }
        }

        tvCustomerID.setText(CustomerID);
        tvOperator.setText(Operator);

        // The operator image is read even when the guard above failed.
        byte[] bytes = intent.getByteArrayExtra("OperatorImage");
        ivOperator.setImageBitmap(AppUtils.bytesToBitmap(bytes));

        tvApplyPromocode.setOnClickListener(view -> {
            // The picker receives the current trimmed amount, the operator ID and the "GAS"
            // service type, and its choice returns through onActivityResult under request code
            // 1234.
            Intent intent1 = new Intent(GasBillConfirm.this, SelectPromocode.class);
            FormFields.putTrimmedExtra(txtAmount, intent1, "recharge_amount");
            intent1.putExtra("operator_id", OperatorID);
            intent1.putExtra("service_type", "GAS");
            startActivityForResult(intent1, 1234);
        });

        ivRemove.setOnClickListener(view -> {
            // Clearing the ID view removes the promocode from the next submission, because
            // submitRecharge reads tvPromocodeID directly.
            tvPromocodeID.setText("");
            tvPromocode.setText("");
            tvPromocodeDescription.setText("");
            promocode_layout.setVisibility(View.GONE);
            tvApplyPromocode.setVisibility(View.VISIBLE);
        });

        ViewUtils.applyClickAnimation(btnConfirm, tvApplyPromocode, ivRemove);
    }

    public void onBackClick(View view) { onBackPressed(); }

    public void onConfirmClick(View view) {

        // Unparsable text counts as 0. For example, "abc" gives 0 and "-5" gives -5; both show the
        // error, and only a positive amount proceeds.
        double amt;
        try {
            amt = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amt = 0;
        }
        if (amt <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            SharedPreferences pre = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // A missing preference counts as true, so the PIN is required until "validate_pin" has
            // been stored as false.
            boolean validate_pin = pre.contains("validate_pin") ? pre.getBoolean("validate_pin", false) : true;
            if (validate_pin) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "GAS");
                // Submission waits for EnterPIN; the reply is handled under request code 9874.
                startActivityForResult(intent, 9874);
            } else {
                // Skipping the PIN submits with checkToken "0" instead of "1".
                Status = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The recharge is submitted only when EnterPIN returns a true Status. A cancelled, false
        // or missing result leaves the screen open with nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            boolean isRecharge = FormFields.booleanExtra(data, "Status", false);
            if (isRecharge) {
                Status = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The chosen promocode fills the views, and the "apply" link is hidden so only one
            // promocode is shown at a time.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            tvPromocodeID.setText(promocode_id);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);
            promocode_layout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results with request code 0 are passed on to ResponseHandler; other unmatched
            // results are ignored.
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void submitRecharge(String checkToken) {
        // Every value is passed through AppUtils.encrypt before sending. checkToken carries "1"
        // after a PIN check or "0" when it was skipped, and bill_fetch is empty when no bill was
        // fetched.
        HashMap<String, String> params = new HashMap<>();
        params.put("gas_number", AppUtils.encrypt(CustomerID));
        params.put("gas_operator", AppUtils.encrypt(OperatorID));
        FormFields.putEncryptedText(txtAmount, params, "gas_amount");
        params.put("promocode_id", AppUtils.encrypt(tvPromocodeID.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));
        params.put("bill_fetch", AppUtils.encrypt(BillDetails));

        SecureRequestSender submit = new SecureRequestSender(this, ApiUrls.GAS_RECHARGE, params);
        submit.send();

        // The activity finishes right after send(), returning RECHARGE_SUBMITTED and the trimmed
        // amount to its caller. setResult only hands back the extras and does not start the Gas
        // component named on the intent.
        Intent intent = new Intent(this, Gas.class);
        intent.putExtra("Response", ResultCodes.RECHARGE_SUBMITTED.toString());
        FormFields.putTrimmedExtra(txtAmount, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onPaymentResult(String Response) {
        // Returns the same result shape as submitRecharge, but with the response string delivered
        // by the payment menu flow.
        Intent intent = new Intent(this, Gas.class);
        intent.putExtra("Response", Response);
        FormFields.putTrimmedExtra(txtAmount, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onValue(String bal) {
        // The balance is kept for onSettings. This activity, which implements SettingsListener, is
        // passed to the settings request along with it.
        this.bal = bal;
        new EcommerceApiCallback(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, true, 5).execute();
    }

    @Override
    public final void onSettings(Boolean wallet, Boolean upi, Boolean pg, Boolean smartpg, Boolean vnet, Boolean isDirectSignup, String minWalletBalance, String pgCustomerKey, String joinGroupID, String callingNumber, Boolean directCashfree, String dmrCharge) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);

        RoundRectView wallet_layout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = dialogView.findViewById(R.id.upi_layout);

        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        // Of all the settings flags, only smartpg is used: it decides whether the UPI option is
        // offered.
        if (smartpg) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        // The wallet label is formatted from a string resource with the app name inserted.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(bal);

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own shape
        // is visible around the dialog.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners receive the dialog so they can dismiss it. The wallet listener also gets
        // the balance view.
        wallet_layout.setOnClickListener(new GasWalletBalanceListener(this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new GasBillSubmitListener(this, alertDialog));

    }
}
