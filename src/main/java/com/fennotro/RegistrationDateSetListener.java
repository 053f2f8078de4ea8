/*
 * Turns the date chosen in a DatePickerDialog into dd/MM/yyyy text in the birth date field of the
 * Registration screen.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RegistrationDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final Registration registration;

    public RegistrationDateSetListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // DatePicker months run from 0 to 11, hence month + 1: day 5 with month 0 builds
            // "5/1/" plus the year, which the pattern reads as the fifth of January.
            date = sdf.parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // If parsing fails, the date comes from TextFormat.reportParseFailure instead.
            date = TextFormat.reportParseFailure(e);
        }
        String format = "dd/MM/yyyy";
        // The parsed date is formatted back with the same pattern before it is shown.
        String selectedDate = TextFormat.formatDate(format, date);
        registration.birthDateInput.setText(selectedDate);
    }
}
