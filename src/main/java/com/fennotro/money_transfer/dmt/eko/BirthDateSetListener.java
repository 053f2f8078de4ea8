/*
 * Handles the date chosen in a date picker dialog: builds a day/month/year string, parses it into
 * a Date, and writes it back as dd/MM/yyyy into the registration screen's birth date field.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final EkoCustomerRegistration registration;

    public BirthDateSetListener(EkoCustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // The picker reports months from zero, so one is added; for example, 5 March 1990
            // arrives as month 2 and becomes the string 5/3/1990 before parsing.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(dayOfMonth) + '/' + (month + 1) + '/' + year);
        } catch (ParseException e) {
            date = TextFormat.reportParseFailure(e);
        }

        String formattedDate = TextFormat.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(formattedDate);
    }
}
