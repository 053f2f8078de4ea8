/*
 * Screen that moves money between two wallets, with the source and target wallet codes taken from
 * the launching intent. onCreate shows only the two wallet cards involved, marks the source in red
 * and the target in green, builds the action bar title from both names and starts loading
 * balances. Balance, charges and transfer replies all arrive in onResult, which reads the shared
 * requestStage field to tell which request answered, so each request sets requestStage just before
 * it is sent. A transfer runs in order: onTransferClick checks the amount against the shown source
 * balance, a confirm dialog opens the PIN screen, and onActivityResult sends the encrypted
 * transfer once the PIN screen reports success.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import androidx.cardview.widget.CardView;

import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ReportStatusCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import app.core.RequestHandler;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * The activity itself is handed to ApiRequestTask and RequestHandler as the callback object, so
 * replies come back through onValue and onResult.
 */
public class InternalPaymentTransfer extends AppCompatActivity implements ValueCallback, ResponseListener {

    public ImageView rechargeIcon, dmtIcon, aepsIcon;
    public TextView rechargeRupee, rechargeBalance, dmtRupee, dmtBalance, aepsRupee, aepsBalance, charges;
    public EditText amountInput;
    public Button transferButton;
    public CardView rechargeCard, dmtCard, aepsCard;

    /**
     * Wallet codes from the intent; they stay 0 when either extra is missing, and onCreate then
     * skips all wallet setup.
     */
    public Integer fromWallet = 0, toWallet = 0;

    // requestStage tells onResult which request the response belongs to
    public final Integer balanceStage = 1, transferStage = 2, idleStage = 3;
    /**
     * Starts at 0, which none of the three stages uses, so onResult ignores any reply that arrives
     * before a request has set a stage.
     */
    public Integer requestStage = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeIcon = findViewById(R.id.ivRecharge);
        rechargeRupee = findViewById(R.id.tvRechargeRupee);
        rechargeBalance = findViewById(R.id.tvRechargeWalletBalance);
        rechargeCard = findViewById(R.id.cvRecharge);

        dmtIcon = findViewById(R.id.ivDMT);
        dmtRupee = findViewById(R.id.tvDMTRupee);
        dmtBalance = findViewById(R.id.tvDMTWalletBalance);
        dmtCard = findViewById(R.id.cvDMT);

        aepsIcon = findViewById(R.id.ivAEPS);
        aepsRupee = findViewById(R.id.tvAEPSRupee);
        aepsBalance = findViewById(R.id.tvAEPSWalletBalance);
        aepsCard = findViewById(R.id.cvAEPS);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        charges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras are required; without them the cards keep their layout visibility, no
        // balance is requested and the default title set above stays.
        if(intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);

            // All three cards are hidden first so that only the source and target cards end up
            // visible.
            rechargeCard.setVisibility(View.GONE);
            dmtCard.setVisibility(View.GONE);
            aepsCard.setVisibility(View.GONE);

