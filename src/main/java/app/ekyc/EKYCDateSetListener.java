/*
 * Date-picker callback that turns the picked day, month and year into text and writes it into the
 * birth-date field of the EKYCProfile it holds.
 */
package app.ekyc;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.data.TextFormat;

import com.fennotro.profile.EKYCProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EKYCDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final EKYCProfile profile;

    public EKYCDateSetListener(EKYCProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months start at 0, so 1 is added: day 5 of month 0 in 1990 becomes the
            // text "5/1/1990" before parsing.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse failure, whatever TextFormat.reportParseFailure returns is formatted
            // instead.
            date = TextFormat.reportParseFailure(e);
        }

        String formatted = TextFormat.formatDate("dd/MM/yyyy", date);
        profile.birthDateField.setText(formatted);
    }
}
