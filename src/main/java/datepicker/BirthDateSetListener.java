package datepicker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the date picked in the dialog, as dd/MM/yyyy, into the beneficiary's birth date field of
 * the add-beneficiary screen.
 */
public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final TeldevikAddBeneficiary screen;

    public BirthDateSetListener(TeldevikAddBeneficiary screen) {
        this.screen = screen;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        write(screen.birthDate, year, month, dayOfMonth);
    }

    /** Writes the date (month zero-based, as the picker gives it) into the field as dd/MM/yyyy. */
    static void write(TextView field, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        field.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
    }
}
