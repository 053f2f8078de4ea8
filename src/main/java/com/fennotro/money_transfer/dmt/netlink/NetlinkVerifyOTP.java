/*
 * Collects a six-character code through an in-app keyboard and sends it, with the sender's mobile
 * number, for verification. The OtpView's touch listener is replaced and its input connection is
 * handed to that keyboard. submitOtp runs either when the OtpView reports completion or when the
 * keyboard's submit callback passes true. The reply reaches onResult(String, boolean). On status
 * "1" it returns RESULT_OK to the caller and closes; otherwise it shows the server's message and
 * stays open.
 */
package com.fennotro.money_transfer.dmt.netlink;

import com.fennotro.TouchConsumer;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;


import org.json.JSONException;
import org.json.JSONObject;

import otp.OtpCompletionListener;

public class NetlinkVerifyOTP extends AppCompatActivity implements ResultCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    public String mobileNumber;
    /**
     * Stays 0 until submitOtp sends a request, and replies are handled only once it equals
     * verifyRequest.
     */
    public Integer requestType = 0;
    public final Integer verifyRequest = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection connection = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(connection);
        // The keyboard reports submits back through onResult(Boolean).
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // Without the extra, the message stays unset and mobileNumber stays null.
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    @Override
    public final void onResult(Boolean isSubmitted) {
        // A false submit is ignored.
        if (isSubmitted) {
            submitOtp();
        }
    }

    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {
            if (requestType.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String status = responseObject.getString("status");
                    String message = responseObject.getString("message");
                    // Only the literal status "1" means the code was accepted. Any other status
                    // shows the server's message and keeps the screen open for another attempt.
                    if (status.equals("1")) {
                        AppUtils.showToast(NetlinkVerifyOTP.this, message);

                        // NetlinkSenderRegistration waits for this RESULT_OK under its request
                        // code 1111 and then finishes itself.
                        setResult(RESULT_OK, new Intent(NetlinkVerifyOTP.this, NetlinkSenderRegistration.class));
                        finish();
                    } else {
                        AppUtils.showToast(NetlinkVerifyOTP.this, message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rejects an empty OTP or one for which FormFields.trimmedLength is not 6, then sends the mobile number and OTP
     * for verification.
     */
    public final void submitOtp() {
        Boolean cancel = false;
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(NetlinkVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // Set only after validation passes, so an invalid code never enables reply handling.
            requestType = verifyRequest;

            HashMap<String, String> parameters = new HashMap<>();
            // The mobile number comes from the launching intent, not from anything typed on this
            // screen.
            parameters.put("mobile_number", AppUtils.encrypt(mobileNumber));
            parameters.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));

            new ApiRequestTask(NetlinkVerifyOTP.this, NetlinkVerifyOTP.this, ApiUrls.verifyOtpUrl, parameters, NetlinkVerifyOTP.this, true).send();
        }
    }
}
