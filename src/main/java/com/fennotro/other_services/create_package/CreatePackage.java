/*
 * Collects a package name and a customer type, then posts them to one package endpoint that serves
 * both creating and renaming. onCreate builds the type drop-down. When the launching intent
 * carries a Package plus the isEdit flag, onCreate also pre-fills the form and switches to rename
 * wording. onAddClick validates, asks for confirmation only when creating, and hands off to
 * submitPackage, which encrypts each field into a request map and sends it through ApiRequestTask
 * with this activity as the listener. onResult turns the server's result code into a toast and, on
 * success, finishes with RESULT_OK.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Package;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatePackage extends AppCompatActivity implements ResponseListener {

    public TextInputEditText packageNameInput;
    public AutoCompleteTextView customerTypeInput;
    public Button addButton;

    public Package aPackage;
    /**
     * True only when the intent's isEdit extra is true; it decides the title, the button text,
     * whether a confirmation is shown, whether package_id is sent and which toasts appear.
     */
    public Boolean editMode = false;

    /**
     * Customer type sent when the chosen text matches none of the known labels.
     */
    private static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);

        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        packageNameInput = (TextInputEditText) findViewById(R.id.txtPackageName);
        customerTypeInput = (AutoCompleteTextView) findViewById(R.id.txtCustomerType);
        addButton = (Button) findViewById(R.id.btnAdd);

        // Names are forced to upper case as typed and cut off at 25 characters.
        packageNameInput.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(25)
        });

        ArrayList<String> CustomerType = new ArrayList<>();
        CustomerType.add(getResources().getString(R.string.customer));
        CustomerType.add(getResources().getString(R.string.retailer));

        // The distributor option is offered only to users whose id starts with MD, so the list
        // holds two or three entries.
        if (AppUtils.currentUser.getId().startsWith("MD")) {
            CustomerType.add(getResources().getString(R.string.distributor));
        }

        CustomerTypeAdapter customerTypeAdapter = new CustomerTypeAdapter(this, CustomerType);
        customerTypeInput.setAdapter(customerTypeAdapter);

        Intent intent = getIntent();
        // Both extras must be present; a Package sent with isEdit false still pre-fills the form
        // but keeps the create title, button text and confirmation step.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            aPackage = (Package) intent.getSerializableExtra("Package");
            editMode = intent.getBooleanExtra("isEdit", false);

            packageNameInput.setText(aPackage.getPackage_name());
            // Maps the stored code back to its label using the same codes submitPackage sends; an
            // unknown code leaves the type field empty, which onAddClick then rejects with a
            // toast.
            if (aPackage.getCustomer_type().equals(String.valueOf(6))) {
                customerTypeInput.setText(R.string.customer);
            } else if (aPackage.getCustomer_type().equals(String.valueOf(5))) {
                customerTypeInput.setText(R.string.retailer);
            } else if (aPackage.getCustomer_type().equals(String.valueOf(4))) {
                customerTypeInput.setText(R.string.distributor);
            }

            if (editMode) {
                getSupportActionBar().setTitle(R.string.rename_package);
                addButton.setText(R.string.rename);
            }
        }

        ViewUtils.styleButton(addButton);
    }

    /**
     * Checks the name before the type, so only the first missing field is reported at a time.
     */
    public void onAddClick(View view) {
        Boolean valid = true;
        if (FormFields.trimmedTextEquals(packageNameInput, "")) {
            valid = false;
            packageNameInput.setError(getResources().getString(R.string.please_enter_package_name));
            packageNameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(customerTypeInput, "")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_customer_type));
        }

        if (valid) {
            // Renaming submits at once; creating goes through a yes/no dialog whose yes button
            // dismisses it before submitting and whose no button only dismisses it.
            if (editMode) {
                submitPackage();
            } else {
                String title = getResources().getString(R.string.create_package);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_create);
                String positiveButtomTxt = getResources().getString(R.string.yes);
                DialogButton positiveButton = new DialogButton(positiveButtomTxt, R.drawable.ic_baseline_check_30, new ActionHost.DialogButtonListener() {
                    @Override
                    public final void onClick(ActionHost dialog) {
                        dialog.dismiss();
                        submitPackage();
                    }
                });
                String negativeButtonTxt = getResources().getString(R.string.no);
                DialogButton negativeButton = new DialogButton(negativeButtonTxt, R.drawable.ic_baseline_close_24, new DismissClickListener());
                new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
            }
        }
    }

    /**
     * Both values travel encrypted: the name through FormFields.putEncryptedText under
     * package_name, and the type as its numeric code under customer_type.
     */
    public final void submitPackage() {
        HashMap<String, String> map = new HashMap<>();
        FormFields.putEncryptedText(packageNameInput, map, "package_name");

        String type = FormFields.trimmedText(customerTypeInput);

        // Customer type codes: 6 customer, 5 retailer, 4 distributor
        int customerType = DEFAULT_INDEX;
        // Compares against the same localized labels the drop-down shows, so picking the retailer
        // label yields 5, while text matching no label yields DEFAULT_INDEX, 0.
        if (type.equals(getResources().getString(R.string.customer))) {
            customerType = 6;
        } else if (type.equals(getResources().getString(R.string.retailer))) {
            customerType = 5;
        } else if (type.equals(getResources().getString(R.string.distributor))) {
            customerType = 4;
        }

        map.put("customer_type", AppUtils.encrypt(String.valueOf(customerType)));

        // Only a rename carries the existing package's id; a create request sends just the name
        // and the type.
        if (editMode) {
            map.put("package_id", AppUtils.encrypt(aPackage.getPackage_id()));
        }

        // Sent to CREATE_PACKAGE_URL in both modes; the reply arrives through onResult because
        // this activity is passed as the listener.
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, CreatePackage.this, ApiUrls.CREATE_PACKAGE_URL, map, this, true);
        apiRequestTask.send();
    }

    /**
     * Only the three known result codes produce feedback; any other string leaves the form open
     * with no message. Success sets RESULT_OK with an intent aimed at Packages and closes this
     * screen.
     */
    @Override
    public final void onResult(String result, boolean isResultNull) {
        if (result.equals(ResultCodes.resultCodeSuccess.toString())) {
            if (editMode) {
                AppUtils.showToast(this, getResources().getString(R.string.package_renamed_successfully));
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.package_created_successfully));
            }
            Intent intent = new Intent(this, Packages.class);
            setResult(RESULT_OK, intent);
            finish();
        } else if (result.equals(ResultCodes.resultCodeFailure.toString())) {
            if (editMode) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_rename_package));
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_create_package));
            }
        } else if(result.equals(ResultCodes.resultCodeLimitError.toString())){
            AppUtils.showToast(this, getResources().getString(R.string.package_limit_error));
        }
    }

    /**
     * Treats the toolbar up arrow like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
