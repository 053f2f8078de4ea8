/*
 * Fills the Insurance screen's birthDate field from a date picker. It builds a day/month/year
 * string from the chosen date, parses it into a Date and writes it back through
 * TextFormat.formatDate using the pattern dd/MM/yyyy.
 */
package app.paymentmenu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class InsuranceDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Insurance insurance;

    public InsuranceDateSetListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero, hence the +1. Choosing 5 March 2001 gives month 2 and
        // produces "5/3/2001".
        String dateText = dayOfMonth + "/" + (month + 1) + "/" + year;
        Date date;
        try {
            // The pattern dd/MM/yyyy still accepts single-digit days and months when parsing, so
            // "5/3/2001" parses.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dateText);
        } catch (ParseException e) {
            date = TextFormat.reportParseFailure(e);
        }
        this.insurance.birthDate.setText(TextFormat.formatDate("dd/MM/yyyy", date));
    }
}
