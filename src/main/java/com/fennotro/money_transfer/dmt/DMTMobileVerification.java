/*
 * Checks a sender's mobile number with the server before a money transfer and then sends the user
 * to the next screen. Input comes from an InAppKeyboard, which writes into the number field
 * through an InputConnection; its submit action calls back into onResult(Boolean), because this
 * activity is its ResultCallback. That method validates the number and posts it, encrypted, to the
 * verify endpoint. onResult(String, boolean) parses the reply and shows a dialog that cannot be
 * cancelled. On SUCCESS the dialog leads to DMTBeneficiaries with the number and the sender name;
 * on FAILURE it leads to DMTSenderRegistration with the number. Either path finishes this
 * activity.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import org.json.JSONObject;

public class DMTMobileVerification extends AppCompatActivity implements ResultCallback, ResponseListener {

    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    @Override
    public void onResult(String result, boolean hasError) {
        if (!hasError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // not cancelable
                alertDialogBuilder.setCancelable(false);

                View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                LinearLayout senderExistsLayout = dialogView.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = dialogView.findViewById(R.id.tvSenderName);
                Button btnContinue = dialogView.findViewById(R.id.btnContinue);

                if (status.equals(ResultCodes.SUCCESS.toString())) {
                    String name = jsonObject.getString("name");

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    // The number is read again from the field, trimmed, rather than from the
                    // request parameters.
                    tvMobileNumber.setText(mobileNumberInput.getText().toString().trim());
                    tvSenderName.setText(name);

                    alertDialogBuilder.setView(dialogView);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // The listener is attached after show(), which works because it is needed only
                    // when the user taps. With the dialog not cancelable, this button is the only
                    // way out of it.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            Intent intent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                            // The name is taken back from the dialog's TextView, so it is the
                            // trimmed server "name".
                            intent.putExtra("SenderName", tvSenderName.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.setupButton(btnContinue);
                } else if (status.equals(ResultCodes.FAILURE.toString())) {
                    // The sender-details block is hidden because a failed lookup has no name to
                    // show.
                    senderExistsLayout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);

                    alertDialogBuilder.setView(dialogView);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            Intent intent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.setupButton(btnContinue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.error_msg));
            }
        }
    }

    @Override
    public void onResult(Boolean isConfirm) {
        if (isConfirm) {
            Boolean valid;
            if (FormFields.trimmedTextEquals(mobileNumberInput,"")) {
                valid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
            } else {
                if (FormFields.trimmedLength(mobileNumberInput) == 10 && FormFields.isValidMobile(mobileNumberInput)) {
                    valid = true;
                } else {
                    valid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
                }
            }
            if (valid) {
                HashMap<String, String> params = new HashMap<>();
                // The trimmed number is encrypted before it leaves the device, the same way the
                // other parameters here are.
                params.put("mobile_number", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));
                ApiRequestTask requestTask = new ApiRequestTask(this, this, ApiUrls.DMT_VERIFY_MOBILE, params, this, true);
                requestTask.send();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The raw input type is set to plain text, and typing is expected to come from the in-app
        // keyboard through the connection made below.
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);

        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the field keeps its normal focus
                // and cursor handling.
                return false;
            }
        });
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so an entry that isValidMobile rejects is flagged, and
                // the field refocused, while the user is still typing.
                if (!FormFields.isValidMobile(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Builds an InputConnection on the field and hands it to the keyboard, so its keys edit
        // this field directly; registering this activity as the submit listener is what drives
        // onResult(Boolean).
        InputConnection connection = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(connection);
        keyboard.setSubmitListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
