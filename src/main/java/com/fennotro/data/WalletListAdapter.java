/*
 * Builds each row of a wallet transaction list from the Wallet at that position. getView inflates
 * a fresh row and shows the date and balance. It picks a signed, coloured amount from the credit
 * and debit values, and shows the recharge number only when one is present. It then matches the
 * transaction type against the MenuIds codes in order to set a label, an accent colour for the
 * side view and icon tint, and an icon. Rows are read straight from the wallets list passed to the
 * constructor.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;


import com.fennotro.bvmpe.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class WalletListAdapter extends ArrayAdapter<Wallet> {

    public final Context context;
    /**
     * Always the list_item_wallet layout, the same one handed to the superclass.
     */
    public final int layoutResource;
    public final ArrayList<Wallet> wallets;

    public WalletListAdapter(Context context, ArrayList<Wallet> wallets) {
        super(context, R.layout.list_item_wallet, wallets);
        this.context = context;
        this.layoutResource = R.layout.list_item_wallet;
        this.wallets = wallets;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // The inflater comes from the adapter's own context, not from the parent's.
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        view = layoutInflater.inflate(layoutResource, null);
        final View view_ = view.findViewById(R.id.view);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final TextView tvTransactionType = view.findViewById(R.id.tvTransactionType);
        final TextView tvAmount = view.findViewById(R.id.tvAmount);
        final TextView tvDate = view.findViewById(R.id.tvDate);
        final TextView tvBalance = view.findViewById(R.id.tvBalance);
        final TextView tvRechargeNumber = view.findViewById(R.id.tvRechargeNumber);

        // Hidden by default and shown only when the Wallet carries a recharge number.
        tvRechargeNumber.setVisibility(View.GONE);

        // position must be within the wallets list, because get throws otherwise.
        final Wallet wallet = wallets.get(position);
        tvDate.setText(wallet.getTransactionDate());

        // compareTo returns 1 only for a strictly positive credit. For credit 0 and debit 50.00,
        // this test fails and the debit test passes, so the row shows red "- ₹ 50.00". If both are
        // zero, the last branch shows the credit amount in green with a plus. Credit and debit
        // must not be null.
        if (wallet.getCreditAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            // toPlainString keeps values out of exponent form, so 1E+3 prints as 1000.
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        } else if (wallet.getDebitAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- ₹ " + wallet.getDebitAmount().toPlainString());
        } else {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        }
        // Balance is shown without a sign and must not be null.
        tvBalance.setText("₹ " + wallet.getBalance().toPlainString());

        if (wallet.getRechargeNumber() != null) {
            tvRechargeNumber.setText(wallet.getRechargeNumber());
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        int color;
        // Types are compared as strings against each MenuIds code's toString, top to bottom, and
        // the first match wins. getTransactionType must not be null. A type that matches no branch
        // keeps the layout's default label, colours and icon.
        if (wallet.getTransactionType().equals(MenuIds.CODE_1.toString())) {
            // Recharge uses a resolved holo blue accent and the rupee icon, which form charges
            // also use.
            tvTransactionType.setText(R.string.recharge);
            color = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_2.toString())) {
            // Commission uses a resolved holo purple and the discount icon, the same styling as
            // the DMT commission, CODE_21 and mATM commission branches.
            tvTransactionType.setText(R.string.commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_3.toString())) {
            // Fund request goes through the helper with a framework colour id rather than an app
            // one.
            tvTransactionType.setText(R.string.fund_request);
            // Here color holds a resource id, not a resolved colour. It is passed unresolved with
            // both views to ViewHelpers.paintBackgroundAndIcon. Passing this value straight to setBackgroundColor would paint
            // the id's bits as a colour.
            color = android.R.color.holo_orange_dark;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_add_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_4.toString())) {
            // Fund transfer uses a resolved pink and the horizontal-swap icon, identical in look
            // to the DMT branch.
            tvTransactionType.setText(R.string.fund_transfer);
            color = ContextCompat.getColor(context, R.color.colorPink);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_5.toString())) {
            // Manual entries use a resolved colorPurple. The DMT activation branch shows the same
            // colour and icon through the helper.
            tvTransactionType.setText(R.string.manual);
            color = ContextCompat.getColor(context, R.color.colorPurple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_6.toString())) {
            // Surcharge uses a resolved colorViolet. The CODE_22, DMT and mATM surcharge branches
            // show the same violet through the helper.
            tvTransactionType.setText(R.string.surcharge);
            color = ContextCompat.getColor(context, R.color.colorViolet);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_7.toString())) {
            // Refund uses a resolved dark green and the refund icon. The DMT refund and shopping
            // refund branches match it through the helper.
            tvTransactionType.setText(R.string.refund);
            color = ContextCompat.getColor(context, R.color.colorDarkGreen);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_8.toString())) {
            // Cashback shares brown with refer income, and both go through the helper.
            tvTransactionType.setText(R.string.cashback);
            color = R.color.brown;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_gift);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_9.toString())) {
            // Refund commission uses a resolved yellow and the assignment-return icon, the same as
            // DMT refund commission.
            tvTransactionType.setText(R.string.refund_commission);
            color = ContextCompat.getColor(context, R.color.yellow);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_10.toString())) {
            // Refund surcharge uses a resolved indigo and the returned icon, the same as DMT
            // surcharge refund.
            tvTransactionType.setText(R.string.refund_surcharge);
            color = ContextCompat.getColor(context, R.color.indigo);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_11.toString())) {
            // DMT reuses the fund transfer look, so only the label tells the two apart.
            tvTransactionType.setText(R.string.dmt);
            color = ContextCompat.getColor(context, R.color.colorPink);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_12.toString())) {
            // DMT commission copies the commission styling under its own label.
            tvTransactionType.setText(R.string.dmt_commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_13.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            // Same as the other ViewHelpers.paintBackgroundAndIcon branches: color is a raw R.color id at this point.
            color = R.color.colorPurple;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_14.toString())) {
            // DMT refund passes the dark green id to the helper and uses the refund icon.
            tvTransactionType.setText(R.string.dmt_refund);
            color = R.color.colorDarkGreen;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_15.toString())) {
            // Same colour and icon as refund commission, with the DMT label.
            tvTransactionType.setText(R.string.dmt_refund_commission);
            color = ContextCompat.getColor(context, R.color.yellow);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_16.toString())) {
            // Account activation uses olive through the helper and the how-to-reg icon.
            tvTransactionType.setText(R.string.account_activation);
            color = R.color.olive;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_how_to_reg_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_17.toString())) {
            // PAN application uses dark blue through the helper and the card icon.
            tvTransactionType.setText(R.string.pan_application);
            color = R.color.dark_blue;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_card);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_18.toString())) {
            // Online payment uses blue_1 through the helper and the credit card icon.
            tvTransactionType.setText(R.string.online_payment);
            color = R.color.blue_1;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_19.toString())) {
            // Refund of a recharge payment uses light blue through the helper and the directions
            // icon.
            tvTransactionType.setText(R.string.refund_recharge_payment);
            color = R.color.light_blue;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_directions_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_20.toString())) {
            // Balance check uses red through the helper and the account-balance icon.
            tvTransactionType.setText(R.string.balance_check);
            color = R.color.red;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_account_balance_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_21.toString())) {
            // A second code that shows exactly the CODE_2 label, colour and icon, so rows of both
            // types look identical.
            tvTransactionType.setText(R.string.commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_22.toString())) {
            // Shows the same surcharge label as CODE_6, but its violet goes through the helper
            // from the raw id instead of being resolved here.
            tvTransactionType.setText(R.string.surcharge);
            color = R.color.colorViolet;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_23.toString())) {
            // Cash withdrawal uses lime through the helper and the forward icon.
            tvTransactionType.setText(R.string.cash_withdrawal);
            color = R.color.lime;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_forward_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_24.toString())) {
            // Mini statement uses colorGreen1 through the helper and the list icon.
            tvTransactionType.setText(R.string.mini_statement);
            color = R.color.colorGreen1;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_list_alt_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_25.toString())) {
            // Settlement uses aqua through the helper and the vertical-swap icon.
            tvTransactionType.setText(R.string.settlement);
            color = R.color.aqua;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_outline_swap_vertical_circle_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_26.toString())) {
            // Form charges refund uses pink through the helper and the charge-back icon.
            tvTransactionType.setText(R.string.form_charges_refund);
            color = R.color.pink;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_rupees_charge_back);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_27.toString())) {
            // Form charges reuse the recharge branch's rupee icon, tinted with yellow_1 through
            // the helper.
            tvTransactionType.setText(R.string.form_charges);
            color = R.color.yellow_1;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_28.toString())) {
            // AEPS credit uses teal through the helper and the add-box icon.
            tvTransactionType.setText(R.string.aeps_credit);
            color = R.color.teal;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_add_box_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_29.toString())) {
            // Shopping payment uses navy through the helper and the cart icon. Its refund is
            // handled by the CODE_40 branch further down.
            tvTransactionType.setText(R.string.shopping_payment);
            color = R.color.navy;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_30.toString())) {
            // Internal payment transfer uses fuchsia through the helper and its own icon.
            tvTransactionType.setText(R.string.internal_payment_transfer);
            color = R.color.fuchsia;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_internal_payment_transfer);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_31.toString())) {
            // Its charges use a resolved purple and the charges icon, shared with cancellation
            // charges.
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            color = ContextCompat.getColor(context, R.color.purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_32.toString())) {
            // DMT surcharge uses violet through the helper, matching the other helper-drawn
            // surcharge rows.
            tvTransactionType.setText(R.string.dmt_surcharge);
            color = R.color.colorViolet;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_34.toString())) {
            // Payment gateway charges use a resolved mediumvioletred and the charges icon.
            tvTransactionType.setText(R.string.payment_gateway_charges);
            color = ContextCompat.getColor(context, R.color.mediumvioletred);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_35.toString())) {
            // mATM transaction uses color1 through the helper and the cash-withdrawal icon.
            tvTransactionType.setText(R.string.matm_transaction);
            color = R.color.color1;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_cash_withdrawal);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_36.toString())) {
            // mATM commission copies the commission row's resolved holo purple and discount icon.
            tvTransactionType.setText(R.string.matm_commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_37.toString())) {
            // mATM surcharge uses violet through the helper, like the other surcharge rows.
            tvTransactionType.setText(R.string.matm_surcharge);
            color = R.color.colorViolet;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_38.toString())) {
            // Cancellation charges repeat the internal transfer charges look under a different
            // label.
            tvTransactionType.setText(R.string.cancellation_charges);
            color = ContextCompat.getColor(context, R.color.purple);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_39.toString())) {
            // Refer income uses brown through the helper, the cashback colour, and the refer icon.
            tvTransactionType.setText(R.string.refer_income);
            color = R.color.brown;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_refer);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_40.toString())) {
            // Shopping payment refund uses dark green through the helper and the refund icon.
            tvTransactionType.setText(R.string.shopping_payment_refund);
            color = R.color.colorDarkGreen;
            ViewHelpers.paintBackgroundAndIcon(context, color, view_, imageView);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (wallet.getTransactionType().equals(MenuIds.CODE_41.toString())) {
            // DMT surcharge refund uses a resolved indigo and the returned icon, the refund
            // surcharge look.
            tvTransactionType.setText(R.string.dmt_surcharge_refund);
            color = ContextCompat.getColor(context, R.color.indigo);
            view_.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        }

        // Every branch styles the same freshly inflated view, which is returned whether or not any
        // type matched.
        return view;
    }
}
