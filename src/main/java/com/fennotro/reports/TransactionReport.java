/*
 * Shows a wallet transaction ledger. onCreate binds the views, fills both date fields with today,
 * shows a shimmer, and calls loadTransactions. That request carries either a recharge_id taken
 * from the intent or the number and date filters, and goes to ApiUrls.transactionReport. The date
 * pickers only rewrite the dd/MM/yyyy text fields, and onSearchClick re-runs the request, which
 * converts them to yyyy-MM-dd. onResult turns the JSON array into one string map per row and
 * installs a fresh TransactionReportAdapter. For each row, getView picks one section by
 * transaction_type and derives a signed amount; subtracting it from the closing balance gives the
 * opening balance shown beside it.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;
import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.MenuIds;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ToggleState;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.TransactionStatus2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists wallet transactions, either one recharge_id passed in the intent or a date range with an
 * optional number filter. The response comes back through ResponseListener in onResult, and each
 * row is drawn by TransactionReportAdapter.
 */
public class TransactionReport extends AppCompatActivity implements ResponseListener {

    /**
     * fromDate and toDate hold dd/MM/yyyy text, written by onCreate and the pickers and read back
     * by loadTransactions. numberInput supplies the "number" filter. All three are assigned in
     * onCreate, so every handler here relies on onCreate having run first.
     */
    public EditText fromDate, toDate, numberInput;
    /**
     * reportList is hidden in onCreate and made visible again in both paths of onResult. Its empty
     * view is attached only after a successful response.
     */
    public ListView reportList;
    /**
     * emptyView is attached to reportList in onResult, after the adapter, so the list shows it
     * whenever the parsed rows come to zero.
     */
    public RelativeLayout emptyView;
    /**
     * shimmerLayout is visible from onCreate until onResult. On error it is hidden directly; on
     * success it is handed to ViewHelpers.stopShimmerAndNewList.
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker preset from fromDate's current text. Choosing a day writes only into
     * fromDate; no request is sent until onSearchClick calls loadTransactions.
     */
    public void onFromDateClick(View view) {
        Date date;
        // The Calendar starts at the current moment and is overwritten only when the field holds
        // text, so an empty field opens the picker on today.
        final Calendar calendar = Calendar.getInstance();
        // FormFields.trimmedTextEquals decides emptiness, so a field holding only spaces is
        // treated as empty and skips parsing.
        if(!FormFields.trimmedTextEquals(fromDate, "")) {
            try {
                // The pattern matches what onCreate and onDateSet write, so text from those
                // sources parses. SimpleDateFormat is lenient by default, so typed text with an
                // out-of-range day rolls into the next month instead of throwing.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                // On ParseException the Date comes from TextFormat.reportParseFailure, and that
                // value still reaches calendar.setTime below.
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        // The year, zero-based month and day of month are read out because the DatePickerDialog
        // constructor takes these three ints. Calendar.MONTH is already zero-based, which is the
        // form the dialog expects, so no adjustment is needed.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // monthOfYear arrives zero-based, hence the +1 when building the text. For day 5 and
            // month index 0 the string is "5/1/" plus the year. It is parsed back with dd/MM/yyyy
            // and then formatted with the same pattern, which pads it to "05/01/" plus the year.
            // The padded form is what the other handlers and loadTransactions parse.
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                String request_date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                try {
                    // Parsing the built string accepts single-digit day and month numbers, which
                    // is why the unpadded text from the line above is acceptable here.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(request_date);
                } catch (ParseException e) {
                    // Same fallback as in the outer parse: the value from
                    // TextFormat.reportParseFailure is formatted into the field.
                    date = TextFormat.reportParseFailure(e);
                }
                String s = TextFormat.formatDate("dd/MM/yyyy", date);
                // Only the text changes; the chosen date is not stored anywhere else, so
                // loadTransactions must parse the field again.
                fromDate.setText(s);
            }
        }, year, month, day);
        // The dialog is built here but this method never calls show on it. Both the dialog and its
        // DatePicker are passed to ViewHelpers.showUpToToday.
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for toDate. Neither handler compares the two fields, so
     * loadTransactions sends whatever pair they hold.
     */
    public void onToDateClick(View view) {
        Date date;
        final Calendar calendar = Calendar.getInstance();
        // An empty or whitespace-only toDate opens the picker on the current day, because the
        // Calendar keeps its initial time.
        if(!FormFields.trimmedTextEquals(toDate, "")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                // On ParseException the value from TextFormat.reportParseFailure is used to preset
                // the picker.
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The listener closes over toDate and writes only that field. It uses the same zero-based
        // month handling and dd/MM/yyyy round trip as the from-date listener.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                // Adding 1 turns the picker's zero-based month into the calendar month the
                // dd/MM/yyyy pattern expects; index 11 becomes "12".
                String request_date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(request_date);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String s = TextFormat.formatDate("dd/MM/yyyy", date);
                // The padded text replaces whatever was in the field, including anything typed by
                // hand.
                toDate.setText(s);
            }
        }, year, month, day);
        // As with the from-date picker, display is left to ViewHelpers.showUpToToday.
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Builds the screen and starts the first load. The views must be bound before any other method
     * runs, because the click handlers and onResult read the public fields directly.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        reportList = findViewById(R.id.lvReport);
        numberInput = findViewById(R.id.txtNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The up arrow enabled here routes taps to onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.transaction_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both fields get today's date, each from its own new Date(). The first filtered load
        // therefore covers today only, sent as from_date and to_date with the same yyyy-MM-dd
        // value.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        // The list stays hidden and the shimmer shows until onResult reverses both.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // recharge_id stays null unless the intent carries the "recharge_id" extra. When it is
        // present, loadTransactions ignores the number and date fields entirely.
        String recharge_id = null;
        Intent intent = getIntent();
        if (intent.hasExtra("recharge_id")) {
            recharge_id = intent.getStringExtra("recharge_id");
        }
        // false means no progress dialog on the first load, since the shimmer already signals
        // loading.
        loadTransactions(recharge_id, false);
    }

    /**
     * Calls onBackPressed first, then returns whatever the superclass implementation of
     * onSupportNavigateUp returns.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the request map and sends it. The reply comes back through onResult because this
     * activity is passed as the ResponseListener. showProgressDialog is false from onCreate and
     * true from onSearchClick.
     */
    public final void loadTransactions(String recharge_id, Boolean showProgressDialog) {
        HashMap<String, String> jsonParams = new HashMap<>();
        // The "id" entry is added in both modes: AppUtils.authToken passed through
        // AppUtils.encrypt.
        jsonParams.put("id", AppUtils.encrypt(AppUtils.authToken));
        // A non-null recharge_id selects single-transaction mode, and only "id" and "recharge_id"
        // are sent. null selects filter mode, which sends number, from_date and to_date.
        if (recharge_id != null)
            jsonParams.put("recharge_id", AppUtils.encrypt(recharge_id));
        else {
            // The number filter goes in through FormFields.putEncryptedText under the "number"
            // key; how an empty field is handled is up to that helper.
            FormFields.putEncryptedText(numberInput, jsonParams, "number");
            // Both strings default to empty, so an empty field or one that fails to parse is
            // passed to FormFields.putEncrypted as "".
            String fDate = "";
            String tDate = "";
            SimpleDateFormat sdf;
            // The display text is dd/MM/yyyy but the request uses yyyy-MM-dd. For example,
            // "07/03/YYYY" is parsed and reformatted as "YYYY-03-07".
            if (!FormFields.trimmedTextEquals(fromDate, "")) {
                try {
                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = sdf.parse(fromDate.getText().toString().trim());
                    // A second SimpleDateFormat is needed because one instance parses with the
                    // display pattern and another formats with the request pattern.
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    fDate = sdf.format(date);
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed and fDate stays "". The
                    // request is still sent.
                    e.printStackTrace();
                }
            }
            // Same conversion for toDate, independent of the from-date result. One side can be
            // converted while the other is sent as "".
            if (!FormFields.trimmedTextEquals(toDate, "")) {
                try {
                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = sdf.parse(toDate.getText().toString().trim());
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tDate = sdf.format(date);
                } catch (ParseException e) {
                    // A failed to-date parse leaves tDate as "", just as with the from date.
                    e.printStackTrace();
                }
            }
            // Both converted dates go in together, under the keys from_date and to_date.
            FormFields.putEncrypted(fDate, jsonParams, "from_date", tDate, "to_date");
        }
        // The activity is passed three times: as two of the constructor arguments and as the
        // listener whose onResult receives the response. No check stops a second request while one
        // is in flight, so repeated searches each end in their own onResult call.
        new ApiRequestTask(this, this, ApiUrls.transactionReport, jsonParams, this, showProgressDialog).send();
    }

    /**
     * Only a successful response fills the list. On error the shimmer is hidden and the list
     * shows again as it was.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        // On success a new row list replaces the old one. Parsing follows the rule that a
        // JSONException anywhere ends the loop, keeping the rows read so far.
        if (!isError) {
            reportList.setVisibility(View.VISIBLE);
            // ViewHelpers.stopShimmerAndNewList is given the shimmer and View.GONE and returns the
            // list that fills below. Each successful response therefore builds a new list rather
            // than adding to the previous one.
            ArrayList<HashMap<String, String>> list = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                // If result is not a JSON array, this constructor throws JSONException. The catch
                // below leaves the list empty, so the adapter gets no rows and emptyView appears.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSON object; a non-object element throws here and
                    // ends parsing at that index.
                    JSONObject object = jsonArray.getJSONObject(i);

                    // getString throws JSONException for any missing key. Because the catch sits
                    // outside the loop, one row lacking any of these keys stops parsing there.
                    // Rows before it stay in the list and are displayed; that row and all later
                    // ones are dropped.
                    String wallet_id = object.getString("wallet_id");
                    String credit_amount = object.getString("credit_amount");
                    String debit_amount = object.getString("debit_amount");
                    String wallet_balance = object.getString("wallet_balance");
                    String transaction_type = object.getString("transaction_type");
                    String fund_request_id = object.getString("fund_request_id");
                    String fund_transfer_id = object.getString("fund_transfer_id");
                    String recharge_id = object.getString("recharge_id");
                    String commission = object.getString("commission");
                    String surcharge = object.getString("surcharge");
                    String operator_id = object.getString("operator_id");
                    String number = object.getString("number");
                    String recharge_amount = object.getString("recharge_amount");
                    String recharge_date = object.getString("recharge_date");
                    String operator_name = object.getString("operator_name");
                    String recharge_status = object.getString("recharge_status");
                    String api_message = object.getString("api_message");
                    String operator_reference = object.getString("operator_reference");
                    String request_date = object.getString("request_date");
                    String request_amount = object.getString("request_amount");
                    String utr_number = object.getString("utr_number");
                    String request_status = object.getString("request_status");
                    String transfer_date = object.getString("transfer_date");
                    String transfer_amount = object.getString("transfer_amount");
                    String transfer_status = object.getString("transfer_status");
                    String downline_id = object.getString("downline_id");
                    String member_name = object.getString("member_name");
                    // The JSON key "icon" is stored under "operator_image", which getView reads
                    // and passes to AppUtils.loadImage.
                    String operator_image = object.getString("icon");
                    String created_at = object.getString("created_at");

                    // The map keys match the JSON names except "icon". getView reads these exact
                    // keys, so renaming one here requires the same change there.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("wallet_id", wallet_id);
                    map.put("credit_amount", credit_amount);
                    map.put("debit_amount", debit_amount);
                    map.put("wallet_balance", wallet_balance);
                    map.put("transaction_type", transaction_type);
                    map.put("fund_request_id", fund_request_id);
                    map.put("fund_transfer_id", fund_transfer_id);
                    map.put("recharge_id", recharge_id);
                    map.put("commission", commission);
                    map.put("surcharge", surcharge);
                    map.put("operator_id", operator_id);
                    map.put("number", number);
                    map.put("recharge_amount", recharge_amount);
                    map.put("recharge_date", recharge_date);
                    map.put("operator_name", operator_name);
                    map.put("recharge_status", recharge_status);
                    map.put("api_message", api_message);
                    map.put("operator_reference", operator_reference);
                    map.put("request_date", request_date);
                    map.put("request_amount", request_amount);
                    map.put("utr_number", utr_number);
                    map.put("request_status", request_status);
                    map.put("transfer_date", transfer_date);
                    map.put("transfer_amount", transfer_amount);
                    map.put("transfer_status", transfer_status);
                    map.put("downline_id", downline_id);
                    map.put("member_name", member_name);
                    map.put("operator_image", operator_image);
                    map.put("created_at", created_at);
                    list.add(map);
                }
            } catch (JSONException e) {
                // Only the stack trace is printed; execution continues to the adapter with the
                // rows already collected.
                e.printStackTrace();
            }
            // A new adapter is installed even when parsing failed part way, so the screen shows
            // the partial list or the empty view.
            TransactionReportAdapter adapter = new TransactionReportAdapter(TransactionReport.this, list);
            reportList.setAdapter(adapter);
            // The empty view is set after the adapter so that a zero-row list immediately displays
            // emptyView.
            reportList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always passes null, so searching uses the number and date fields even when the screen was
     * opened with a recharge_id. The progress dialog is requested because the shimmer is not shown
     * again for later searches.
     */
    public void onSearchClick(View view) {
        loadTransactions(null, true);
    }

    /**
     * Renders one ledger row per map from onResult. getView shows at most one of the many section
     * layouts and fills the three balance views from figures in the same map.
     */
    public final class TransactionReportAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * context is used for inflating rows, reading colours and loading the operator image.
         */
        public final Context context;
        /**
         * Holds R.layout.transaction_report_view, the same layout passed to the ArrayAdapter
         * constructor.
         */
        public final int layoutResId;
        /**
         * The adapter keeps the list it was given and reads rows from it by position instead of
         * through getItem.
         */
        public final ArrayList<HashMap<String, String>> reportItems;

        /**
         * The list from onResult becomes the adapter's backing data, so its size decides how many
         * rows the ListView asks for.
         */
        public TransactionReportAdapter(Context context, ArrayList<HashMap<String, String>> reportItems) {
            super(context, R.layout.transaction_report_view, reportItems);
            this.context = context;
            this.layoutResId = R.layout.transaction_report_view;
            this.reportItems = reportItems;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled convertView is replaced.
            // Every view found below therefore starts from the layout file's state, not from
            // another row's content.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            // All views are looked up up front, though each branch below uses only a subset. Views
            // a branch does not touch keep their text and colours from the layout file.
            TextView tvOpeningBalance = convertView.findViewById(R.id.tvOpeningBalance);
            TextView tvBalance = convertView.findViewById(R.id.tvBalance);
            TextView tvClosingBalance = convertView.findViewById(R.id.tvClosingBalance);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            RelativeLayout operatorLayout = convertView.findViewById(R.id.operator_view);
            RelativeLayout fundRequestLayout = convertView.findViewById(R.id.fund_request_view);
            RelativeLayout fundTransferLayout = convertView.findViewById(R.id.fund_transfer_view);
            TextView tvApiMessage = convertView.findViewById(R.id.tvApiMessage);
            TextView tvCommission = convertView.findViewById(R.id.tvCommission);
            TextView tvCommissionRupee = convertView.findViewById(R.id.tvCommissionRupee);
            TextView tvReferenceNo = convertView.findViewById(R.id.tvReferenceNo);
            TextView tvRechargeDate = convertView.findViewById(R.id.tvRechargeDate);
            TextView tvNumber = convertView.findViewById(R.id.tvNumber);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvRechargeAmount = convertView.findViewById(R.id.tvRechargeAmount);
            ImageView ivOperator = convertView.findViewById(R.id.ivOperator);
            TextView tvFundRequestDate = convertView.findViewById(R.id.tvFundRequestDate);
            TextView tvFundTransferDate = convertView.findViewById(R.id.tvFundTransferDate);
            TextView tvBalanceLbl = convertView.findViewById(R.id.tvBalanceLabel);
            TextView tvCustomerName = convertView.findViewById(R.id.tvCustomerName);
            TextView tvCommissionLabel = convertView.findViewById(R.id.tvCommissionLabel);
            RelativeLayout cashbackLayout = convertView.findViewById(R.id.cashback_view);
            TextView tvCashbackDate = convertView.findViewById(R.id.tvCashbackDate);
            RelativeLayout activationLayout = convertView.findViewById(R.id.account_activation_view);
            TextView tvActivationDate = convertView.findViewById(R.id.tvActivationDate);
            RelativeLayout manualLayout = convertView.findViewById(R.id.manual_view);
            TextView tvManualDate = convertView.findViewById(R.id.tvManualDate);
            RelativeLayout commissionLayout = convertView.findViewById(R.id.commission_view);
            TextView tvCommissionDate = convertView.findViewById(R.id.tvCommissionDate);
            RelativeLayout surchargeLayout = convertView.findViewById(R.id.surcharge_view);
            TextView tvSurchargeDate = convertView.findViewById(R.id.tvSurchargeDate);
            RelativeLayout refundCommissionLayout = convertView.findViewById(R.id.refund_commission_view);
            TextView tvRefundCommissionDate = convertView.findViewById(R.id.tvRefundCommissionDate);
            RelativeLayout refundSurchargeLayout = convertView.findViewById(R.id.refund_surcharge_view);
            TextView tvRefundSurchargeDate = convertView.findViewById(R.id.tvRefundSurchargeDate);
            RelativeLayout aepsCreditLayout = convertView.findViewById(R.id.aeps_credit_view);
            TextView tvAEPSCreditDate = convertView.findViewById(R.id.tvAEPSCreditDate);
            RelativeLayout onlinePaymentLayout = convertView.findViewById(R.id.online_payment_view);
            TextView tvOPDate = convertView.findViewById(R.id.tvOPDate);
            RelativeLayout shoppingPaymentLayout = convertView.findViewById(R.id.shopping_payment_view);
            TextView tvSPDate = convertView.findViewById(R.id.tvSPDate);
            RelativeLayout IFTChargesLayout = convertView.findViewById(R.id.ift_charges_view);
            TextView tvIFTChargesDate = convertView.findViewById(R.id.tvIFTChargesDate);
            RelativeLayout IFTLayout = convertView.findViewById(R.id.ift_view);
            TextView tvIFTDate = convertView.findViewById(R.id.tvIFTDate);
            RelativeLayout panApplicationLayout = convertView.findViewById(R.id.pan_application_view);
            TextView tvApplicationDate = convertView.findViewById(R.id.tvApplicationDate);
            RelativeLayout refundOnlinePaymentLayout = convertView.findViewById(R.id.refund_online_payment_view);
            TextView tvRefundOPDate = convertView.findViewById(R.id.tvRefundOPDate);
            RelativeLayout formChargeLayout = convertView.findViewById(R.id.form_charge_view);
            TextView tvFormChargeDate = convertView.findViewById(R.id.tvFormChargeDate);
            RelativeLayout formChargeRefundLayout = convertView.findViewById(R.id.form_charge_refund_view);
            TextView tvFormChargeRefundDate = convertView.findViewById(R.id.tvFormChargeRefundDate);
            RelativeLayout pgChargesLayout = convertView.findViewById(R.id.pg_charges_view);
            TextView tvPGChargesDate = convertView.findViewById(R.id.tvPGChargesDate);
            TextView tvCommissionLabel1 = convertView.findViewById(R.id.tvCommissionLabel1);
            TextView tvCommissionLabel2 = convertView.findViewById(R.id.tvCommissionLabel2);

            // The keys read here are those written in onResult. A key absent from the map would
            // give null, but onResult stores every key for each row it adds.
            HashMap<String, String> map = reportItems.get(position);
            String wallet_id = map.get("wallet_id");
            String credit_amount = map.get("credit_amount");
            String debit_amount = map.get("debit_amount");
            String wallet_balance = map.get("wallet_balance");
            String transaction_type = map.get("transaction_type");
            String fund_request_id = map.get("fund_request_id");
            String fund_transfer_id = map.get("fund_transfer_id");
            String recharge_id = map.get("recharge_id");
            String commission = map.get("commission");
            String surcharge = map.get("surcharge");
            String operator_id = map.get("operator_id");
            String number = map.get("number");
            String recharge_amount = map.get("recharge_amount");
            String recharge_date = map.get("recharge_date");
            String operator_name = map.get("operator_name");
            String recharge_status = map.get("recharge_status");
            String api_message = map.get("api_message");
            String operator_reference = map.get("operator_reference");
            String request_date = map.get("request_date");
            String request_amount = map.get("request_amount");
            String utr_number = map.get("utr_number");
            String request_status = map.get("request_status");
            String transfer_date = map.get("transfer_date");
            String transfer_amount = map.get("transfer_amount");
            String transfer_status = map.get("transfer_status");
            String downline_id = map.get("downline_id");
            String member_name = map.get("member_name");
            String operator_image = map.get("operator_image");
            String created_at = map.get("created_at");

            // Every section is hidden first, so at most one section is visible: the one a branch
            // below turns on. A transaction_type that matches no branch leaves them all hidden.
            operatorLayout.setVisibility(View.GONE);
            fundRequestLayout.setVisibility(View.GONE);
            fundTransferLayout.setVisibility(View.GONE);
            cashbackLayout.setVisibility(View.GONE);
            activationLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
            surchargeLayout.setVisibility(View.GONE);
            refundSurchargeLayout.setVisibility(View.GONE);
            refundCommissionLayout.setVisibility(View.GONE);
            aepsCreditLayout.setVisibility(View.GONE);
            onlinePaymentLayout.setVisibility(View.GONE);
            shoppingPaymentLayout.setVisibility(View.GONE);
            IFTChargesLayout.setVisibility(View.GONE);
            IFTLayout.setVisibility(View.GONE);
            panApplicationLayout.setVisibility(View.GONE);
            refundOnlinePaymentLayout.setVisibility(View.GONE);
            formChargeLayout.setVisibility(View.GONE);
            formChargeRefundLayout.setVisibility(View.GONE);
            pgChargesLayout.setVisibility(View.GONE);

            // date is reassigned inside each branch that shows a timestamp, starting from the
            // current time as its fallback.
            Date date;
            // amount shown in tvRechargeAmount
            BigDecimal amount = BigDecimal.ZERO;
            // Only the CODE_1/CODE_7 branch sets referenceNo, from operator_reference. Every other
            // row shows an empty reference.
            String referenceNo = "";
            // The closing balance defaults to zero when wallet_balance is not a valid BigDecimal
            // string. With balance "500" and a debit of 10, every opening balance below is closing
            // minus the signed amount: 500 - (-10) = 510.
            BigDecimal closingBal = BigDecimal.ZERO;
            try {
                closingBal = new BigDecimal(wallet_balance);
            }catch (Exception ignored) {}

            // CODE_1 and CODE_7 share this branch. They differ only in the direction of the
            // commission or surcharge adjustment and in how FAILED and REFUND are signed.
            if (transaction_type.equals(MenuIds.CODE_1.toString()) || transaction_type.equals(MenuIds.CODE_7.toString())) {
                operatorLayout.setVisibility(View.VISIBLE);
                try {
                    // recharge_amount becomes the base amount; an unparseable value leaves it at
                    // zero.
                    amount = new BigDecimal(recharge_amount);
                } catch (Exception ignored) {}

                // If recharge_date fails to parse, the current time stays in date and is shown in
                // its place.
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(recharge_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A server time "yyyy-MM-dd 14:05:09" is shown as "dd/MM/yyyy 02:05:09" followed
                // by the default locale's PM marker, because hh is the 12-hour field and aa the
                // marker.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvRechargeDate.setText(outputFormat.format(date));

                // operator_image carries the JSON "icon" value and goes to AppUtils.loadImage for
                // ivOperator.
                AppUtils.loadImage(context, ivOperator, operator_image);
                tvNumber.setText(number);
                tvOperator.setText(operator_name);
                tvApiMessage.setText(api_message);

                // Commission and surcharge each default to zero, so a missing or non-numeric value
                // counts as no adjustment.
                BigDecimal commissionAmt = BigDecimal.ZERO;
                try {
                    commissionAmt = new BigDecimal(commission);
                } catch (Exception ignored) {}
                BigDecimal surchargeAmt = BigDecimal.ZERO;
                try {
                    surchargeAmt = new BigDecimal(surcharge);
                } catch (Exception ignored) {}

                // balance is zero at this point, so the next comparison tests whether the
                // surcharge is positive. It is then overwritten with the adjusted closing figure.
                BigDecimal balance = BigDecimal.ZERO;
                BigDecimal transaction_amount;
                // A positive surcharge takes precedence: the commission is then ignored for both
                // the label and the arithmetic. Example for CODE_1 with amount 100, surcharge 3
                // and closing 500: transaction 103, balance 497.
                if (surchargeAmt.compareTo(balance) == 1) {
                    tvCommissionLabel.setText(R.string.surcharge);
                    TextFormat.showRoundedAmount(surchargeAmt, 2, RoundingMode.HALF_UP, tvCommission);
                    transaction_amount = amount.add(surchargeAmt);
                    // CODE_1 subtracts the surcharge from the closing balance and CODE_7 adds it.
                    // Since this branch only runs for these two types, one of the two assignments
                    // always happens.
                    if (transaction_type.equals(MenuIds.CODE_1.toString())) {
                        balance = closingBal.subtract(surchargeAmt);
                    } else if (transaction_type.equals(MenuIds.CODE_7.toString())) {
                        balance = closingBal.add(surchargeAmt);
                    }
                    // Both the rupee sign and the value turn red for a surcharge; the commission
                    // path uses green.
                    tvCommissionRupee.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvCommission.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    // Example for CODE_1 with amount 100, commission 2 and closing 500:
                    // transaction 98, balance 502. CODE_7 would give balance 498.
                    tvCommissionLabel.setText(R.string.commission);
                    TextFormat.showRoundedAmount(commissionAmt, 2, RoundingMode.HALF_UP, tvCommission);
                    transaction_amount = amount.subtract(commissionAmt);
                    if (transaction_type.equals(MenuIds.CODE_1.toString())) {
                        balance = closingBal.add(commissionAmt);
                    } else if (transaction_type.equals(MenuIds.CODE_7.toString())) {
                        balance = closingBal.subtract(commissionAmt);
                    }
                    tvCommissionRupee.setTextColor(context.getResources().getColor(R.color.green));
                    tvCommission.setTextColor(context.getResources().getColor(R.color.green));
                }

                // The status decides the sign. For SUCCESS the transaction becomes negative: 98
                // turns into -98.
                if (recharge_status.equals(TransactionStatus.SUCCESS.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);
                    transaction_amount = transaction_amount.multiply(new BigDecimal(-1));
                } else if (recharge_status.equals(TransactionStatus.FAILED.toString())) {
                    ViewHelpers.showColoredText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
                    if (transaction_type.equals(MenuIds.CODE_1.toString())) {
                        transaction_amount = transaction_amount.multiply(new BigDecimal(-1));
                    } else if (!transaction_type.equals(MenuIds.CODE_7.toString())) {
                        transaction_amount = BigDecimal.ZERO;
                    }
                } else if (recharge_status.equals(TransactionStatus.PENDING.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    transaction_amount = transaction_amount.multiply(new BigDecimal(-1));
                } else if (recharge_status.equals(TransactionStatus.REFUND.toString())) {
                    ViewHelpers.showColoredText(context, R.color.blue, tvStatus, R.string.refund);
                    if (transaction_type.equals(MenuIds.CODE_1.toString())) {
                        transaction_amount = transaction_amount.multiply(new BigDecimal(-1));
                    } else if (!transaction_type.equals(MenuIds.CODE_7.toString())) {
                        transaction_amount = BigDecimal.ZERO;
                    }
                } else {
                    // Any other status zeroes the transaction. REQUEST gets a grey label; any
                    // other value leaves tvStatus as the layout defines it.
                    if (recharge_status.equals(TransactionStatus.REQUEST.toString())) {
                        ViewHelpers.showColoredText(context, R.color.gray, tvStatus, R.string.request);
                    }
                    transaction_amount = BigDecimal.ZERO;
                }

                // The opening balance is the adjusted balance minus the signed transaction. CODE_1
                // SUCCESS with commission: 502 - (-98) = 600. With surcharge: 497 - (-103) = 600.
                // A zeroed transaction makes opening equal closing.
                BigDecimal openingBal = balance.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                // The closing figure shown is the adjusted balance, not wallet_balance itself.
                TextFormat.showRoundedAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                // BigDecimal.compareTo returns exactly -1, 0 or 1, so these three tests cover
                // every value. Positive values get a "+" prefix and " CR" suffix through
                // TextFormat.appendRoundedAmount, with two places and HALF_UP.
                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    // A zero amount goes through TextFormat.showRoundedAmountAndGetResources, and
                    // the Resources it returns colours the label green.
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    // No prefix is passed for negative values, so no "+" appears; " DR" is
                    // appended and both views turn red.
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The operator reference is kept so it can be written to tvReferenceNo after the
                // branches.
                referenceNo = operator_reference;
            } else if (transaction_type.equals(MenuIds.CODE_3.toString())) {
                fundRequestLayout.setVisibility(View.VISIBLE);
                try {
                    amount = new BigDecimal(request_amount);
                } catch (Exception ignored) {}

                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(request_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                // request_date goes through the same 12-hour reformatting; if parsing fails, the
                // current time is shown.
                tvFundRequestDate.setText(outputFormat.format(date));

                BigDecimal transaction_amount = BigDecimal.ZERO;
                // Only APPROVED counts the amount as a credit. REJECTED, PROCESSING and FAILED
                // keep the transaction at zero, and an unlisted status leaves tvStatus untouched.
                if (request_status.equals(TransactionStatus2.APPROVED.toString())) {
                    ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.approved);
                    transaction_amount = amount;
                } else if (request_status.equals(TransactionStatus2.REJECTED.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.rejected);
                } else if (request_status.equals(TransactionStatus2.PROCESSING.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.processing);
                } else if (request_status.equals(TransactionStatus2.FAILED.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.failed);
                }

                // Approved 1000 with closing 1500 gives opening 500 and "+" 1000 " CR". For any
                // unapproved status, opening equals closing and the zero case applies.
                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
            } else if (transaction_type.equals(MenuIds.CODE_4.toString())) {
                fundTransferLayout.setVisibility(View.VISIBLE);
                try {
                    amount = new BigDecimal(transfer_amount);
                } catch (Exception ignored) {}

                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(transfer_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvFundTransferDate.setText(outputFormat.format(date));

                // member_name fills tvCustomerName only in this branch.
                tvCustomerName.setText(member_name);

                BigDecimal transaction_amount = BigDecimal.ZERO;
                // CREDIT counts positive when downline_id equals AppUtils.authToken and negative
                // otherwise. Amount 200 and closing 800 give opening 600 in the first case and
                // 1000 in the second.
                if (transfer_status.equals(ToggleState.CREDIT.toString())) {
                    ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);

                    if (downline_id.equals(AppUtils.authToken)) {
                        transaction_amount = amount;
                    } else {
                        transaction_amount = amount.multiply(new BigDecimal(-1));
                    }
                } else if (transfer_status.equals(ToggleState.DEBIT.toString())) {
                    ViewHelpers.showColoredText(context, android.R.color.holo_red_dark, tvStatus, R.string.debit);

                    if (!downline_id.equals(AppUtils.authToken)) {
                        transaction_amount = amount;
                    } else {
                        transaction_amount = amount.multiply(new BigDecimal(-1));
                    }
                }

                // A transfer_status that is neither CREDIT nor DEBIT leaves the transaction at
                // zero, so opening equals closing.
                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
            } else if (transaction_type.equals(MenuIds.CODE_5.toString())) {
                BigDecimal creditAmt = BigDecimal.ZERO;
                BigDecimal transaction_amount;
                try {
                    creditAmt = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                // Credit 40 sets both the amount and the transaction to 40. Credit 0 with debit 50
                // leaves amount 50 and transaction -50.
                if (creditAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(context.getResources().getString(R.string.credit));
                    amount = creditAmt;
                    transaction_amount = creditAmt;
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(context.getResources().getString(R.string.debit));
                    transaction_amount = amount.multiply(new BigDecimal(-1));
                }

                // With debit 50 and closing 450, opening is 450 - (-50) = 500.
                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The manual section shows created_at, not one of the type-specific date fields.
                manualLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvManualDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_8.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}
                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 25 with closing 125 gives opening 100. A negative credit_amount would
                // fall to the " DR" case below.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The cashback section's date comes from created_at, with the current time as
                // fallback.
                cashbackLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvCashbackDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_16.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 10 becomes -10; with closing 90 the opening is 90 - (-10) = 100.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The activation section's date uses created_at with the usual 12-hour output.
                activationLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvActivationDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_2.toString())) {
                tvCommissionLabel1.setText(R.string.commission);
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 15 with closing 215 gives opening 200.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The commission section shows created_at reformatted, or the current time if
                // parsing fails.
                commissionLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvCommissionDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_6.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 3 with closing 97 gives transaction -3 and opening 100.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The surcharge section takes its timestamp from created_at.
                surchargeLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvSurchargeDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_9.toString())) {
                tvCommissionLabel2.setText(R.string.refund_commission);
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 2 with closing 48 gives opening 50. A zero debit takes the zero case and
                // shows green.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The refund-commission section shows created_at.
                refundCommissionLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvRefundCommissionDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_14.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 3 with closing 53 gives opening 50.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The refund-surcharge section takes its timestamp from created_at.
                refundSurchargeLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvRefundSurchargeDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_10.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 500 with closing 1200 gives opening 700.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The aeps_credit_view section is shown with created_at as its date.
                aepsCreditLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvAEPSCreditDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_17.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 60 with closing 60 gives opening 0.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The online-payment section shows created_at.
                onlinePaymentLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvOPDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_18.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 120 with closing 30 gives opening 150.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                shoppingPaymentLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Here the 12-hour pattern is applied by TextFormat.formatDate instead of a local
                // SimpleDateFormat.
                tvSPDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_19.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 5 with closing 95 gives opening 100.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                IFTChargesLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The date goes through TextFormat.formatDate with the 12-hour pattern.
                tvIFTChargesDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_20.toString())) {
                BigDecimal debitAmt = BigDecimal.ZERO;
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}
                try {
                    debitAmt = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                BigDecimal transaction_amount;
                // Only a strictly larger credit counts as a credit, so a tie goes to the debit
                // path. Credit 5 with debit 5 gives -5.
                if (amount.compareTo(debitAmt) == 1) {
                    ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                    transaction_amount = amount;
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    transaction_amount = debitAmt.multiply(new BigDecimal(-1));
                    // amount is switched to the debit figure so that tvRechargeAmount shows the
                    // value actually applied.
                    amount = debitAmt;
                }

                // Credit 0, debit 30 and closing 70 give transaction -30 and opening 100.
                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                // The ift_view section shows created_at.
                IFTLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvIFTDate.setText(outputFormat.format(date));
            } else if (transaction_type.equals(MenuIds.CODE_21.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 107 with closing 0 gives opening 107.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                panApplicationLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The application date comes from created_at through TextFormat.formatDate.
                tvApplicationDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_22.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 107 with closing 207 gives opening 100.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                refundOnlinePaymentLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The refund section's date is formatted through TextFormat.formatDate.
                tvRefundOPDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_24.toString())) {
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {}

                ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.credit);
                // Credit 10 with closing 10 gives opening 0.
                BigDecimal openingBal = closingBal.subtract(amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                formChargeRefundLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvFormChargeRefundDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_23.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 10 with closing 90 gives opening 100.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                formChargeLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // created_at is reformatted through TextFormat.formatDate for the form-charge
                // section.
                tvFormChargeDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if (transaction_type.equals(MenuIds.CODE_25.toString())) {
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {}

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                // Debit 2.50 with closing 97.50 gives opening 100.00.
                BigDecimal transaction_amount = amount.multiply(new BigDecimal(-1));

                BigDecimal openingBal = closingBal.subtract(transaction_amount);
                TextFormat.showRoundedAmount(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                TextFormat.showRoundedAmount(closingBal, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (transaction_amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder("+"), " CR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == 0) {
                    Resources resources = TextFormat.showRoundedAmountAndGetResources(transaction_amount, 2, RoundingMode.HALF_UP, tvBalance, context);
                    tvBalanceLbl.setTextColor(resources.getColor(R.color.green));
                    tvBalance.setTextColor(context.getResources().getColor(R.color.green));
                } else if (transaction_amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(TextFormat.appendRoundedAmount(transaction_amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLbl.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvBalance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                pgChargesLayout.setVisibility(View.VISIBLE);
                date = new Date();
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = inputFormat.parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvPGChargesDate.setText(TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            }

            // The unsigned amount is shown without trailing zeros and in plain notation. "10.50"
            // becomes "10.5" and "100.00" becomes "100", not "1E+2". A row matching no branch
            // shows "0".
            tvRechargeAmount.setText(amount.stripTrailingZeros().toPlainString());
            // Rows outside the CODE_1/CODE_7 branch get an empty reference.
            tvReferenceNo.setText(referenceNo);
            // The freshly inflated row is returned, never the convertView passed in.
            return convertView;
        }
    }
}
