/*
 * Lets the user pick a DTH operator and enter a registered mobile number, then asks the server for
 * the DTH customer ID linked to that number. onCreate starts by requesting the operator list.
 * onProceedClick validates the selection and the number and then sends the customer lookup. Both
 * replies arrive in onResult, which tells them apart by the shared status field, so status must be
 * set to the matching constant before each request is sent. The chosen customer ID is either
 * returned to the calling screen as a result or passed on to DTHActivity, depending on the
 * IsDynamicService extra.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so each ApiRequestTask started here reports back to onResult
 * on this same instance.
 */
public class MobileToDTHID extends AppCompatActivity implements ResponseListener {

    /**
     * Has no adapter until the operator reply is parsed; onProceedClick treats that null adapter
     * as no operator selected.
     */
    public GridView operatorGrid;
    public EditText txtMobileNumber;
    public Button btnProceed;

    /**
     * Records which request was sent last: 0 before any request, then GET_OPERATORS or
     * GET_CUSTOMER_INFO. onResult reads it to choose a parser, so a reply is always read as
     * belonging to the most recent request.
     */
    public Integer status = 0;
    public final Integer GET_OPERATORS = 1;
    public final Integer GET_CUSTOMER_INFO = 2;

    /**
     * Taken from the IsDynamicService extra; when true, the chosen customer ID goes back to the
     * caller through setResult instead of opening DTHActivity.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);
        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnProceed = findViewById(R.id.btnProceed);

        // Re-checks the number after every edit and puts an error on the field while it is not a
        // valid mobile; typing is not blocked, and onProceedClick repeats the check before
        // anything is sent.
        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormFields.isValidMobile(txtMobileNumber)) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtMobileNumber.requestFocus();
                }
            }
        });

        // status is set before send so that onResult reads the reply as an operator list; this
        // request carries no parameters.
        status = GET_OPERATORS;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask request = new ApiRequestTask(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.GET_OPERATORS, data, MobileToDTHID.this, true);
        request.send();

        // The extra is read only when present, so isDynamicService keeps its default of false when
        // the caller omits it.
        Intent intent = getIntent();
        if (intent.hasExtra("IsDynamicService")) {
            isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
        }

        ViewUtils.applyStyle(btnProceed);
    }

    /**
     * Treats the action bar's up arrow like the back button, then still lets the superclass handle
     * up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Does nothing when isException is true. Otherwise status chooses the parser: GET_OPERATORS
     * expects a JSON array or the bare string "1", and GET_CUSTOMER_INFO expects a JSON object
     * whose status is "1" before any dialog is shown.
     */
    @Override
    public void onResult(String result, boolean isException) {
        if (!isException) {
            if (status.compareTo(GET_OPERATORS) == 0) {
                // A bare "1" in place of an array shows the package message and leaves the grid
                // without an adapter.
                if (result.equals("1")) {
                    AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    // If parsing fails part-way, the operators added so far stay in the list, and
                    // the adapter below is still built from them, so the grid can show a partial
                    // list after the error toast.
                    try {
                        JSONArray main = new JSONArray(result);

                        String operator_id, operator_name, icon;

                        for (int i = 0; i < main.length(); i++) {
                            JSONObject jsonObject = main.getJSONObject(i);

                            operator_id = jsonObject.getString("operator_id");
                            operator_name = jsonObject.getString("operator_name");
                            icon = jsonObject.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, icon, null);

                            operators.add(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.error_msg));
                    }

                    // A new adapter starts with selectedPosition at -1, so setting it clears any
                    // earlier selection.
                    OperatorAdapter adapter = new OperatorAdapter(MobileToDTHID.this, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (status.compareTo(GET_CUSTOMER_INFO) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If the top-level status is anything other than "1", nothing is shown and the
                    // screen stays as it is.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray message = jsonObject.getJSONArray("message");
                        // Only the first element of the message array is read.
                        JSONObject data = message.getJSONObject(0);
                        String checkStatus = data.getString("status");

                        // An inner status of "0" means either several customer IDs (Custmerid as
                        // an array) or none (a desc text). Any other value means a single customer
                        // whose ID and name are shown in a different dialog.
                        if (checkStatus.equals("0")) {
                            if (data.has("Custmerid")) {
                                JSONArray customerIDs = data.getJSONArray("Custmerid");

                                AlertDialog.Builder alert = new AlertDialog.Builder(MobileToDTHID.this);
                                LayoutInflater inflater = LayoutInflater.from(MobileToDTHID.this);
                                View view = inflater.inflate(R.layout.multiple_dth_view, null);
                                alert.setView(view);

                                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                                TextView tvOperator = view.findViewById(R.id.tvOperator);
                                AppCompatButton btnOk = view.findViewById(R.id.btnOk);
                                AppCompatButton btnProceed = view.findViewById(R.id.btnProceed);
                                RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

                                // The operator shown is the grid's current selection;
                                // onProceedClick sends the lookup only when selectedPosition is 0
                                // or more, so this index was valid when the request went out.
                                OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                                Operator operator = adapter.getItem(adapter.selectedPosition);

                                tvOperator.setText(operator.getOperator_name());
                                AppUtils.loadBannerImage(MobileToDTHID.this, ivOperator, operator.getImage_name());

                                // Each radio button gets its index as its view ID, so
                                // getCheckedRadioButtonId later returns the index of the checked
                                // entry. The first button starts checked, so Proceed always has a
                                // choice; for example, with two IDs the buttons get IDs 0 and 1,
                                // and 0 is checked.
                                for (int i = 0; i < customerIDs.length(); i++) {
                                    RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.dth_number_view, null);
                                    radioButton.setText(customerIDs.getString(i));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(0, 10, 0, 10);
                                    radioButton.setLayoutParams(params);
                                    radioButton.setId(i);
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    }
                                    radioGroup.addView(radioButton);
                                }

                                // The dialog cannot be cancelled, so back presses and outside taps
                                // do not close it. It closes only through OK, which also finishes
                                // this screen, or through Proceed.
                                alert.setCancelable(false);
                                AlertDialog dialog = alert.create();
                                dialog.show();

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                // Proceed reads the checked button's text. An empty value or the
                                // literal string "null" is ignored; in that case the dialog is
                                // already dismissed but the activity stays open.
                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        RadioButton radioButton = radioGroup.findViewById(selectedId);
                                        String dthID = radioButton.getText().toString().trim();

                                        if (!dthID.equals("") && !dthID.equals("null")) {
                                            // With isDynamicService, the ID goes back to the
                                            // caller through setResult, and the Intent's target
                                            // class is not launched here. Otherwise DTHActivity is
                                            // started with the operator and the ID. Both paths
                                            // then finish this screen.
                                            if (isDynamicService) {
                                                Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", dthID);
                                                setResult(RESULT_OK, intent);
                                            } else {
                                                Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", dthID);
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    }
                                });
                                ViewUtils.applyStyle(btnOk, btnProceed);
                            } else {
                                // With no ID array, the server's desc text is shown as a toast and
                                // no dialog opens.
                                String desc = data.getString("desc");
                                AppUtils.showToast(MobileToDTHID.this, desc);
                            }
                        } else {
                            // In the single-customer reply, Custmerid is a plain string rather
                            // than an array. customerName must also be present, or getString
                            // throws and control drops into the catch below.
                            String customerNumber = data.getString("Custmerid");
                            String customerName = data.getString("customerName");

                            AlertDialog.Builder alert = new AlertDialog.Builder(MobileToDTHID.this);
                            LayoutInflater inflater = LayoutInflater.from(MobileToDTHID.this);
                            View view = inflater.inflate(R.layout.mobile_to_dth_id_dialog, null);
                            alert.setView(view);

                            ImageView ivOperator = view.findViewById(R.id.ivOperator);
                            TextView tvOperator = view.findViewById(R.id.tvOperator);
                            TextView tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber);
                            TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
                            AppCompatButton btnOk = view.findViewById(R.id.btnOk);
                            AppCompatButton btnProceed = view.findViewById(R.id.btnProceed);

                            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                            Operator operator = adapter.getItem(adapter.selectedPosition);

                            tvOperator.setText(operator.getOperator_name());
                            AppUtils.loadBannerImage(MobileToDTHID.this, ivOperator, operator.getImage_name());

                            tvCustomerNumber.setText(customerNumber);
                            tvCustomerName.setText(customerName);

                            alert.setCancelable(false);
                            AlertDialog dialog = alert.create();
                            dialog.show();

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Tapping the shown customer number does the same as Proceed; the ID
                            // is read back from this text view, so it is the customerNumber set
                            // above.
                            tvCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String dthID = FormFields.trimmedText(tvCustomerNumber);

                                    if (!dthID.equals("") && !dthID.equals("null")) {
                                        if (isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", dthID);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", dthID);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });

                            // Same hand-off as tapping the number: an empty or "null" ID is
                            // skipped, otherwise the ID is returned or passed on and the screen
                            // finishes.
                            btnProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String dthID = FormFields.trimmedText(tvCustomerNumber);

                                    if (!dthID.equals("") && !dthID.equals("null")) {
                                        if (isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", dthID);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", dthID);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });
                            ViewUtils.applyStyle(btnOk, tvCustomerNumber, btnProceed);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing the reply or building a dialog, including a
                    // missing key, ends here with a generic retry toast.
                    e.printStackTrace();
                    AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    /**
     * Checks in order: an operator must be selected, then the number must be non-empty, exactly 10
     * characters after trimming, and accepted by FormFields.isValidMobile. The customer lookup is
     * sent only when all checks pass. For example, "98765" has a trimmed length of 5, falls to the
     * last branch and gets the invalid-number error without any request.
     */
    public void onProceedClick(View v) {
        Boolean isValidate = true;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        // Before the operator list loads, the grid has no adapter, so -1 stands for no selection
        // in both cases.
        int selectedPosition = adapter != null ? adapter.selectedPosition : -1;

        if (selectedPosition < 0) {
            isValidate = false;
            AppUtils.showToast(MobileToDTHID.this, getResources().getString(R.string.please_select_operator));
        } else {
            if (FormFields.trimmedTextEquals(txtMobileNumber, "")) {
                isValidate = false;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                txtMobileNumber.requestFocus();
            } else if (FormFields.trimmedLength(txtMobileNumber) == 10) {
                if (!FormFields.isValidMobile(txtMobileNumber)) {
                    isValidate = false;
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    txtMobileNumber.requestFocus();
                }
            } else {
                isValidate = false;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                txtMobileNumber.requestFocus();
            }
        }

        if (isValidate) {
            OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = operatorAdapter.getItem(operatorAdapter.selectedPosition);

            HashMap<String, String> data = new HashMap<>();
            // operator_id is sent through AppUtils.encrypt, while the number is added by FormFields.putEncryptedText
            // under the key "number".
            data.put("operator_id", AppUtils.encrypt(operator.getOperator_id()));
            FormFields.putEncryptedText(txtMobileNumber, data, "number");

            // Switching status before send makes the next onResult read the reply as customer
            // info.
            status = GET_CUSTOMER_INFO;
            ApiRequestTask request = new ApiRequestTask(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.GET_CUSTOMER_INFO, data, MobileToDTHID.this, true);
            request.send();
        }
    }

    /**
     * Grid adapter that also holds the single selection: selectedPosition stays -1 until a cell is
     * tapped, and onProceedClick and onResult both read it.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Operator> operators;
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            layoutResourceId = R.layout.operator_view_1;
            this.operators = operators;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View rowView = layoutInflater.inflate(layoutResourceId, null);

            ImageView operatorImage = rowView.findViewById(R.id.operator_image);
            TextView operatorName = rowView.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = rowView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = rowView.findViewById(R.id.triangle_layout);

            final Operator operator = operators.get(position);
            operatorName.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, operatorImage, operator.getImage_name());

            // Only the selected cell gets the primary-colour border and a visible triangle; every
            // other cell gets the grey border, with the triangle removed from layout.
            if (selectedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the position and calling notifyDataSetChanged redraws the grid, so
                    // the previously selected cell loses its highlight.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyStyle(rowView);
            return rowView;
        }
    }
}
