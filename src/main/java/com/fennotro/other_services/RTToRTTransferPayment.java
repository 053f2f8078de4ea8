/*
 * Confirms and sends a wallet transfer to the retailer chosen on the previous screen. onCreate
 * shows the recipient from the intent extras, loads their photo in the background and starts a
 * RequestHandler request; onValue writes the value it delivers into the balance view.
 * onTransferClick checks the amount against that displayed balance and requires a remark. It then
 * either asks for the transfer PIN through EnterPIN or calls submitTransfer directly. onResult
 * shows the server message and, on status 1, returns RESULT_OK so that the calling screen closes
 * as well.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.EnterPIN;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ValueCallback;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import app.core.RequestHandler;

import org.json.JSONObject;

public class RTToRTTransferPayment extends AppCompatActivity implements ValueCallback, ResponseListener {

    public ImageView photoView;
    public TextView businessNameView, retailerNameView, displayIdView, mobileNumberView, walletBalanceView;
    public TextInputEditText amountInput, remarkInput;
    /**
     * Recipient id taken from the intent; it stays null when any of the six extras is missing.
     */
    public String retailerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        businessNameView = findViewById(R.id.tvBusinessName);
        retailerNameView = findViewById(R.id.tvRetailerName);
        displayIdView = findViewById(R.id.tvDisplayID);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // All six extras must be present; otherwise no recipient field is filled and no photo is
        // loaded.
        if(intent.hasExtra("RetailerID") && intent.hasExtra("RetailerName") && intent.hasExtra("DisplayID") && intent.hasExtra("BusinessName") && intent.hasExtra("ProfileImage") && intent.hasExtra("MobileNumber")) {
            retailerId = intent.getStringExtra("RetailerID");

            businessNameView.setText(intent.getStringExtra("BusinessName"));
            displayIdView.setText(intent.getStringExtra("DisplayID"));
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            retailerNameView.setText(intent.getStringExtra("RetailerName"));

            String profileImage = intent.getStringExtra("ProfileImage");
            // The extra holds a path relative to IMAGE_BASE_URL, and the download runs off the
            // main thread in ImageLoadTask.
            new ImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + profileImage);
        }

        // This activity serves as the context and as both callbacks. The balance that onValue
        // shows is what onTransferClick compares against.
        new RequestHandler(this, this, this, false, 6).sendRequest();
    }

    /**
     * Amount and balance are parsed as BigDecimal, and either one that is not a number counts as
     * 0. So a blank amount fails the first check, and an unparsable balance makes every positive
     * amount too large. For example, amount 150 with balance 100.50 gives compareTo 1 and the
     * low-balance toast, while amount 100.50 equals the balance and passes.
     */
    public void onTransferClick(View view) {
        String amount = FormFields.trimmedText(amountInput);

        BigDecimal a, b;

        try {
            a = new BigDecimal(amount);
        } catch (Exception e) {
            a = BigDecimal.ZERO;
        }

        try {
            b = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            b = BigDecimal.ZERO;
        }

        Boolean isValidate;
        if(a.compareTo(BigDecimal.ZERO) <= 0) {
            isValidate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(a.compareTo(b) == 1) {
            isValidate = false;
            AppUtils.showToast(RTToRTTransferPayment.this, getResources().getString(R.string.low_wallet_balance));
        } else if(FormFields.trimmedTextEquals(remarkInput, "")) {
            isValidate = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else {
            isValidate = true;
        }

        if(isValidate) {
            // Ask for the transfer PIN first when it has been enabled
            Boolean isPinEnabled;
            // The PIN is asked for only when the stored ift_pin flag is true. With no stored flag,
            // the transfer goes straight out.
            SharedPreferences preferences = getSharedPreferences("ift_pin_pref", Context.MODE_PRIVATE);
            if(preferences.contains("ift_pin")) {
                isPinEnabled = preferences.getBoolean("ift_pin", false);
            } else {
                isPinEnabled = false;
            }

            if(isPinEnabled) {
                Intent intent = new Intent(RTToRTTransferPayment.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "IFT");
                // The PIN screen's result comes back to onActivityResult under 9874, and the
                // transfer is submitted only if that result sets Status to true.
                startActivityForResult(intent, 9874);
            } else {
                submitTransfer();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onValue(String value) {
        walletBalanceView.setText(value);
    }

    /**
     * Retailer id, amount and remark are each sent encrypted, and the reply reaches onResult. This
     * runs either right after validation or after a confirmed PIN.
     */
    public void submitTransfer() {
        HashMap<String, String> data = new HashMap<>();
        data.put("retailer_id", AppUtils.encrypt(retailerId));
        FormFields.putEncryptedText(amountInput, data, "amount");
        data.put("remark", AppUtils.encrypt(remarkInput.getText().toString().trim()));

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.RETAILER_TRANSFER, data, this, true);
        apiRequestTask.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing Status extra counts as false, so the transfer is not sent.
            if (FormFields.booleanExtra(data, "Status", false)) {
                submitTransfer();
            }
        }
    }

    @Override
    public void onResult(String result, boolean isConnectionError) {
        if(!isConnectionError) {
            try {
                JSONObject object = new JSONObject(result);

                String status = object.getString("status");
                String message = object.getString("message");

                AppUtils.showToast(RTToRTTransferPayment.this, message);

                if(status.equals("1")) {
                    Intent intent = new Intent(RTToRTTransferPayment.this, RTToRTTransfer.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the profile photo from the URL given as the first argument and decodes it. The
     * stream is closed by try-with-resources.
     */
    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            URL url = null;
            Bitmap bitmap = null;
            try {
                url = new URL(strings[0]);
                try (InputStream stream = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }
}
