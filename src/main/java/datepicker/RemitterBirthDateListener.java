package datepicker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;

/**
 * Writes the date picked in the dialog, as dd/MM/yyyy, into the remitter's birth date field of the
 * registration screen.
 */
public final class RemitterBirthDateListener implements DatePickerDialog.OnDateSetListener {
    public final TeldevikRemitterRegistration screen;

    public RemitterBirthDateListener(TeldevikRemitterRegistration screen) {
        this.screen = screen;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        BirthDateSetListener.write(screen.birthDate, year, month, dayOfMonth);
    }
}
