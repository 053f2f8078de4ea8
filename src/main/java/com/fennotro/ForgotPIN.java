package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;

import java.util.HashMap;

/**
 * Sends the PIN reset SMS request and reports the result; the screen closes only once the SMS is
 * confirmed sent.
 */
public class ForgotPIN extends AppCompatActivity implements ResponseListener {

    /**
     * Initializes the forgot PIN screen and sets up the continue button action.
     *
     * <p>
     * On continue button click, a request is sent to the API endpoint
     * for sending the PIN reset SMS using {@link ApiRequestTask}.
     * </p>
     *
     * @param savedInstanceState previously saved state of the activity, if available
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);

        Button continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries no fields from this screen.
                HashMap<String, String> data = new HashMap<String, String>();
                ApiRequestTask task = new ApiRequestTask(ForgotPIN.this, ForgotPIN.this, ApiUrls.FORGOT_PIN_SMS, data, ForgotPIN.this, true);
                task.send();
            }
        });
    }

    @Override
    public void onResult(String result, boolean flag) {
        if (!flag) {
            // On success, returns to the previous screen. On resultCodeSmsFailed or any other
            // reply, the user stays here and can press Continue again.
            if (result.equals(ResultCodes.resultCodeSmsSent.toString())) {
                AppUtils.showToast(ForgotPIN.this, getResources().getString(R.string.sms_sent));
                onBackPressed();
            } else if (result.equals(ResultCodes.resultCodeSmsFailed.toString())) {
                AppUtils.showToast(ForgotPIN.this, getResources().getString(R.string.failed_to_send_sms));
            }
        }
    }
}
