package datepicker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the date picked in the dialog, as dd/MM/yyyy, into the beneficiary's birth date field of the verification screen.
 */
public final class BeneficiaryBirthDateListener implements DatePickerDialog.OnDateSetListener {
    public final TeldevikVerifyBeneficiary screen;

    public BeneficiaryBirthDateListener(TeldevikVerifyBeneficiary screen) {
        this.screen = screen;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        screen.birthDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
    }
}
