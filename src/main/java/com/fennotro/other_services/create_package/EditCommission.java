/*
 * Shows one operator's commission settings from a PackageDetails passed in the intent and lets the
 * user change the given value, its commission or surcharge type, its percent or flat mode, and its
 * status. onCreate fills the own value and the editable fields from the object's codes. onOkClick
 * maps the radios back to codes and rejects a given value that crosses the own value in the
 * disallowed direction. It then writes the choices into the same PackageDetails and returns it to
 * the caller with RESULT_OK. Nothing is sent to a server here.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.FilterCodes;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;

public class EditCommission extends AppCompatActivity {

    public TextInputLayout commissionLayout;
    public TextInputEditText commissionInput;
    public TextInputEditText givenCommissionInput;
    public RadioButton commissionRadio;
    public RadioButton surchargeRadio;
    public RadioButton percentRadio;
    public RadioButton flatRadio;
    public Button okButton;

    public RadioButton activeRadio;
    public RadioButton deactiveRadio;

    public TextInputLayout givenCommissionLayout;

    /**
     * Set only from the PackageDetails extra; onOkClick reads it without a check, so the screen
     * expects to be opened with that extra.
     */
    public PackageDetails packageDetails;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionLayout = (TextInputLayout) findViewById(R.id.txtIpCommission);
        commissionInput = (TextInputEditText) findViewById(R.id.txtCommission);
        givenCommissionInput = (TextInputEditText) findViewById(R.id.txtGivenCommission);
        commissionRadio = (RadioButton) findViewById(R.id.rbCommission);
        surchargeRadio = (RadioButton) findViewById(R.id.rbSurcharge);
        percentRadio = (RadioButton) findViewById(R.id.rbPercent);
        flatRadio = (RadioButton) findViewById(R.id.rbFlat);
        activeRadio = (RadioButton) findViewById(R.id.rbActive);
        deactiveRadio = (RadioButton) findViewById(R.id.rbDeactive);
        okButton = (Button) findViewById(R.id.btnOk);
        givenCommissionLayout = (TextInputLayout) findViewById(R.id.txtIpGivenCommission);

        Intent intent = getIntent();
        if (intent.hasExtra("PackageDetails")) {
            packageDetails = (PackageDetails) intent.getSerializableExtra("PackageDetails");

            getSupportActionBar().setSubtitle(packageDetails.getOperator_name());

            // The own-value hint follows self type: FILTER_ONE shows the commission label,
            // FILTER_TWO the surcharge label, and any other code keeps the layout's hint.
            if(packageDetails.getSelf_type().equals(FilterCodes.FILTER_ONE.toString())) {
                commissionLayout.setHint(getResources().getString(R.string.commission));
            } else if(packageDetails.getSelf_type().equals(FilterCodes.FILTER_TWO.toString())) {
                commissionLayout.setHint(getResources().getString(R.string.surcharge));
            }

            // FIRST_CODE, the code the percent radio maps to, is shown as a suffix, so 2.5 becomes
            // "2.5 %". SECOND_CODE, the flat radio's code, puts the rupee label and a space in
            // front of the value. Any other code shows an empty field.
            if(packageDetails.getSelf_flat_percent().equals(OptionCodes.FIRST_CODE.toString())) {
                commissionInput.setText(packageDetails.getSelf_commission() + " %");
            } else if(packageDetails.getSelf_flat_percent().equals(OptionCodes.SECOND_CODE.toString())) {
                commissionInput.setText(getResources().getString(R.string.rupee) + " " + packageDetails.getSelf_commission());
            } else {
                commissionInput.setText("");
            }

            givenCommissionInput.setText(packageDetails.getCommission_surcharge());

            // Each radio pair is preset from its code; a code matching neither option checks
            // nothing here.
            if(packageDetails.getType().equals(FilterCodes.FILTER_ONE.toString())) {
                commissionRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_commission));
            } else if(packageDetails.getType().equals(FilterCodes.FILTER_TWO.toString())) {
                surchargeRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_surcharge));
            }

            if(packageDetails.getIs_flat_percent().equals(OptionCodes.FIRST_CODE.toString())) {
                percentRadio.setChecked(true);
            } else if(packageDetails.getIs_flat_percent().equals(OptionCodes.SECOND_CODE.toString())) {
                flatRadio.setChecked(true);
            }

            if(packageDetails.getStatus().equals(StatusCodes2.STATUS_ONE.toString())) {
                activeRadio.setChecked(true);
            } else if(packageDetails.getStatus().equals(StatusCodes2.STATUS_TWO.toString())) {
                deactiveRadio.setChecked(true);
            }
        }

        ViewUtils.styleButton(okButton);
    }

    public void onOkClick(View view) {
        Boolean valid = true;
        BigDecimal commission;
        BigDecimal givenCommission;

        // A value that does not parse, such as empty text, counts as zero for both the own amount
        // and the given amount.
        try {
            commission = new BigDecimal(packageDetails.getSelf_commission());
        } catch (Exception e) {
            commission = BigDecimal.ZERO;
        }

        try {
            givenCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
        } catch (Exception e) {
            givenCommission = BigDecimal.ZERO;
        }

        String type, isFlatOrPercent, status;

        // Radios map back to the same codes onCreate read; with neither radio of a pair checked,
        // the code is "0".
        if(commissionRadio.isChecked()) {
            type = FilterCodes.FILTER_ONE.toString();
        } else if(surchargeRadio.isChecked()) {
            type = FilterCodes.FILTER_TWO.toString();
        } else {
            type = "0";
        }

        if(percentRadio.isChecked()) {
            isFlatOrPercent = OptionCodes.FIRST_CODE.toString();
        } else if(flatRadio.isChecked()) {
            isFlatOrPercent = OptionCodes.SECOND_CODE.toString();
        } else {
            isFlatOrPercent = "0";
        }

        // The given value is only checked against the own value when type and flat/percent match
        if (packageDetails.getSelf_type().equals(type) && packageDetails.getSelf_flat_percent().equals(isFlatOrPercent)) {
            // For commission, the given value may not exceed the own value: own 2.5 and given 3
            // make compareTo return 1, which raises an error. For surcharge, it may not fall below
            // the own value: own 10 and given 8 return -1, which also raises an error. Equal
            // values pass in both cases.
            if (type.equals(FilterCodes.FILTER_ONE.toString()) && givenCommission.compareTo(commission) == 1) {
                valid = false;
                givenCommissionInput.setError(getResources().getString(R.string.commission_message));
                givenCommissionInput.requestFocus();
            } else if (type.equals(FilterCodes.FILTER_TWO.toString()) && givenCommission.compareTo(commission) == -1) {
                valid = false;
                givenCommissionInput.setError(getResources().getString(R.string.surcharge_message));
                givenCommissionInput.requestFocus();
            }
        }

        // On success, the parsed value, type, mode and status are written into the PackageDetails
        // object received in onCreate, and that object goes back to the caller.
        if(valid) {
            try {
                givenCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
            } catch (Exception e) {
                givenCommission = BigDecimal.ZERO;
            }

            // stripTrailingZeros followed by toPlainString stores the shortest plain form: "2.50"
            // becomes "2.5", and "100" stays "100" rather than "1E+2"; unparsable input is stored
            // as "0".
            packageDetails.setCommission_surcharge(givenCommission.stripTrailingZeros().toPlainString());

            if(commissionRadio.isChecked()) {
                type = FilterCodes.FILTER_ONE.toString();
            } else if(surchargeRadio.isChecked()) {
                type = FilterCodes.FILTER_TWO.toString();
            } else {
                type = "0";
            }
            packageDetails.setType(type);

            if(percentRadio.isChecked()) {
                isFlatOrPercent = OptionCodes.FIRST_CODE.toString();
            } else if(flatRadio.isChecked()) {
                isFlatOrPercent = OptionCodes.SECOND_CODE.toString();
            } else {
                isFlatOrPercent = "0";
            }
            packageDetails.setIs_flat_percent(isFlatOrPercent);

            // Status follows the same pattern and becomes "0" when neither the active nor the
            // deactive radio is checked.
            if(activeRadio.isChecked()) {
                status = StatusCodes2.STATUS_ONE.toString();
            } else if(deactiveRadio.isChecked()) {
                status = StatusCodes2.STATUS_TWO.toString();
            } else {
                status = "0";
            }
            packageDetails.setStatus(status);

            // The result intent carries the updated PackageDetails under the same key it arrived
            // with; the target class only fills the intent's component.
            Intent intent = new Intent(this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The up arrow behaves as back, so the screen closes without setting RESULT_OK or returning
     * the edited details.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
