/*
 * Asks the server whether a sender's mobile number is registered and routes on to the next screen
 * from the answer. The in-app keyboard types into the mobile field and its submit calls
 * onResult(Boolean), which checks for a valid 10-digit number before sending the request. The
 * reply comes to onResult(String, boolean), which shows a non-cancelable dialog built from one
 * layout, coloured by status. Its Continue button then opens the OTP screen, the beneficiary list
 * or sender registration, or, for a sender error, only closes the dialog.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import app.ui.listeners.DialogDismissClickListener;
import com.fennotro.TouchConsumer;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GPMobileVerification extends AppCompatActivity implements ResultCallback, ResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public final void onResult(String result, boolean flag) {
        // Acts only when flag is false; a status outside the three handled ones, or a missing key,
        // shows no dialog and leaves the screen as it was.
        if (! flag) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // setCancelable(false) means the dialog can only be left through its button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);
                TextView title = view.findViewById(R.id.tvTitle);
                ImageView image = view.findViewById(R.id.ivImage);
                LinearLayout sender_exists_layout = view.findViewById(R.id.sender_exists_layout);
                Button button = view.findViewById(R.id.btnContinue);
                // A found sender gets a green title and check icon; the reply's otp field decides
                // the next screen.
                if (status.equals(ResultCodes.SENDER_FOUND.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);

                    // Read before the dialog is built, so a reply without otp throws here and no
                    // dialog appears.
                    String isOTPEnabled = jsonObject.getString("otp");
                    title.setText(message);
                    title.setTextColor(getResources().getColor(R.color.green));
                    image.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            dialog.dismiss();
                            // Only the exact string "1" leads to the OTP screen; any other value
                            // goes straight to the beneficiary list with just the mobile number.
                            if (isOTPEnabled.equals("1")) {
                                String transactionId;
                                try {
                                    // A missing trans_id is replaced by an empty string, so the
                                    // OTP screen still opens but receives no usable transaction
                                    // id.
                                    transactionId = jsonObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionId = "";
                                }
                                Intent intent = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                startActivity(intent);
                            }
                            // finish() runs on both branches, so this screen is not kept behind
                            // the next one.
                            finish();
                        }
                    });
                    ViewUtils.setupButton(button);
                } else if (status.equals(ResultCodes.SENDER_NOT_FOUND.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);
                    title.setText(message);
                    title.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    image.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });
                    ViewUtils.setupButton(button);
                } else if (status.equals(ResultCodes.SENDER_ERROR.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);
                    title.setText(message);
                    title.setTextColor(getResources().getColor(R.color.yellow));
                    image.setImageResource(R.drawable.ic_baseline_info_24);

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    button.setOnClickListener(new DialogDismissClickListener(dialog));
                    ViewUtils.setupButton(button);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onResult(Boolean result) {
        if (result) {
            boolean flag = true;
            // An empty field and a wrong one get different toasts; either one blocks the request.
            if (FormFields.trimmedTextEquals(mobileInput, "")) {
                flag = false;
                AppUtils.showToast(GPMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormFields.trimmedLength(mobileInput) != 10 || ! FormFields.isValidMobile(mobileInput)) {
                flag = false;
                AppUtils.showToast(GPMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            }

            if (flag) {
                HashMap<String, String> params = new HashMap<>();
                // The trimmed number is encrypted before it is sent.
                params.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));
                new ApiRequestTask(this, this, ApiUrls.GP_MOBILE_VERIFICATION, params, this, true).send();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);


        // The raw input type is set to plain text; input here comes from the in-app keyboard.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new TouchConsumer());
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the error shows while the number is still incomplete
                // and clears only once it passes isValidMobile.
                if (! FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The connection is made on mobileInput itself, so keys from the in-app keyboard edit this
        // field, and submit comes back to onResult(Boolean).
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation runs the same handling as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
