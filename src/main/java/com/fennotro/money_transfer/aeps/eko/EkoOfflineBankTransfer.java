/*
 * Lets the user send an amount to one of their offline-transfer banks after a confirm dialog and
 * PIN entry. The requestCode field records which server call is in flight: onCreate and the
 * AddBank return set it to bankListRequestCode before fetching the bank list. The PIN result sets
 * it to transferRequestCode before posting the transfer, and onResult branches on it to parse
 * either reply. When the bank list comes back empty, AddBank is opened and a successful return
 * reloads the list. A transfer reply with status "1" shows its message and closes the screen.
 */
package com.fennotro.money_transfer.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Option;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.AddBank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import listeners.BankItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoOfflineBankTransfer extends AppCompatActivity implements ResponseListener {

    public TextView bankIdText;
    public AutoCompleteTextView bankInput;
    public TextInputEditText amountInput;
    public Button transferButton;

    /**
     * Shared between the request sites and onResult; it must be set before each ApiRequestTask is
     * sent, or the reply would be parsed by the wrong branch.
     */
    public Integer requestCode = 0;
    public final Integer bankListRequestCode = 1;
    public final Integer transferRequestCode = 2;

    /**
     * Options built from the bank-list reply; onTransferClick checks the chosen id and name
     * against it.
     */
    public ArrayList<Option> banks = new ArrayList<Option>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer);

        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdText = findViewById(R.id.tvBankID);
        bankInput = findViewById(R.id.txtBank);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        requestCode = bankListRequestCode;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.OFFLINE_TRANSFER_BANK_LIST, new HashMap<>(), this, true);
        apiRequestTask.send();

        ViewUtils.applyButtonStyle(transferButton);
    }

    /**
     * Validates in order that a bank is chosen, that it is in the list and that the amount is
     * positive, and opens the confirm dialog only if all pass.
     */
    public void onTransferClick(View v) {

        BigDecimal amount;
        // Unparseable or empty input becomes zero so it fails the amount check below instead of
        // throwing; for example "abc" becomes 0, and 0 compared to 0 gives 0, which is below 1.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        Boolean allValid = true;
        View focusView = null;

        // A bank id of "0" means no bank was picked; both bank errors are shown as toasts and
        // leave focusView null, hence the null check before requestFocus.
        if (FormFields.trimmedTextEquals(bankIdText, "0")) {
            allValid = false;
            AppUtils.showToast(EkoOfflineBankTransfer.this, getResources().getString(R.string.please_enter_bank));
        } else if(!Option.hasOption(FormFields.trimmedText(bankIdText), FormFields.trimmedText(bankInput), banks)) {
            allValid = false;
            AppUtils.showToast(EkoOfflineBankTransfer.this, getResources().getString(R.string.please_enter_valid_bank));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            allValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amountInput;
        }

        if (!allValid) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {

            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);

            // Yes closes the dialog and launches EnterPIN with request code 9874; the transfer
            // itself is sent only from onActivityResult once the PIN step reports success.
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, new ActionHost.DialogButtonListener() {
                @Override
                public final void onClick(ActionHost dialogHost) {
                    dialogHost.dismiss();

                    Intent intent = new Intent(EkoOfflineBankTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Offline Bank Transfer");
                    startActivityForResult(intent, 9874);
                }
            });

            String negativeButtonText = getResources().getString(R.string.no);

            // No only closes the dialog, leaving the form as it was.
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, new DismissDialogListener());

            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton);
            confirmDialog.show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Code 1 is the AddBank screen opened when the bank list was empty; on RESULT_OK the
            // list is fetched again.
            case 1:
                if (resultCode == RESULT_OK) {
                    this.requestCode = bankListRequestCode;
                    ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.OFFLINE_TRANSFER_BANK_LIST, new HashMap<>(), this, true);
                    apiRequestTask.send();
                }
                break;
            case 9874: // result of the PIN entry
                if(resultCode == RESULT_OK){
                    // The transfer goes out only when EnterPIN returned RESULT_OK and a true
                    // Status extra, with a missing intent or extra counting as false; the bank id
                    // and amount fields are read at this moment, encrypted and sent.
                    if(data != null && FormFields.booleanExtra(data, "Status", false)){
                        HashMap<String, String> map = new HashMap<>();
                        FormFields.putEncryptedText(bankIdText, map, "bank_id");
                        FormFields.putEncryptedText(amountInput, map, "amount");

                        this.requestCode = transferRequestCode;
                        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.OFFLINE_BANK_TRANSFER, map, this, true);
                        apiRequestTask.send();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // The Integer fields are compared by value with compareTo.
            if (requestCode.compareTo(bankListRequestCode) == 0) {
                try {

                    // The list is replaced before parsing, so if an element fails mid-array the
                    // banks parsed before it are kept and the adapter is still set with them.
                    banks = new ArrayList<Option>();

                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");

                        Option bank = new Option(id, name);
                        banks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Option> adapter = new ArrayAdapter<Option>(EkoOfflineBankTransfer.this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankItemClickListener(this));

                // An empty list, including one left empty by a parse failure at the first element,
                // sends the user to AddBank with request code 1.
                if (banks.size() == 0) {

                    Intent intent = new Intent(EkoOfflineBankTransfer.this, AddBank.class);
                    intent.putExtra("isOfflineTransfer", true);
                    startActivityForResult(intent, 1);
                }
            } else if (requestCode.compareTo(transferRequestCode) == 0) {

                try {

                    // If the reply cannot be read as JSON with status and message, the catch shows
                    // the transfer_result_unknown string rather than leaving the user without
                    // feedback.
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only status "1" closes the screen; any other status shows the server message
                    // and keeps the form for another attempt.
                    if (status.equals("1")) {

                        AppUtils.showToast(EkoOfflineBankTransfer.this, message);
                        finish();
                    } else {
                        AppUtils.showToast(EkoOfflineBankTransfer.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(EkoOfflineBankTransfer.this, getResources().getString(R.string.transfer_result_unknown));
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // The up arrow is routed through onBackPressed like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
