/*
 * Turns the date picked in the birth date dialog into dd/MM/yyyy text and writes it into the
 * registration form's birth date field. The form's click handler later parses that text back to
 * reopen the picker on the same date.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final UserRegistration registration;

    public BirthDateSetListener(UserRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date birthDate;
        try {
            // DatePicker months are zero-based, hence month + 1. Picking 5 March 2001 builds
            // "5/3/2001", which the dd/MM/yyyy pattern still parses.
            birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            birthDate = TextFormat.reportParseFailure(e);
        }
        String date = TextFormat.formatDate("dd/MM/yyyy", birthDate);
        registration.birthDateInput.setText(date);
    }
}
