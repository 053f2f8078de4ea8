/*
 * Displays one Transaction passed in by intent and offers actions on it: calling support, copying
 * the operator reference, sharing a text summary, opening a dispute, retrying the same service,
 * and viewing a receipt. onCreate fills the views only when both the Transaction and isReportView
 * extras are present; otherwise transaction and serviceType stay null and transactionId stays
 * empty. The support call first makes sure the CALL_PHONE permission is held, then fetches the
 * CUSTOMER_SUPPORT number. That reply arrives in onResult and is dialed straight away. Retry maps
 * the stored service type to the matching recharge or payment screen and passes the transaction's
 * fields along as extras.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class TransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    /**
     * Request code that ties the permission request in onSupportCallClick to its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALL_PHONE_CODE = 6479;

    public ImageView operatorImage;
    public TextView statusText, numberText, amountText, operatorText, dateText, transactionIdText, operatorReferenceText, errorText;
    public LinearLayout shareLayout, disputeLayout, buttonLayout;
    public LinearLayout supportCallLayout;
    public AppCompatButton retryButton;

    public Transaction transaction;
    /**
     * transactionId starts empty, so share and dispute send an empty ID instead of null when no
     * Transaction extra arrived. serviceType is set only from the transaction and is read by
     * onRetryClick.
     */
    public String transactionId = "", serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        statusText = findViewById(R.id.tvStatus);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        operatorText = findViewById(R.id.tvOperator);
        dateText = findViewById(R.id.tvDate);
        transactionIdText = findViewById(R.id.tvTransactionID);
        operatorReferenceText = findViewById(R.id.tvOperatorReference);
        errorText = findViewById(R.id.tvError);

        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);

        retryButton = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);

        AppCompatButton btnViewReceipt = findViewById(R.id.btnViewReceipt);
        // The receipt button is hidden from the start, and nothing in this class makes it visible
        // again.
        btnViewReceipt.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (Transaction) intent.getSerializableExtra("Transaction");
            boolean isReportView = FormFields.booleanExtra(intent, "isReportView", false);
            // Report view is read-only: both the retry button and the whole button row are hidden.
            if (isReportView) {
                retryButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            transactionId = transaction.getTransactionID();
            numberText.setText(transaction.getNumber());
            amountText.setText(transaction.getAmount());
            transactionIdText.setText("Tx. ID " + transaction.getTransactionID());
            dateText.setText(transaction.getTransactionDateTime());
            operatorText.setText(transaction.getOperator());

            AppUtils.loadBannerImage(TransactionHistoryDetails.this, operatorImage, transaction.getOperatorImage());

            // The raw status string is compared with each TransactionStatus constant's toString. A
            // status matching none of them leaves the status text, colors and background as the
            // layout defines them.
            if (transaction.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
                statusText.setBackground(getDrawable(R.drawable.green_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.getStatus().equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
                statusText.setBackground(getDrawable(R.drawable.red_background));
                transactionIdText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.getStatus().equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
                statusText.setBackground(getDrawable(R.drawable.yellow_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.getStatus().equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
                statusText.setBackground(getDrawable(R.drawable.blue_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
                statusText.setBackground(getDrawable(R.drawable.gray_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.gray));
            }

            operatorReferenceText.setText(transaction.getOperatorReference());
            errorText.setText(transaction.getError());
            serviceType = transaction.getServiceType();
        }

        ViewUtils.applyStyle(supportCallLayout, shareLayout, disputeLayout, retryButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSupportCallClick(View v) {
        // Without the permission, a request is raised and the flow continues in
        // onRequestPermissionsResult. With it, the support number is fetched right away.
        if (ContextCompat.checkSelfPermission(TransactionHistoryDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_CALL_PHONE_CODE);
            } else {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_CALL_PHONE_CODE);
            }
        } else {
            new ApiRequestTask(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).send();
        }
    }

    @Override
    public void onResult(String response, boolean isError) {
        // Only the support-number request uses this activity as listener, so every successful
        // reply is parsed as that object.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String mobileNumber = jsonObject.getString("customer_support");
                // When several numbers are listed, only the first is dialed, trimmed: "111, 222"
                // dials 111.
                if (mobileNumber.contains(",")) {
                    mobileNumber = mobileNumber.split(",")[0].trim();
                }
                // ACTION_CALL places the call directly without a dialer confirmation, which is why
                // CALL_PHONE is checked first. The fixed +91 prefix is put before the number.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:+91" + mobileNumber));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onCopyClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The text is copied from the view rather than from the transaction, so it is exactly what
        // is displayed, trimmed.
        ClipData clip = ClipData.newPlainText("Operator Reference", operatorReferenceText.getText().toString().trim());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(TransactionHistoryDetails.this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    public void onDisputeClick(View v) {
        Intent intent = new Intent(TransactionHistoryDetails.this, Dispute.class);
        // Only the ID string is handed to Dispute, under the "TransactionID" key.
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CALL_PHONE_CODE:
                // An empty grantResults, as on an interrupted request, counts as a denial and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ApiRequestTask(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).send();
                } else {
                    AppUtils.showToast(TransactionHistoryDetails.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public void onRetryClick(View v) {
        Intent intent = null;
        // The service names must match exactly, including case ("GAS", "BroadBand", "Loan Emi").
        // An unknown type leaves intent null, and nothing starts.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            // Mobile retries carry the full set of extras, including circle and IDs, plus a
            // ServiceType extra, so the screen can tell prepaid from postpaid.
            intent = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Circle", transaction.getCircle());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("CircleID", transaction.getCircleID());
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(TransactionHistoryDetails.this, DTHActivity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
        } else if (serviceType.equals("Landline")) {
            intent = new Intent(TransactionHistoryDetails.this, Landline.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
        } else if (serviceType.equals("Electricity")) {
            // Electricity sends the operator under "Provider" and is left out of the shared extras
            // below, so it gets no Amount.
            intent = new Intent(TransactionHistoryDetails.this, Electricity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Provider", transaction.getOperator());
        } else if (serviceType.equals("GAS")) {
            intent = new Intent(TransactionHistoryDetails.this, Gas.class);
        } else if (serviceType.equals("Insurance")) {
            intent = new Intent(TransactionHistoryDetails.this, Insurance.class);
        } else if (serviceType.equals("FasTag")) {
            intent = new Intent(TransactionHistoryDetails.this, Fastag.class);
        } else if (serviceType.equals("Loan Emi")) {
            intent = new Intent(TransactionHistoryDetails.this, Loan.class);
        } else if (serviceType.equals("Google Play")) {
            intent = new Intent(TransactionHistoryDetails.this, GooglePlayStore.class);
        } else if (serviceType.equals("Water")) {
            intent = new Intent(TransactionHistoryDetails.this, Water.class);
        } else if (serviceType.equals("BroadBand")) {
            intent = new Intent(TransactionHistoryDetails.this, Broadband.class);
        } else if (serviceType.equals("Utilities Payments")) {
            intent = new Intent(TransactionHistoryDetails.this, UtilitiesPayments.class);
        } else if (serviceType.equals("Gift Vouchers")) {
            intent = new Intent(TransactionHistoryDetails.this, GiftVouchers.class);
        } else if (serviceType.equals("Metro")) {
            intent = new Intent(TransactionHistoryDetails.this, Metro.class);
        }

        if (intent != null) {
            // Every mapped type except mobile and electricity gets Number, Operator and Amount
            // here. For DTH and Landline this writes the same values again under the same keys.
            if (!serviceType.equals("Prepaid-Mobile") && !serviceType.equals("Postpaid-Mobile") && !serviceType.equals("Electricity")) {
                intent.putExtra("Number", transaction.getNumber());
                intent.putExtra("Operator", transaction.getOperator());
                intent.putExtra("Amount", transaction.getAmount());
            }
            // OperatorID is added for every mapped service; for mobile it overwrites the identical
            // value set above.
            intent.putExtra("OperatorID", transaction.getOperatorID());
            startActivity(intent);
        }
    }

    public void onShareClick(View v) {
        // The summary is built from the displayed texts, so the status is the localized label
        // shown on screen, and the amount is prefixed with the rupee string resource.
        String shareBody = "Number: " + numberText.getText().toString().trim() + "\n"
                + operatorText.getText().toString().trim() + "\n"
                + "Status: " + statusText.getText().toString().trim() + "\n"
                + "Amount: " + getResources().getString(R.string.rupee) + " " + amountText.getText().toString().trim() + "\n"
                + "Tx. ID.: " + transactionId + "\n"
                + "Op. Ref.: " + operatorReferenceText.getText().toString().trim();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // A chooser is always shown, so the user picks the target app each time.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
    }

    public void onViewReceiptClick(View v) {
        Intent intent = new Intent(TransactionHistoryDetails.this, BillPaymentReceipt.class);
        // The same Transaction object received in onCreate is forwarded, and it is null if that
        // extra was missing.
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }

}