            String title = "";
            // Integer values are compared with compareTo because == on Integer objects compares
            // references rather than values.
            if(fromWallet.compareTo(ReportStatusCodes.STATUS_ONE) == 0) {
                title = getResources().getString(R.string.recharge_wallet);
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_archive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                // Unlike the other branches, the recharge branch does not call fetchBalance;
                // onResult never fills the recharge text, which is written only by onValue.
                RequestHandler r = new RequestHandler(this, this, this, true, 6);
                r.sendRequest();
            } else if(fromWallet.compareTo(ReportStatusCodes.STATUS_TWO) == 0) {
                title = getResources().getString(R.string.dmt_wallet);
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_archive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalance();
            } else if(fromWallet.compareTo(ReportStatusCodes.STATUS_THREE) == 0) {
                title = getResources().getString(R.string.aeps_wallet);
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_archive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));

                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalance();
            }
            // The title reads source name, the to_1 string, then target name, each separated by a
            // space; onTransferClick reuses it as the confirm dialog title.
            title += " " + getResources().getString(R.string.to_1) + " ";

            if(toWallet.compareTo(ReportStatusCodes.STATUS_ONE) == 0) {
                title += getResources().getString(R.string.recharge_wallet);
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                RequestHandler r = new RequestHandler(this, this, this, true, 6);
                r.sendRequest();
            } else if(toWallet.compareTo(ReportStatusCodes.STATUS_TWO) == 0) {
                title += getResources().getString(R.string.dmt_wallet);
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalance();
            } else if(toWallet.compareTo(ReportStatusCodes.STATUS_THREE) == 0) {
                title += getResources().getString(R.string.aeps_wallet);
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));

                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalance();
            }

            getSupportActionBar().setTitle(title);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    /**
     * Sends no parameters; setting requestStage first makes onResult parse the reply as balances
     * and then chain the charges request.
     */
    public final void fetchBalance() {
        HashMap<String, String> params = new HashMap<>();
        requestStage = balanceStage;
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.WALLET_BALANCE, params, this, true);
        task.send();
    }

    /**
     * Checks the typed amount against the source wallet's shown balance and only then asks for
     * confirmation; nothing is sent to the server here.
     */
    public void onTransferClick(View view) {
        BigDecimal amount, balance;
        Boolean canContinue;

        // Empty or non-numeric input fails to parse and becomes zero, which the check below
        // reports as a missing amount.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The balance is read back from the source card's text, which onResult writes as a plain
        // two-decimal number so it parses here; an unmatched source code keeps "0".
        String wallet_balance = "0";
        if(fromWallet.compareTo(ReportStatusCodes.STATUS_ONE) == 0) {
            wallet_balance = FormFields.trimmedText(rechargeBalance);
        } else if(fromWallet.compareTo(ReportStatusCodes.STATUS_TWO) == 0) {
            wallet_balance = FormFields.trimmedText(dmtBalance);
        } else if(fromWallet.compareTo(ReportStatusCodes.STATUS_THREE) == 0) {
            wallet_balance = FormFields.trimmedText(aepsBalance);
        }

        try {
            balance = new BigDecimal(wallet_balance);
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        // compareTo below 1 means the amount is zero or negative, e.g. "0" or "-5" is rejected.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            canContinue = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // Rejects amounts above the balance but allows equal ones: with a balance of 100.00,
            // 100 passes and 100.01 fails.
            if (amount.compareTo(balance) == 1) {
                canContinue = false;
                amountInput.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
                amountInput.requestFocus();
            } else {
                canContinue = true;
            }
        }

        if (canContinue) {
            // Yes dismisses the dialog and opens the PIN screen with request code 9874, the code
            // onActivityResult checks; No only dismisses.
            ConfirmDialog c = new ConfirmDialog(this, getSupportActionBar().getTitle().toString(), getResources().getString(R.string.are_you_sure_you_want_to_transfer), false, new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, dialog -> {
                dialog.dismiss();

                Intent intent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType","Internal Payment Transfer");
                startActivityForResult(intent, 9874);
            }), new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissDialogListener()));
            c.show();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The transfer is sent only when the PIN screen returns RESULT_OK with a non-null intent
        // whose Status extra is true; any other outcome does nothing.
        if(requestCode == 9874) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    boolean isComing = FormFields.booleanExtra(data, "Status", false);
                    if(isComing) {
                        HashMap<String, String> params = new HashMap<>();
                        // The amount is read from the input field again at this point and
                        // encrypted like the wallet codes, which are sent as their decimal
                        // strings.
                        FormFields.putEncryptedText(amountInput, params, "amount");
                        params.put("from_wallet", AppUtils.encrypt(fromWallet.toString()));
                        params.put("to_wallet", AppUtils.encrypt(toWallet.toString()));
                        // Set before sending so onResult treats the reply as the transfer outcome.
                        requestStage = transferStage;
                        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.INTERNAL_TRANSFER, params, this, true);
                        task.send();
                    }
                }
            }
        }
    }

    @Override
    public final void onValue(String rechargeBalance) {
        this.rechargeBalance.setText(rechargeBalance);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError) {
            if(requestStage.compareTo(balanceStage) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // dmt_balance is required; if it is absent, the JSON exception skips the AEPS
                    // update and the charges request.
                    String dmt_balance = jsonObject.getString("dmt_balance");
                    BigDecimal dmtBalance;
                    try {
                        dmtBalance = new BigDecimal(dmt_balance);
                    } catch (Exception e) {
                        dmtBalance = BigDecimal.ZERO;
                    }
                    // Rounded half-up to two places, e.g. "10.005" becomes "10.01" and "7" becomes
                    // "7.00"; unparsable text shows as "0.00".
                    dmt_balance = dmtBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    this.dmtBalance.setText(dmt_balance);

                    // aeps_balance is optional; when absent, the AEPS text keeps whatever it
                    // showed before.
                    if(jsonObject.has("aeps_balance")) {
                        String aeps_balance = jsonObject.getString("aeps_balance");
                        BigDecimal aepsBalance;
                        try {
                            aepsBalance = new BigDecimal(aeps_balance);
                        } catch (Exception e) {
                            aepsBalance = BigDecimal.ZERO;
                        }
                        aeps_balance = aepsBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        this.aepsBalance.setText(aeps_balance);
                    }

                    // Moving to idleStage before sending chains the charges request, whose reply
                    // fills the charges label.
                    requestStage = idleStage;
                    ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.INTERNAL_TRANSFER_CHARGES, new HashMap<>(), this, true);
                    task.send();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(requestStage.compareTo(transferStage) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                    // The message is toasted for any status, but only status "1" closes the
                    // screen; other statuses keep the form open for another try.
                    if(status.equals("1")) {
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(requestStage.compareTo(idleStage) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String internal_transfer = jsonObject.getString("internal_transfer");
                    // The internal_transfer value is inserted as text into the charges_str format
                    // string.
                    charges.setText(String.format(getResources().getString(R.string.charges_str), internal_transfer));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
