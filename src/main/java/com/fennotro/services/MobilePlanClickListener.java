/*
 * Handles a tap on the plans button of the Service1 screen. It finds the text field of the
 * "number" parameter and checks that an operator is chosen and a number is entered, then opens a
 * plans screen. For service id 4 it first shows a zone dialog, whose OK button is handled by
 * ZoneSelectListener through this listener's service. Any other id opens AdisMobilePlansActivity
 * with the operator and mobile extras. Validation failures show a toast or a field error and start
 * nothing.
 */
package com.fennotro.services;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

public final class MobilePlanClickListener implements View.OnClickListener {

    public final Service1 service;

    public MobilePlanClickListener(Service1 service) {
        super();
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        Service1 context = this.service;
        int mobileParamIndex = this.service.findParamIndex("number");
        EditText mobileEditText = null;
        // A negative index, or a row without txtParameter, leaves mobileEditText null, and then
        // the whole tap is ignored without feedback.
        if (mobileParamIndex > -1) {
            LinearLayout parametersLayout = context.parametersLayout;
            // The index is used directly as a child position in parametersLayout, so parameter
            // rows must be laid out there in the same order findParamIndex counts them.
            View mobileParamLayout = parametersLayout.getChildAt(mobileParamIndex);
            mobileEditText = mobileParamLayout.findViewById(R.id.txtParameter);
        }

        if (mobileEditText != null) {
            EditText mobile = mobileEditText;
            // Operator id text of "" or "0" means no operator is selected. This check runs before
            // the number check, so with both missing only the operator toast appears.
            if (FormFields.trimmedTextEquals(this.service.operatorIdView, "") || FormFields.trimmedTextEquals(this.service.operatorIdView, "0")) {
                String message = this.service.getResources().getString(R.string.please_select_operator);
                AppUtils.showToast(this.service, message);
                return;
            }

            if (FormFields.trimmedTextEquals(mobile, "")) {
                // For an empty number, services other than 1 show the field's own hint as the
                // error text; service 1 falls through to the generic mobile-number message.
                if (!this.service.serviceParameters.getService_id().equals(String.valueOf(1))) {
                    String message = mobile.getHint().toString();
                    mobile.setError(message);
                    mobile.requestFocus();
                    return;
                }

                String message = this.service.getResources().getString(R.string.please_enter_mobile_number);
                mobile.setError(message);
                mobile.requestFocus();
            } else {
                // Service 1 continues only when FormFields.trimmedLength gives 10 and FormFields.isValidMobile holds for the field.
                if (this.service.serviceParameters.getService_id().equals(String.valueOf(1)) && (FormFields.trimmedLength(mobile) != 10 || !FormFields.isValidMobile(mobile))) {
                    String message = this.service.getResources().getString(R.string.please_enter_valid_mobile_number);
                    mobile.setError(message);
                    mobile.requestFocus();
                    return;
                }

                // Service 4 asks for a zone before opening plans; the dialog's OK button decides
                // the zone and starts the DTH plans screen.
                if (this.service.serviceParameters.getService_id().equals(String.valueOf(4))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.service);
                    View zoneView = LayoutInflater.from(this.service).inflate(R.layout.zone_view, null);
                    RadioButton southButton = zoneView.findViewById(R.id.rbSouthIndia);
                    Button OK = zoneView.findViewById(R.id.btnOK);
                    builder.setView(zoneView);
                    AlertDialog dialog = builder.create();
                    // If showing the dialog fails, the error is logged and the OK listener is
                    // still attached.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    OK.setOnClickListener(new ZoneSelectListener(MobilePlanClickListener.this, dialog, southButton));
                    ViewUtils.setupClickable(OK);

                } else {
                    Intent intent = new Intent(this.service, AdisMobilePlansActivity.class);
                    // The keys here are "operator_id", "operator_name" and "mobile", which differ
                    // from the "OperatorID" key used on the zone path.
                    FormFields.putTrimmedExtra(service.operatorIdView, intent, "operator_id");
                    intent.putExtra("operator_name", service.operatorNameView.getText().toString().trim());
                    intent.putExtra("mobile", mobile.getText().toString().trim());
                    // The chosen plan comes back to the service activity under request code 5477.
                    service.startActivityForResult(intent, 5477);
                }
            }
        }
    }
}
