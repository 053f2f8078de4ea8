/*
 * Lets the user replace their security PIN. onChangePINClick checks that both fields are filled
 * and differ, then posts both values encrypted to the change-PIN endpoint. The server's reply
 * reaches onResult as a result code. Only a successful change closes the screen; the two failure
 * codes show a toast and keep the form open.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

public class ChangePIN extends AppCompatActivity implements ResponseListener {

    public EditText existingPinInput, newPinInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinInput = findViewById(R.id.txtExistingPIN);
        newPinInput = findViewById(R.id.txtNewPIN);

        Button changePinButton = findViewById(R.id.btnChangePIN);

        ViewUtils.styleButton(changePinButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in order and stop at the first failure, so only one field error is shown, and
     * focus moves to that field.
     */
    public void onChangePINClick(View v) {
        Boolean cancel = false;
        View focusView = null;

        if (FormFields.trimmedTextEquals(existingPinInput, "")) {
            cancel = true;
            existingPinInput.setError(getResources().getString(R.string.please_enter_existing_PIN));
            focusView = existingPinInput;
            focusView.requestFocus();
        } else if (FormFields.trimmedTextEquals(newPinInput, "")) {
            cancel = true;
            newPinInput.setError(getResources().getString(R.string.please_enter_new_PIN));
            focusView = newPinInput;
            focusView.requestFocus();
        } else if (FormFields.trimmedText(existingPinInput).equals(newPinInput.getText().toString().trim())) {
            cancel = true;
            newPinInput.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
            focusView = newPinInput;
            focusView.requestFocus();
        }

        if (!cancel) {

            HashMap<String, String> postData = new HashMap<>();

            FormFields.putEncryptedText(existingPinInput, postData, "old_pin");
            // new_pin is trimmed before encryption, matching the trimmed comparison above.
            postData.put("new_pin", AppUtils.encrypt(newPinInput.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(ChangePIN.this, this, ApiUrls.CHANGE_PIN, postData, this, true);
            task.send();
        }
    }

    @Override
    public void onResult(String result, boolean flag) {
        // Replies with flag set are ignored here, and codes other than the three below produce no
        // message.
        if(!flag) {
            if(result.equals(ResultCodes.PIN_CHANGED.toString())) {
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if(result.equals(ResultCodes.PIN_CHANGE_FAILED.toString())) {
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if(result.equals(ResultCodes.INVALID_OLD_PIN.toString())) {
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }
}
