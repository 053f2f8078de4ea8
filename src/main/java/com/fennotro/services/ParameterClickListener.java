/*
 * Every picker is launched with startActivityForResult on the shared Service1 activity, so its
 * choice comes back there under the request code set here: 9999 billing unit, 8888 VIP number,
 * 7777 set-top box, 5555 DTH package and 1111 OTT plan. The popup path passes this listener to
 * OperatorMenuListener, which reads the service, details and amount field from it.
 */
package com.fennotro.services;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.fennotro.data.FormFields;

import com.fennotro.data.CircleListRequest;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes a tap on a parameter field by its extra_parameter code. Codes 2 to 6 open a picker, code
 * 1 hands off to CircleListRequest, and any other code shows a popup built from the details data.
 */
public final class ParameterClickListener implements View.OnClickListener {
    public final Service1 service;
    public final ServiceParametersDetails details;
    /**
     * The popup anchors to this field, and OperatorMenuListener and AmountOkListener write the
     * chosen amount into it.
     */
    public final EditText amountField;

    public ParameterClickListener(Service1 service, ServiceParametersDetails details, EditText amountField) {
        super();
        this.service = service;
        this.details = details;
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Codes are compared as exact strings, so " 1" or "01" falls through to the popup branch.
        if (this.details.getExtra_parameter().equals("1")) {
            Service1 context = this.service;
            new CircleListRequest(context, 6, context, context).send();
        } else if (this.details.getExtra_parameter().equals("2")) {
            intent = new Intent(this.service, SelectBillingUnit.class);
            this.service.startActivityForResult(intent, 9999);
        } else {

            if (this.details.getExtra_parameter().equals("6")) {
                // The OTT plan picker needs an operator: operator id text of "" or "0" shows the
                // please-select toast and launches nothing.
                if (!FormFields.trimmedTextEquals(this.service.operatorIdView, "") && !FormFields.trimmedTextEquals(this.service.operatorIdView, "0")) {
                    intent = new Intent(this.service, SelectOTTPlan.class);
                    // The trimmed operator id is passed under "OperatorID" so the picker can list
                    // plans for that operator.
                    FormFields.putTrimmedExtra(this.service.operatorIdView, intent, "OperatorID");
                    this.service.startActivityForResult(intent, 1111);
                } else {
                    String message = this.service.getResources().getString(R.string.please_select_operator);
                    AppUtils.showToast(this.service, message);
                }
            } else if (this.details.getExtra_parameter().equals("3")) {
                intent = new Intent(this.service, SelectVIPNumber.class);
                this.service.startActivityForResult(intent, 8888);
            } else if (this.details.getExtra_parameter().equals("4")) {
                // The set-top box picker has the same operator requirement and extra as the OTT
                // picker.
                if (!FormFields.trimmedTextEquals(this.service.operatorIdView, "") && !FormFields.trimmedTextEquals(this.service.operatorIdView, "0")) {
                    intent = new Intent(this.service, SelectSetTopBox.class);
                    FormFields.putTrimmedExtra(this.service.operatorIdView, intent, "OperatorID");
                    this.service.startActivityForResult(intent, 7777);
                } else {
                    String message = this.service.getResources().getString(R.string.please_select_operator);
                    AppUtils.showToast(this.service, message);
                }
            } else if (this.details.getExtra_parameter().equals("5")) {
                intent = new Intent(this.service, SelectDTHBoxPackage.class);
                // The package list is read from the activity when the tap happens, so it carries
                // whatever the activity holds at that moment.
                intent.putExtra("PackageList", this.service.dthBoxPackages);
                this.service.startActivityForResult(intent, 5555);
            } else {
                try {
                    // An empty data string opens no popup; an exception anywhere in this branch is
                    // caught below and logged.
                    if (this.details.getData().length() > 0) {
                        PopupMenu operatorMenu = new PopupMenu(this.service, this.amountField);
                        JSONArray jsonArray = new JSONArray();
                        try {
                            jsonArray = new JSONArray(this.details.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Group, id and order are all set to i, so items keep the array order;
                            // the handler matches by title, not by id.
                            operatorMenu.getMenu().add(i, i, i, jsonObject.getString("value"));
                        }

                        operatorMenu.setOnMenuItemClickListener(new OperatorMenuListener(this));
                        operatorMenu.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
