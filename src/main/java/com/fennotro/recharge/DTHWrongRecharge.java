/*
 * Collects a wrong-recharge report: it loads operators into a grid where one can be selected,
 * checks the entered wrong number, right number and description, and sends them encrypted. The
 * state field tells onResult which request a response answers: onCreate sets STATE_IDLE before
 * requesting operators, and onSubmitClick sets STATE_SUBMITTING before sending the report. The
 * chosen operator lives in OperatorAdapter.selectedPosition, which cell clicks set and
 * onSubmitClick reads. When the launching intent carries both operator_id and number, that
 * operator is preselected and the wrong-number field is filled and locked.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements ResponseListener {

    public GridView operatorGrid;
    public EditText wrongNumberInput;
    public EditText rightNumberInput;
    public EditText descriptionInput;
    public Button submitButton;

    /**
     * Starts at 0, which matches neither constant, and onResult ignores any response while state
     * holds such a value.
     */
    public Integer state = 0;
    public final Integer STATE_IDLE = 1;
    public final Integer STATE_SUBMITTING = 2;

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<Operator> operators;
        /**
         * The operator id to preselect, taken from the intent's operator_id extra when that extra
         * is present.
         */
        public final String selectedOperatorId;

        /**
         * -1 means nothing is selected; a cell click sets it and onSubmitClick reads it to find
         * the operator.
         */
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, ArrayList<Operator> operators, String selectedOperatorId) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutId = R.layout.operator_view_1;
            this.operators = operators;
            this.selectedOperatorId = selectedOperatorId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView imgIcon = view.findViewById(R.id.operator_image);
            TextView txtName = view.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);

            Operator item = operators.get(position);
            txtName.setText(item.getOperator_name());
            AppUtils.loadBannerImage(context, imgIcon, item.getImage_name());

            // Only the selected cell gets the highlighted border and the pointer triangle; every
            // other cell is reset to the plain border.
            if (selectedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged makes the grid rebuild its cells, so the previous
                    // selection loses its highlight and the new one gains it.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);

            // The operator named by the launching intent is selected when its cell is built while
            // nothing is selected yet, through the same click path a tap uses.
            if (selectedPosition < 0 && selectedOperatorId.equals(item.getOperator_id()))
                view.performClick();

            return view;
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (state.compareTo(STATE_IDLE) == 0) {
                // A result of exactly "1" is a signal rather than a list: the message is shown and
                // no adapter is set, so the grid stays empty and no operator can be chosen.
                if (result.equals("1")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {
                        // A parse failure keeps the operators read before it.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();
                    String operator_id = "";
                    // Both extras are needed; the number is then filled in and disabled so the
                    // report is tied to it, while the operator can still be changed.
                    if(intent.hasExtra("operator_id") && intent.hasExtra("number")) {
                        operator_id = intent.getStringExtra("operator_id");
                        String number = intent.getStringExtra("number");

                        wrongNumberInput.setText(number);
                        wrongNumberInput.setEnabled(false);
                    }
                    // The adapter performs the preselection as the matching cell is first built.
                    OperatorAdapter adapter = new OperatorAdapter(this, operators, operator_id);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (state.compareTo(STATE_SUBMITTING) == 0) {
                // Only a result equal to the string form of ResultCodes.SUCCESS closes the screen;
                // "3" and any other value show a message and keep the form open, with state still
                // STATE_SUBMITTING.
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.submitted));
                    finish();
                } else if (result.equals("3")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first that fails: operator chosen, wrong
     * number, right number, the two numbers differ, description. A failed operator check shows a
     * message; the others put an error on the field and focus it.
     */
    public void onSubmitClick(View v) {
        Boolean valid;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        int selectedPosition = -1;
        // Before the operator list arrives the grid has no adapter, which counts as no selection.
        if(adapter != null) selectedPosition = adapter.selectedPosition;

        if (selectedPosition < 0) {
            valid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(wrongNumberInput, "")) {
            valid = false;

            View focusView = this.wrongNumberInput;
            this.wrongNumberInput.setError(getResources().getString(R.string.please_enter_wrong_number));
            focusView.requestFocus();
        } else if (FormFields.trimmedTextEquals(rightNumberInput, "")) {
            valid = false;

            View focusView = this.rightNumberInput;
            this.rightNumberInput.setError(getResources().getString(R.string.please_enter_right_number));
            focusView.requestFocus();
        } else if (FormFields.trimmedText(wrongNumberInput).equals(rightNumberInput.getText().toString().trim())) {
            valid = false;

            View focusView = this.rightNumberInput;
            this.rightNumberInput.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
            focusView.requestFocus();
        } else if (FormFields.trimmedTextEquals(descriptionInput, "")) {
            valid = false;

            View focusView = this.descriptionInput;
            this.descriptionInput.setError(getResources().getString(R.string.please_enter_description));
            focusView.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            // The adapter is non-null here because a selection of 0 or more was required above.
            OperatorAdapter adapter1 = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = adapter1.getItem(adapter1.selectedPosition);

            HashMap<String, String> params = new HashMap<>();

            // Each value is encrypted and sent under its own key.
            params.put("operator_id", AppUtils.encrypt(operator.getOperator_id()));
            FormFields.putEncryptedText(wrongNumberInput, params, "incorrect_number");
            FormFields.putEncryptedText(rightNumberInput, params, "correct_number");
            FormFields.putEncryptedText(descriptionInput, params, "description");

            // Set before sending so the response is handled as a submission result.
            state = STATE_SUBMITTING;

            new ApiRequestTask(this, this, ApiUrls.submitWrongRechargeUrl, params, this, true).send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = (GridView) findViewById(R.id.gvOperators);
        wrongNumberInput = (EditText) findViewById(R.id.txtWrongNumber);
        rightNumberInput = (EditText) findViewById(R.id.txtRightNumber);
        descriptionInput = (EditText) findViewById(R.id.txtDescription);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Set before the operator request so its response builds the grid.
        state = STATE_IDLE;

        // The operator list request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.operatorListUrl, params, this, true).send();

        ViewUtils.applyClickEffect(submitButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
