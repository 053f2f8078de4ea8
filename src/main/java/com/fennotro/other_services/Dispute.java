/*
 * Raises a dispute for a transaction, with the id entered by hand or passed in the TransactionID
 * extra, plus a required comment. When the id field changes focus with text in it, a lookup is
 * sent to checkDisputeTransaction, and Submit becomes visible only if the reply is resultCode22.
 * Any edit to the id hides Submit again. onSubmitClick validates both fields and sends them
 * encrypted to raiseDispute. requestState records which of the two requests was sent last so
 * onResult can read its reply, and isDmt adds a dispute_type of encrypted "2" to both.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.WordLimitWatcher;

import java.util.HashMap;

public class Dispute extends AppCompatActivity implements ResponseListener {

    public TextInputEditText transactionIdInput, commentInput;
    public Button submitButton;
    /**
     * Starts at 0, which matches neither constant. Each send sets it just before sending, and
     * onResult compares against it with compareTo.
     */
    public Integer requestState = 0;
    public final Integer STATE_SUBMIT = 1, STATE_LOOKUP = 2;
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);

        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionIdInput = findViewById(R.id.txtTransactionID);
        commentInput = findViewById(R.id.txtComment);
        submitButton = findViewById(R.id.btnSubmit);
        commentInput.addTextChangedListener(new WordLimitWatcher(commentInput));
        final Intent intent = getIntent();
        if (intent.hasExtra("TransactionID")) {
            transactionIdInput.setText(intent.getStringExtra("TransactionID"));
            // A passed-in id is locked so the user cannot change which transaction is disputed.
            transactionIdInput.setEnabled(false);
        }

        if(intent.hasExtra("isDMT"))
            isDmt = intent.getBooleanExtra("isDMT",false);

        // hasFocus is not checked, so both gaining and losing focus trigger a lookup whenever the
        // trimmed id is non-empty.
        transactionIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!FormFields.trimmedTextEquals(transactionIdInput, "")) {
                    HashMap<String, String> map = new HashMap<>();
                    FormFields.putEncryptedText(transactionIdInput, map, "txn_id");
                    if(isDmt)
                        map.put("dispute_type", AppUtils.encrypt("2"));
                    requestState = STATE_LOOKUP;
                    new ApiRequestTask(Dispute.this, Dispute.this, ApiUrls.checkDisputeTransaction, map, Dispute.this, true).send();
                }
            }
        });

        transactionIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the id, whether typed or set from code, hides Submit until a new
                // lookup returns resultCode22.
                submitButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ViewUtils.applyEffect(submitButton);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Submit reappears after any reply except a failed lookup. The lookup branch below hides it again
        // unless the id was found.
        submitButton.setVisibility(isError && requestState.compareTo(STATE_LOOKUP) == 0 ? View.GONE : View.VISIBLE);
        if (!isError) {
            // For a submit, resultCode19 means success, and 20 and 21 each show their own toast.
            // Any other reply just leaves Submit visible from the line above.
            if (requestState.compareTo(STATE_SUBMIT) == 0) {
                if (result.equals(ResultCodes.resultCode19.toString())) {
                    AppUtils.showToast(Dispute.this, getResources().getString(R.string.dispute_raised_successfully));
                    transactionIdInput.setText("");
                    commentInput.setText("");
                    // The form is cleared, RESULT_OK goes back to the caller and the screen
                    // closes.
                    setResult(RESULT_OK, new Intent(Dispute.this, DisputeSummary.class));
                    finish();
                } else if (result.equals(ResultCodes.resultCode20.toString())) {
                    AppUtils.showToast(Dispute.this, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (result.equals(ResultCodes.resultCode21.toString())) {
                    AppUtils.showToast(Dispute.this, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (requestState.compareTo(STATE_LOOKUP) == 0) {
                submitButton.setVisibility(View.GONE);
                if (result.equals(ResultCodes.resultCode22.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else if (result.equals(ResultCodes.resultCode23.toString())) {
                    // A resultCode23 reply marks the id field with an error and returns focus to
                    // it, with Submit left hidden.
                    transactionIdInput.setError(getResources().getString(R.string.transaction_id_not_available));
                    transactionIdInput.requestFocus();
                }
            }
        }
    }

    /**
     * Checks the id first and the comment second, and flags only the first empty field: with both
     * empty, only the id shows an error. Submit is hidden while the request runs, so it cannot be
     * tapped again until onResult shows it.
     */
    public void onSubmitClick(View view) {
        Boolean isValidate = true;
        View focusView = null;
        if (FormFields.trimmedTextEquals(transactionIdInput, "")) {
            isValidate = false;
            transactionIdInput.setError(getResources().getString(R.string.please_enter_transaction_id));
            focusView = transactionIdInput;
            focusView.requestFocus();
        } else if (FormFields.trimmedTextEquals(commentInput, "")) {
            isValidate = false;
            commentInput.setError(getResources().getString(R.string.please_enter_comment));
            focusView = commentInput;
            focusView.requestFocus();
        }

        if (isValidate) {
            submitButton.setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncryptedText(commentInput, map, "msg");
            FormFields.putEncryptedText(transactionIdInput, map, "txn_id");
            if(isDmt)
                map.put("dispute_type", AppUtils.encrypt("2"));
            requestState = STATE_SUBMIT;
            new ApiRequestTask(Dispute.this, Dispute.this, ApiUrls.raiseDispute, map, Dispute.this, true).send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
