/*
 * Shows a sales summary for the signed-in user over a from/to date range, along with the user's
 * name, ID, mobile number and photo. onCreate fills both date fields with today's date and
 * immediately calls fetchSalesReport. That method reformats the dates, encrypts them and sends
 * them through ApiRequestTask. onResult, the ResponseListener method, reads the reply, turns eight
 * JSON amounts into title/value pairs and hands them to showSummary to fill the grid. The date
 * fields are edited through DatePickerDialogs opened by onFromDateClick and onToDateClick, and
 * onSearchClick reruns the request with whatever the fields then hold. The photo is fetched by
 * PhotoLoadTask when onToggle receives true.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import app.results.ResponseHandler;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the ResponseListener for its own report request and as the BooleanCallback whose
 * onToggle decides whether to load the photo.
 */
public class TodaysSalesReport extends AppCompatActivity implements ResponseListener, BooleanCallback {

    /**
     * Both date fields hold text in dd/MM/yyyy form, because fetchSalesReport and the picker
     * handlers parse them with that pattern; text in another form fails to parse.
     */
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public TextView customerNameView, userIdView, mobileNumberView;
    /**
     * Receives one inflated cell per summary line from showSummary and is cleared before each
     * refill.
     */
    public GridLayout gridLayout;
    public ImageView photoView;

