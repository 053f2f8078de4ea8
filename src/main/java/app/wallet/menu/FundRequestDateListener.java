/*
 * Fills the fund request's payment-date field after the user picks a date: the picker's numbers
 * are joined into text, parsed with a "dd/MM/yyyy" pattern, and formatted back with that pattern.
 */
package app.wallet.menu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import com.fennotro.wallet.FundRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FundRequestDateListener implements DatePickerDialog.OnDateSetListener {
    public final FundRequest request;

    public FundRequestDateListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Date d;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months run from 0 to 11, so 1 is added; month 0 becomes "1" in the text.
            String dateText = day + "/" + (month + 1) + "/" + year;
            // Parsing and then re-formatting with "dd/MM/yyyy" turns single-digit parts such as
            // "5" into zero-padded "05".
            d = format.parse(dateText);
        } catch (ParseException e) {
            // On a parse failure, the Date returned by TextFormat.reportParseFailure is formatted
            // instead.
            d = TextFormat.reportParseFailure(e);
        }
        String s = TextFormat.formatDate("dd/MM/yyyy", d);
        this.request.paymentDateInput.setText(s);
    }
}
