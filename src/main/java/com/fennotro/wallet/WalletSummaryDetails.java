/*
 * Shows one wallet transaction passed in through the intent extra named Wallet, as a date, a
 * signed amount, a remark, an optional recharge number and a label for its transaction type. The
 * amount is shown as a green credit when the credit amount is positive, otherwise as a red debit
 * when the debit amount is positive, and otherwise as a zero credit. The type label comes from
 * comparing the type string with the text of each MenuIds code in turn, and a type that matches no
 * code leaves the label as the layout set it.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MenuIds;
import com.fennotro.data.Wallet;

import java.math.BigDecimal;

/**
 * Reads its data only from the launching intent, so nothing is shown beyond layout defaults when
 * the Wallet extra is absent.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    public TextView tvTransactionDate, tvTransactionID, tvAmount, tvRechargeNumber, tvNarration;
    public LinearLayout numberLayout;
    /**
     * Copies of the Wallet values set in onCreate; they stay null when the extra is missing.
     */
    public String transactionDate;
    public BigDecimal creditAmount, debitAmount;
    public String customerRemark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);

        getSupportActionBar().setTitle(R.string.wallet_summary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvNarration = findViewById(R.id.tvNarration);
        numberLayout = findViewById(R.id.numberLayout);
        tvRechargeNumber = findViewById(R.id.tvRechargeNumber);
        // Hidden by default and shown only when the transaction carries a recharge number.
        numberLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Wallet")) {
            // The extra must hold a serialized Wallet, because the cast fails on any other type.
            Wallet wallet = (Wallet) intent.getSerializableExtra("Wallet");
            transactionDate = wallet.getTransactionDate();
            creditAmount = wallet.getCreditAmount();
            debitAmount = wallet.getDebitAmount();
            customerRemark = wallet.getCustomerRemark();

            tvTransactionDate.setText(transactionDate);

            // BigDecimal.compareTo returns -1, 0 or 1, so a result of 1 means the credit is
            // strictly above zero.
            if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                // toPlainString keeps large values out of exponent form, so an amount stored as
                // 1E+3 shows as 1000.
                tvAmount.setText("\u20B9 " + creditAmount.toPlainString() + " Cr");
            }
            else {
                // Reached only when the credit is zero or less; a positive debit is shown in red
                // with Dr.
                if (debitAmount.compareTo(BigDecimal.ZERO) == 1) {
                    tvAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvAmount.setText("\u20B9 " + debitAmount.toPlainString() + " Dr");
                }
                else {
                    // With neither amount positive the credit value is still shown, so two zero
                    // amounts appear as a zero credit in green.
                    tvAmount.setTextColor(getResources().getColor(R.color.green));
                    tvAmount.setText("\u20B9 " + creditAmount.toPlainString() + " Cr");
                }
            }

            tvNarration.setText(customerRemark);
            // A null number, which the summary list sets when the server sends none, keeps the
            // number row hidden.
            if (wallet.getRechargeNumber() != null) {
                tvRechargeNumber.setText(wallet.getRechargeNumber());
                numberLayout.setVisibility(View.VISIBLE);
            }

            // The string is compared against each code's toString text in order, and the first
            // match sets the label.
            String transactionType = wallet.getTransactionType();
            if(transactionType.equals(MenuIds.CODE_1.toString())) {
                tvTransactionID.setText(R.string.recharge);
            }
            else if(transactionType.equals(MenuIds.CODE_2.toString())) {
                tvTransactionID.setText(R.string.commission);
            }
            else if(transactionType.equals(MenuIds.CODE_3.toString())) {
                tvTransactionID.setText(R.string.fund_request);
            }
            else if(transactionType.equals(MenuIds.CODE_4.toString())) {
                tvTransactionID.setText(R.string.fund_transfer);
            }
            else if(transactionType.equals(MenuIds.CODE_5.toString())) {
                tvTransactionID.setText(R.string.manual);
            }
            else if(transactionType.equals(MenuIds.CODE_6.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            }
            else if(transactionType.equals(MenuIds.CODE_7.toString())) {
                tvTransactionID.setText(R.string.refund);
            }
            else if(transactionType.equals(MenuIds.CODE_8.toString())) {
                tvTransactionID.setText(R.string.cashback);
            }
            else if(transactionType.equals(MenuIds.CODE_9.toString())) {
                tvTransactionID.setText(R.string.refund_commission);
            }
            else if(transactionType.equals(MenuIds.CODE_10.toString())) {
                tvTransactionID.setText(R.string.refund_surcharge);
            }
            else if(transactionType.equals(MenuIds.CODE_11.toString())) {
                tvTransactionID.setText(R.string.dmt);
            }
            else if(transactionType.equals(MenuIds.CODE_12.toString())) {
                tvTransactionID.setText(R.string.dmt_commission);
            }
            else if(transactionType.equals(MenuIds.CODE_13.toString())) {
                tvTransactionID.setText(R.string.dmt_activation);
            }
            else if(transactionType.equals(MenuIds.CODE_14.toString())) {
                tvTransactionID.setText(R.string.dmt_refund);
            }
            else if(transactionType.equals(MenuIds.CODE_15.toString())) {
                tvTransactionID.setText(R.string.dmt_refund_commission);
            }
            else if(transactionType.equals(MenuIds.CODE_16.toString())) {
                tvTransactionID.setText(R.string.account_activation);
            }
            else if(transactionType.equals(MenuIds.CODE_20.toString())) {
                tvTransactionID.setText(R.string.balance_check);
            }
            else if(transactionType.equals(MenuIds.CODE_21.toString())) {
                tvTransactionID.setText(R.string.commission);
            }
            else if(transactionType.equals(MenuIds.CODE_22.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            }
            else if(transactionType.equals(MenuIds.CODE_23.toString())) {
                tvTransactionID.setText(R.string.cash_withdrawal);
            }
            else if(transactionType.equals(MenuIds.CODE_24.toString())) {
                tvTransactionID.setText(R.string.mini_statement);
            }
            else if(transactionType.equals(MenuIds.CODE_25.toString())) {
                tvTransactionID.setText(R.string.settlement);
            }
            else if(transactionType.equals(MenuIds.CODE_28.toString())) {
                tvTransactionID.setText(R.string.aeps_credit);
            }
            else if(transactionType.equals(MenuIds.CODE_18.toString())) {
                tvTransactionID.setText(R.string.online_payment);
            }
            else if(transactionType.equals(MenuIds.CODE_29.toString())) {
                tvTransactionID.setText(R.string.shopping_payment);
            }
            else if(transactionType.equals(MenuIds.CODE_30.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer);
            }
            else if(transactionType.equals(MenuIds.CODE_31.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer_charges);
            }
            else if(transactionType.equals(MenuIds.CODE_32.toString())) {
                tvTransactionID.setText(R.string.dmt_surcharge);
            }
            else if(transactionType.equals(MenuIds.CODE_17.toString())) {
                tvTransactionID.setText(R.string.pan_application);
            }
            else if(transactionType.equals(MenuIds.CODE_19.toString())) {
                tvTransactionID.setText(R.string.refund_recharge_payment);
            }
            else if(transactionType.equals(MenuIds.CODE_27.toString())) {
                tvTransactionID.setText(R.string.form_charges);
            }
            else if(transactionType.equals(MenuIds.CODE_26.toString())) {
                tvTransactionID.setText(R.string.form_charges_refund);
            }
            else if(transactionType.equals(MenuIds.CODE_34.toString())) {
                tvTransactionID.setText(R.string.payment_gateway_charges);
            }
            else if(transactionType.equals(MenuIds.CODE_35.toString())) {
                tvTransactionID.setText(R.string.matm_transaction);
            }
            else if(transactionType.equals(MenuIds.CODE_36.toString())) {
                tvTransactionID.setText(R.string.matm_commission);
            }
            else if(transactionType.equals(MenuIds.CODE_37.toString())) {
                tvTransactionID.setText(R.string.matm_surcharge);
            }
            else if(transactionType.equals(MenuIds.CODE_38.toString())) {
                tvTransactionID.setText(R.string.cancellation_charges);
            }
            else if(transactionType.equals(MenuIds.CODE_39.toString())) {
                tvTransactionID.setText(R.string.refer_income);
            }
            else if(transactionType.equals(MenuIds.CODE_40.toString())) {
                tvTransactionID.setText(R.string.shopping_payment_refund);
            }
            else if(transactionType.equals(MenuIds.CODE_41.toString())) {
                // A type matching none of the listed codes leaves tvTransactionID with its layout
                // text.
                tvTransactionID.setText(R.string.dmt_surcharge_refund);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