    /**
     * Acts only when status is false. A result of exactly "1" then shows the failed-to-get-data
     * toast, and anything else is read as a JSON object of report amounts; when status is true
     * nothing happens.
     */
    @Override
    public final void onResult(String result, boolean status) {
        if (!status) {
            if (result.equals("1")) {
                AppUtils.showToast(TodaysSalesReport.this, getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    // Each amount is read as a string and parsed on its own, so one malformed
                    // value falls back to zero without losing the others. A missing key, however,
                    // makes getString throw and abandons the whole summary in the outer catch.
                    BigDecimal openingBalance, closingBalance, totalRecharge, addBalance, transferAmount, refundAmount, commission, surcharge;
                    JSONObject jsonObject = new JSONObject(result);
                    String opBal = jsonObject.getString("opening_balance");
                    String clBal = jsonObject.getString("closing_balance");
                    String recharge = jsonObject.getString("total_recharge");
                    String addBal = jsonObject.getString("add_balance");
                    String transfer = jsonObject.getString("transfer_amt");
                    String refund = jsonObject.getString("refund_amt");
                    String comm = jsonObject.getString("commission");
                    String surchar = jsonObject.getString("surcharge");

                    // For example "1250.5" parses to 1250.5, while "null" or "N/A" throw
                    // NumberFormatException and become zero.
                    try {
                        openingBalance = new BigDecimal(opBal);
                    } catch (Exception e) {
                        openingBalance = BigDecimal.ZERO;
                    }

                    try {
                        closingBalance = new BigDecimal(clBal);
                    } catch (Exception e) {
                        closingBalance = BigDecimal.ZERO;
                    }

                    try {
                        totalRecharge = new BigDecimal(recharge);
                    } catch (Exception e) {
                        totalRecharge = BigDecimal.ZERO;
                    }

                    try {
                        addBalance = new BigDecimal(addBal);
                    } catch (Exception e) {
                        addBalance = BigDecimal.ZERO;
                    }

                    try {
                        transferAmount = new BigDecimal(transfer);
                    } catch (Exception e) {
                        transferAmount = BigDecimal.ZERO;
                    }

                    try {
                        refundAmount = new BigDecimal(refund);
                    } catch (Exception e) {
                        refundAmount = BigDecimal.ZERO;
                    }

                    try {
                        commission = new BigDecimal(comm);
                    } catch (Exception e) {
                        commission = BigDecimal.ZERO;
                    }

                    try {
                        surcharge = new BigDecimal(surchar);
                    } catch (Exception e) {
                        surcharge = BigDecimal.ZERO;
                    }

                    // The list order fixes the order in which cells appear in the grid: opening,
                    // closing, added balance, transfer, recharge, refund, commission, surcharge.
                    // This differs from the order in which the keys are read above.
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.opening_balance));
                    // Every value is rounded to two places half-up and printed without exponent
                    // notation, so 1250.5 becomes "1250.50", 12.345 becomes "12.35" and a fallback
                    // zero becomes "0.00".
                    map.put("value", openingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.closing_balance));
                    map.put("value", closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.add_balance));
                    map.put("value", addBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.balance_transfer));
                    map.put("value", transferAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.total_recharge));
                    map.put("value", totalRecharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.add_old_refund));
                    map.put("value", refundAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.commission));
                    map.put("value", commission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);
                    map = new HashMap<>();
                    map.put("title", getResources().getString(R.string.surcharge));
                    map.put("value", surcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(map);

                    showSummary(list);
                } catch (Exception e) {
                    // A JSON error is only logged, so the grid keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the request from the two date fields and sends it; the reply comes back
     * asynchronously rather than from this call.
     */
    public final void fetchSalesReport() {
        HashMap<String, String> params = new HashMap<>();

        // A blank field, or one whose text cannot be parsed, leaves its date as an empty string,
        // which is still encrypted and sent rather than omitted.
        String fromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                // Rewrites the day-first field text year-first, so a dd/MM/yyyy value with day 07
                // and month 02 becomes yyyy-02-07. SimpleDateFormat is lenient by default, so an
                // out-of-range day such as 31/02 rolls into the next month instead of failing.
                SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                date = originalFormat.parse(fromDateInput.getText().toString().trim());
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                date = originalFormat.parse(toDateInput.getText().toString().trim());
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                toDate = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both parameters go through AppUtils.encrypt before being stored under from_date and
        // to_date.
        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        new ApiRequestTask(TodaysSalesReport.this, TodaysSalesReport.this, ApiUrls.TODAYS_SALES_REPORT_URL, params, this, true).send();
    }

    /**
     * Opens a date picker that starts on the field's current date, or on today when the field is
     * blank, and writes the chosen day back into the field.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = fullFormat.parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // When the field text cannot be parsed, the starting date comes from
                // TextFormat.reportParseFailure instead.
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }

        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value is
        // passed on unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view1, y, m, d) -> {
                    Date selectedDate;
                    try {
                        SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy");
                        // The picker reports months zero-based, hence m + 1. The rebuilt string
                        // has no leading zeros: day 7 of month index 1 gives "7/2/" plus the year,
                        // which the dd/MM/yyyy pattern still accepts.
                        selectedDate = fullFormat.parse(d + "/" + (m + 1) + "/" + y);
                    } catch (ParseException e) {
                        selectedDate = TextFormat.reportParseFailure(e);
                    }
                    // Reformatting with the field's own pattern keeps its text in the form that
                    // this method and fetchSalesReport parse.
                    String formatted = TextFormat.formatDate("dd/MM/yyyy", selectedDate);
                    fromDateInput.setText(formatted);
                },
                year, month, day
        );
        // This method never calls show itself; the dialog and its picker are handed to
        // ViewHelpers.showUpToToday.
        DatePicker datePicker = datePickerDialog.getDatePicker();
        ViewHelpers.showUpToToday(datePicker, datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for the end date, reading and writing toDateInput instead.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = fullFormat.parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view1, y, m, d) -> {
                    Date selectedDate;
                    try {
                        SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy");
                        selectedDate = fullFormat.parse(d + "/" + (m + 1) + "/" + y);
                    } catch (ParseException e) {
                        selectedDate = TextFormat.reportParseFailure(e);
                    }
                    String formatted = TextFormat.formatDate("dd/MM/yyyy", selectedDate);
                    toDateInput.setText(formatted);
                },
                year, month, day
        );
        DatePicker datePicker = datePickerDialog.getDatePicker();
        ViewHelpers.showUpToToday(datePicker, datePickerDialog);
    }

    /**
     * Loads the photo only when given true and the current user has a non-blank photo file name;
     * false does nothing.
     */
    @Override
    public final void onToggle(Boolean isChecked) {
        if (isChecked) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                // The download URL is AppConstants.PHOTO_URL followed directly by the file name
                // with no separator added. The download runs off the UI thread in PhotoLoadTask.
                new PhotoLoadTask().execute(new String[]{AppConstants.PHOTO_URL + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    /**
     * Replaces the grid's contents with one inflated sales_report_view cell per list entry,
     * showing title and value as given, then sizes the cells after the next layout pass.
     */
    public final void showSummary(ArrayList<HashMap<String, String>> list) {
        gridLayout.removeAllViews();

        for (HashMap<String, String> data : list) {
            View productView = LayoutInflater.from(TodaysSalesReport.this).inflate(R.layout.sales_report_view, null);
            TextView title = productView.findViewById(R.id.tvTitle);
            TextView amount = productView.findViewById(R.id.tvAmount);

            title.setText(data.get("title").toString());
            amount.setText(data.get("value").toString());

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gridLayout.addView(productView);
        }

        // Sizes every cell to an equal share of the grid once it has been laid out
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Width and height are only known after layout, which is why this runs in a global
                // layout callback rather than right after the views are added.
                int parentWidth = gridLayout.getWidth();
                int parentHeight = gridLayout.getHeight();
                int columnCount = gridLayout.getColumnCount();
                int rowCount = gridLayout.getRowCount();

                // Integer division splits the grid evenly: 1000 px over 2 columns gives 500 per
                // column. Subtracting 10 and then adding 5 px margins on each side brings each
                // cell back to the full 500.
                int childWidth = parentWidth / columnCount;
                int childHeight = parentHeight / rowCount;

                for (int y = 0; y < rowCount; y++) {
                    for (int x = 0; x < columnCount; x++) {
                        // Children are addressed row-major, so with 2 columns the cell at row 1,
                        // column 0 is child 2.
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) gridLayout.getChildAt(y * columnCount + x).getLayoutParams();
                        params.width = childWidth - 10;
                        params.height = childHeight - 10;
                        params.setMargins(5, 5, 5, 5);
                        gridLayout.getChildAt(y * columnCount + x).setLayoutParams(params);
                    }
                }
                // once sized, stop listening: setting the cells' sizes lays the grid out again
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Fills the header from AppUtils.currentUser, so a user must already be set before this
     * activity starts.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        customerNameView = findViewById(R.id.tvCustomerName);
        userIdView = findViewById(R.id.tvUserID);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        gridLayout = findViewById(R.id.grid_layout);
        photoView = findViewById(R.id.ivPhoto);

        // Both fields start on today's date, so the first report covers today alone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        fromDateInput.setText(format.format(new Date()));
        toDateInput.setText(format.format(new Date()));
        customerNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userIdView.setText(AppUtils.currentUser.getId());
        mobileNumberView.setText(AppUtils.currentUser.getMobile());

        new ResponseHandler(TodaysSalesReport.this, TodaysSalesReport.this, TodaysSalesReport.this, false, 3).requestData();

        ViewUtils.setupDateFields(fromDateInput, toDateInput, searchButton);

        // Requests the report right away with the default dates, without waiting for the search
        // button.
        fetchSalesReport();
    }

    /**
     * Reruns the request with whatever the date fields hold now.
     */
    public void onSearchClick(View view) {
        fetchSalesReport();
    }

    /**
     * Handles the action-bar up arrow by going back, then still returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Uses the raw AsyncTask type, so parameters and result are plain Objects that are cast
     * inside. onToggle starts it with a single-element String array holding the photo URL.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] lines) {
            // The varargs passed to execute arrive as the String[] built in onToggle, and only its
            // first element is used.
            String link = ((String[]) lines)[0];
            // The stream is opened through the Firebase Performance URL wrapper, which records the
            // request as a network trace. Try-with-resources closes the stream whether or not
            // decoding succeeds.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(link))) {
                // decodeStream returns null when the bytes are not a decodable image; a network or
                // I/O failure is logged and also yields null.
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Runs on the UI thread; a null result clears the photo view rather than leaving the
            // previous image.
            photoView.setImageBitmap(bitmap);
        }
    }
}
