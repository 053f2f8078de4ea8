/*
 * Handles a heavy refresh request. On create it loads an operator list into a grid, where a tap
 * selects one operator. On proceed it sends the chosen operator's ID and the customer number. Both
 * requests report to onResult, so requestState records which one is outstanding and decides how
 * the reply is parsed. The selection lives in OperatorAdapter.selectedIndex, which onProceedClick
 * and the result dialog both read back. A successful refresh shows a dialog whose OK button closes
 * the screen; a failure leaves the screen open so the user can retry.
 */
package com.fennotro.recharge;

import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeavyRefresh extends AppCompatActivity implements ResponseListener {

    public GridView operatorGrid;
    public EditText customerNumberField;
    public Button proceedButton;
    /**
     * Starts at 0, which matches neither state. It is set before each send so that onResult knows
     * which reply arrived. The boxed values are compared with compareTo rather than == to compare
     * values, not references.
     */
    public Integer requestState = 0;
    public final Integer operatorsFetchState = 1;
    public final Integer proceedState = 2;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberField = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Set before send so the operator list reply is parsed as a JSON array and not as a
        // refresh result.
        requestState = operatorsFetchState;
        HashMap<String, String> request = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.HEAVY_REFRESH_OPERATORS, request, this, true);
        task.send();

        ViewUtils.applyClickAnimation(proceedButton);
    }

    @Override
    public final void onResult(String result, boolean isBackOnline) {
        // Replies flagged isBackOnline are ignored entirely, in both states.
        if (!isBackOnline) {
            if (requestState.compareTo(operatorsFetchState) == 0) {
                // A reply of "1" means no package is assigned. Any other reply is expected to be a
                // JSON array of objects with operator_id, operator_name and icon.
                if (result.equals("1")) {
                    AppUtils.showToast(HeavyRefresh.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            operators.add(new Operator(operator_id, operator_name, icon, null));
                        }
                    } catch (JSONException e) {
                        // On a parse error, the operators read so far are kept. For example, a
                        // failure at the third entry gives a grid of two; a reply that is not an
                        // array gives an empty grid.
                        e.printStackTrace();
                    }

                    OperatorAdapter operatorAdapter = new OperatorAdapter(HeavyRefresh.this, operators);
                    operatorGrid.setAdapter(operatorAdapter);
                }
            } else if (requestState.compareTo(proceedState) == 0) {
                try {
                    // With status "1", the message is taken from one of three shapes: a nested
                    // "data" object (Message and CustomerName), a top-level "message" with no
                    // customer name, or "desc" and "customerName".
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.heavy_refresh_dialog, null);

                    TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = dialogView.findViewById(R.id.ivStatus);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    if (status.equals("1")) {
                        String message = "", customerName = "";
                        if (jsonObject.has("data")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            message = jsonObject.getString("Message");
                            customerName = jsonObject.getString("CustomerName");
                        } else if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        } else {
                            message = jsonObject.getString("desc");
                            customerName = jsonObject.getString("customerName");
                        }
                        tvDescription.setText(message);
                        tvCustomerName.setText(customerName);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        // On failure, a missing "message" key throws, and the catch below turns
                        // that into a toast instead of a dialog.
                        tvDescription.setText(jsonObject.getString("message"));
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }
                    tvCustomerNumber.setText(customerNumberField.getText().toString().trim());
                    // Reads the adapter's current selectedIndex at the time the reply arrives, to
                    // label the dialog with the operator's name and image.
                    OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                    Operator operator = adapter.getItem(adapter.selectedIndex);
                    tvOperator.setText(operator.getOperator_name());
                    AppUtils.loadBannerImage(HeavyRefresh.this, ivOperator, operator.getImage_name());

                    builder.setView(dialogView);
                    // dialog is not cancelable
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // OK always dismisses the dialog, but it finishes the screen only on success,
                    // so a failed refresh can be corrected and sent again.
                    btnOk.setOnClickListener(view -> {
                        alertDialog.dismiss();
                        if (status.equals("1")) {
                            HeavyRefresh.this.finish();
                        }
                    });

                    ViewUtils.applyClickAnimation(btnOk);
                } catch (Exception e) {
                    // Any failure while building the dialog, including JSON errors, falls back to
                    // a generic "try later" toast.
                    e.printStackTrace();
                    AppUtils.showToast(HeavyRefresh.this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    public void onProceedClick(View view) {
        boolean valid = true;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        // With no adapter yet (the operator list has not loaded), the selection counts as -1, the
        // same as no operator tapped.
        int selectIndex = 0;
        if (adapter != null) {
            selectIndex = adapter.selectedIndex;
        } else {
            selectIndex = -1;
        }

        if (selectIndex < 0) {
            valid = false;
            AppUtils.showToast(HeavyRefresh.this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(customerNumberField, "")) {
            valid = false;
            customerNumberField.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberField.requestFocus();
        }

        if (valid) {
            OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = operatorAdapter.getItem(operatorAdapter.selectedIndex);
            HashMap<String, String> request = new HashMap<>();
            request.put("operator_id", AppUtils.encrypt(operator.getOperator_id()));
            FormFields.putEncryptedText(customerNumberField, request, "number");
            // Set before send so that the reply opens the result dialog instead of being parsed as
            // an operator list.
            requestState = proceedState;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.HEAVY_REFRESH, request, this, true);
            task.send();
        }
    }

    /**
     * Holds the selection index. -1 means nothing is selected, and each tap rewrites it.
     * notifyDataSetChanged redraws every cell, so only the selected one shows the primary border
     * and triangle.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int itemLayout;
        public final ArrayList<Operator> operators;

        public int selectedIndex = -1;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.itemLayout = R.layout.operator_view_1;
            this.operators = operators;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new view is inflated on every call, and the recycled view passed in is ignored, so
            // each cell gets its own listener bound to its position.
            view = layoutInflater.inflate(itemLayout, null);

            ImageView ivOperator = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);

            tvOperator.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, ivOperator, operator.getImage_name());

            if (selectedIndex == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured position becomes the selection; tapping the same cell again
                    // leaves it selected.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyClickAnimation(view);
            return view;
        }
    }
}
