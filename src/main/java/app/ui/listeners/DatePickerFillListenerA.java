/*
 * Date-set callback that writes the picked date into the held EditText as dd/MM/yyyy text by
 * building a string from the picker values, parsing it, and formatting it back through TextFormat.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatePickerFillListenerA implements DatePickerDialog.OnDateSetListener {

    public final EditText text;

    public DatePickerFillListenerA(EditText text) {
        this.text = text;
    }

    @Override
    public void onDateSet(DatePicker d, int year, int month, int day) {
        Date date;
        try {
            // DatePicker months start at 0, so 1 is added. The parse-then-format round trip pads a
            // day of 5 to 05.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = TextFormat.reportParseFailure(e);
        }
        this.text.setText(TextFormat.formatDate("dd/MM/yyyy", date));
    }
}
