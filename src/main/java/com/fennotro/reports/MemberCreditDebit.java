/*
 * Shows a list of credit and debit transfers between two dates, fetched from one of two report
 * endpoints depending on the isSelfReport intent extra. onCreate binds the views, fills both date
 * fields with today and calls loadReport. loadReport converts the dd/MM/yyyy field text to
 * yyyy-MM-dd and sends an ApiRequestTask with this activity as its listener. The reply reaches
 * onResult, which turns each JSON row into a string map that ReportAdapter renders; outside
 * self-report mode, tapping a row opens MemberCreditDebitDetails with that map. The two date-click
 * handlers open pickers that write back in dd/MM/yyyy, the format loadReport parses.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCreditDebit extends AppCompatActivity implements ResponseListener {

    /**
     * Both fields hold dd/MM/yyyy text; loadReport and the picker handlers parse this pattern, so
     * text in any other form sends that bound as an empty string.
     */
    public EditText fromDate, toDate;
    public Button search;

    public ListView cr_dr_list;
    /**
     * Stays false unless the launching intent carries isSelfReport=true. It picks the endpoint and
     * the title here, and in ReportAdapter it sets the amount colour and whether rows open a
     * detail screen.
     */
    public Boolean selfReport = false;
    public RelativeLayout empty_view;
    /**
     * Shown in place of the list while the first request runs; onResult makes the list visible
     * again on success and on failure.
     */
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResult(String result, boolean isException) {
        // On a failed request the shimmer is hidden and the list shows again as it was.
        if(!isException) {
            cr_dr_list.setVisibility(View.VISIBLE);
            // The list returned here collects the rows; every row parsed below is appended to it,
            // and it becomes the adapter's backing list.
            ArrayList<HashMap<String, String>> data = ViewHelpers.stopShimmerAndNewList(shimmerLayout,8);
            // A single try wraps the whole loop. If one row lacks a key, the rows parsed before it
            // stay in the list and are still shown, and the rest are dropped; a body that is not a
            // JSON array gives an empty list.
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jsonObject = jArray.getJSONObject(i);

                    String transfer_date = jsonObject.getString("transfer_date");
                    String amount = jsonObject.getString("amount");
                    String status = jsonObject.getString("status");
                    String narration = jsonObject.getString("narration");
                    String member_name;
                    // A row names the other party by transferer_name, or by downline_customer when
                    // that key is absent.
                    if(jsonObject.has("transferer_name")){
                        member_name = jsonObject.getString("transferer_name");
                    }else{
                        member_name = jsonObject.getString("downline_customer");
                    }
                    String member_id = jsonObject.getString("customer_display_id");
                    BigDecimal bd;
                    // A non-numeric amount is shown as 0 instead of dropping the row.
                    try {
                        bd = new BigDecimal(amount);
                    } catch (Exception e) {
                        bd = BigDecimal.ZERO;
                    }
                    String date = "";
                    // Converts the 24-hour server timestamp to day-first 12-hour text with an
                    // AM/PM marker; if parsing fails, the row keeps an empty date.
                    try {
                        Date init = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transfer_date);
                        Format formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = formatter.format(init);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("member_name", member_name);
                    map.put("date", date);
                    // stripTrailingZeros then toPlainString drops redundant decimals without
                    // scientific notation: "250.50" becomes "250.5" and "1500.00" becomes "1500",
                    // where stripTrailingZeros alone would print 1.5E+3.
                    map.put("amount", bd.stripTrailingZeros().toPlainString());
                    map.put("member_id", member_id);
                    map.put("remark",narration);
                    // Status is kept as the raw string; ReportAdapter and MemberCreditDebitDetails
                    // treat "1" as credit and every other value as debit.
                    map.put("status", status);
                    data.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ReportAdapter adapter = new ReportAdapter(MemberCreditDebit.this, data);
            cr_dr_list.setAdapter(adapter);
            // With no rows, the empty view is shown in place of the list.
            cr_dr_list.setEmptyView(empty_view);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            cr_dr_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isProgressShow is forwarded to ApiRequestTask; onCreate passes false because the shimmer is
     * already on screen, while a search passes true.
     */
    public void loadReport(Boolean isProgressShow){
        HashMap<String, String> data = new HashMap<>();
        String fdate = "";
        String tdate = "";

        // An empty field sends an empty string for that bound; so does text that cannot be parsed
        // as dd/MM/yyyy, since the catch leaves the default in place.
        if (!FormFields.trimmedTextEquals(fromDate,"")) {
            try {
                Date init = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                fdate = formatter.format(init);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormFields.trimmedTextEquals(toDate,"")) {
            try {
                Date init = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                tdate = formatter.format(init);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both bounds go into the request map under from_date and to_date, even when one or both
        // are empty.
        FormFields.putEncrypted(fdate,data,"from_date",tdate,"to_date");

        String url = "";
        // The request map is the same for both endpoints; only the URL depends on selfReport.
        if(selfReport) {
            url = ApiUrls.CREDIT_DEBIT_REPORT;
        }else{
            url = ApiUrls.MEMBER_CREDIT_DEBIT_REPORT;
        }
        // The activity is passed both as the context and as the ResponseListener, so the reply
        // comes back through onResult.
        ApiRequestTask task = new ApiRequestTask(MemberCreditDebit.this, MemberCreditDebit.this, url, data, MemberCreditDebit.this, isProgressShow);
        task.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);
        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDate = (EditText) findViewById(R.id.txtFromDate);
        toDate = (EditText) findViewById(R.id.txtToDate);
        search = (Button) findViewById(R.id.btnSearch);
        cr_dr_list = (ListView) findViewById(R.id.lvReport);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // The extra must be read before the title is chosen and before loadReport runs, since both
        // depend on selfReport.
        Intent intent = getIntent();
        if (intent.hasExtra("isSelfReport")) {
            selfReport = intent.getBooleanExtra("isSelfReport", false);
        }

        if (selfReport) {
            getSupportActionBar().setTitle(R.string.credit_debit_report);
        }

        // Both bounds start at today, so the first load covers only the current day.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        ViewUtils.setup(fromDate, toDate, search);

        // The list stays hidden behind the shimmer until onResult makes it visible.
        cr_dr_list.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadReport(false);
    }

    /**
     * Re-reads both date fields at tap time and reloads with the progress flag on.
     */
    public void onSearchClick(View view) {
        loadReport(true);
    }

    /**
     * Renders each row map into member_cr_dr_view; it reads the outer selfReport, so it is an
     * inner class tied to this activity.
     */
    public final class ReportAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final ArrayList<HashMap<String, String>> items;
        public final int layoutResourceId = R.layout.member_cr_dr_view;

        public ReportAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.member_cr_dr_view, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvItemName = (TextView) item.findViewById(R.id.tvMemberName);
            TextView tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            TextView tvDate = (TextView) item.findViewById(R.id.tvDate);
            TextView tvStatus = (TextView) item.findViewById(R.id.tvStatus);
            // In self-report mode the amount text is forced to black.
            if(selfReport) {
                tvAmount.setTextColor(Color.BLACK);
            }

            HashMap<String, String> data = items.get(position);
            tvItemName.setText(data.get("member_name"));
            tvDate.setText(data.get("date"));
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + data.get("amount"));

            // Only the exact string "1" counts as credit in green; any other status, including an
            // empty one, shows as debit in red.
            if(data.get("status").equals("1")){
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.green));
            }else{
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark));
            }

            // Rows open a detail screen only outside self-report mode.
            if(!selfReport) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent in = new Intent(context, MemberCreditDebitDetails.class);
                        // The whole row map travels as a Serializable extra under Details, which
                        // MemberCreditDebitDetails casts back to a HashMap.
                        in.putExtra("Details", data);
                        startActivity(in);
                    }
                });
                ViewUtils.setup(item);
            }
            return (item);
        }
    }

    /**
     * Opens a picker that starts on the date already in the field, or on today when the field is
     * empty.
     */
    public void onFromDateClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDate,"")) {
            Date d = null;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                // When the field text does not parse, the Date comes from
                // TextFormat.reportParseFailure, and that value then seeds the calendar.
                d = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(d);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date d = null;
                try {
                    // The picker's month is zero-based, hence the +1: month 0 from the picker is
                    // written as "1" before parsing with the day-first pattern.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                String date = TextFormat.formatDate("dd/MM/yyyy", d);
                fromDate.setText(date);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes toDate.
     */
    public void onToDateClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDate,"")) {
            Date d = null;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                d = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(d);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date d = null;
                try {
                    // As in onFromDateClick, the zero-based picker month is shifted by one before
                    // parsing.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                String date = TextFormat.formatDate("dd/MM/yyyy", d);
                toDate.setText(date);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
