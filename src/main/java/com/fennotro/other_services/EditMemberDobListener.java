/*
 * Writes the date chosen in a date picker into the edit-member birth date field as dd/MM/yyyy
 * text, by building a date string, parsing it and formatting it again.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EditMemberDobListener implements DatePickerDialog.OnDateSetListener {
    public final EditMember editMember;

    public EditMemberDobListener(EditMember editMember) {
        this.editMember = editMember;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months count from zero, so month + 1 is used. A pick of 5 March 2001
            // arrives as (2001, 2, 5) and is built as "5/3/2001"; the parse accepts the unpadded
            // day and month.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = TextFormat.reportParseFailure(e);
        }
        String text = TextFormat.formatDate("dd/MM/yyyy", date);
        this.editMember.birthDate.setText(text);
    }
}
