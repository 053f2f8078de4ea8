package datepicker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;

/**
 * Writes the date picked in the dialog, as dd/MM/yyyy, into the beneficiary's birth date field of
 * the verification screen.
 */
public final class BeneficiaryBirthDateListener implements DatePickerDialog.OnDateSetListener {
    public final TeldevikVerifyBeneficiary screen;

    public BeneficiaryBirthDateListener(TeldevikVerifyBeneficiary screen) {
        this.screen = screen;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        BirthDateSetListener.write(screen.birthDate, year, month, dayOfMonth);
    }
}
