/*
 * Converts the day, month and year picked in a date dialog into a Date. It then writes that Date,
 * formatted as dd/MM/yyyy, into the registration screen's birth date field.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final CustomerRegistration registration;

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // The picker's month is zero-based, so it is shifted by one: month 0 becomes 1.
            // Single-digit day and month parts still parse against the dd/MM/yyyy pattern.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = TextFormat.reportParseFailure(e);
        }

        registration.birthDate.setText(TextFormat.formatDate("dd/MM/yyyy", date));
    }

    public DateSetListener(CustomerRegistration registrationActivity) {
        registration = registrationActivity;
    }
}
