/*
 * Lists the money-transfer charge rows the server returns, one inflated row per JSON array entry,
 * and hides the header columns and row cells this screen does not use. onCreate binds the views,
 * reads the optional "isSecondDMT" extra and fires the first request at once. fetchCharges builds
 * the encrypted request parameters and sends them through ApiRequestTask, and onResult turns the
 * reply into rows. The isSecondDmt flag is shared state: it must be set before fetchCharges runs,
 * because only then is the service_type parameter added.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTCharges extends AppCompatActivity implements ResponseListener {

    public LinearLayout chargesLayout;
    public TextInputEditText amountInput;
    public Button searchButton;
    /**
     * Stays false unless the launching intent carries "isSecondDMT"; fetchCharges reads it on
     * every call.
     */
    public Boolean isSecondDmt = false;

    public TextView ccfTitle, commissionWithoutGstTitle, netChargesTitle, modeTitle;
    public View ccfDivider, commissionDivider;
    public RelativeLayout searchLayout;

    @Override
    public void onResult(String result, boolean hasError) {
        // Only the current row's colour; nothing reads it after the loop.
        int resultBackgroundColor;
        // An error reply is ignored, so rows from any earlier successful reply stay on screen.
        if (!hasError) {
            // Clearing happens before parsing, so a parse failure halfway leaves only the rows
            // added before the exception.
            chargesLayout.removeAllViews();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    View chargesView = LayoutInflater.from(this).inflate(R.layout.charges_view, null);

                    TextView tvAmount = chargesView.findViewById(R.id.tvAmount);
                    TextView tvMode = chargesView.findViewById(R.id.tvMode);
                    TextView tvCCF = chargesView.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = chargesView.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = chargesView.findViewById(R.id.tvNetCharges);
                    LinearLayout backgroundLayout = chargesView.findViewById(R.id.background_layout);
                    View divider = chargesView.findViewById(R.id.view);
                    View divider1 = chargesView.findViewById(R.id.view1);

                    tvCCF.setVisibility(View.GONE);
                    tvCommissionWithoutGST.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);

                    tvNetCharges.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                    // The names are swapped against their content: the "amount" column shows
                    // operator_name, "mode" holds the commission_surcharge value, and "Mode" holds
                    // the type code that picks how it is shown.
                    String amount = object.getString("operator_name");
                    String mode = object.getString("commission_surcharge");
                    String Mode = object.getString("type");
                    String status = object.getString("status");

                    tvAmount.setText(amount);

                    // percentage for the first type, flat rupee amount otherwise
                    if(Mode.equals(OptionCodes.FIRST_CODE.toString())) {
                        tvMode.setText(mode+" %");
                    } else {
                        tvMode.setText(getResources().getString(R.string.rupee) + " " +mode);
                    }

                    // Only the exact string "1" counts as active; any other status, including "0"
                    // or an empty string, shows the deactive label in red.
                    if(status.equals("1")) {
                        tvNetCharges.setText(R.string.active);
                        tvNetCharges.setTextColor(ContextCompat.getColor(this, R.color.green));
                    } else {
                        tvNetCharges.setText(R.string.deactive);
                        tvNetCharges.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                    }

                    // Rows alternate colours by index: rows 0 and 2 are white and row 1 is the
                    // faint primary colour.
                    if (i % 2 == 0) {
                        resultBackgroundColor = Color.WHITE;
                        backgroundLayout.setBackgroundColor(resultBackgroundColor);
                    } else {
                        resultBackgroundColor = ContextCompat.getColor(this, R.color.end_primary_faint);
                        backgroundLayout.setBackgroundColor(resultBackgroundColor);
                    }
                    chargesLayout.addView(chargesView);
                }
                // One closing divider goes under the last row, and none is added for an empty
                // array, which leaves the list blank.
                if (jsonArray.length() > 0) {
                    View dividerView = LayoutInflater.from(this).inflate(R.layout.horizontal_divider, null);
                    chargesLayout.addView(dividerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the amount field and, for the second flow, a fixed service_type of 27, both passed
     * through the encrypt helpers. The reply is handled by onResult, because the task is given
     * this activity, which implements ResponseListener.
     */
    public void fetchCharges() {
        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncryptedText(amountInput,params,"amount");
        if (isSecondDmt) {
            params.put("service_type", AppUtils.encrypt(String.valueOf(27)));
        }
        ApiRequestTask dmtChargesTask = new ApiRequestTask(this, this, ApiUrls.DMT_CHARGES, params, this, true);
        dmtChargesTask.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chargesLayout = findViewById(R.id.chargesLayout);
        amountInput = findViewById(R.id.txtAmount);
        searchButton = findViewById(R.id.btnSearch);

        ccfTitle = findViewById(R.id.tvCCFTitle);
        ccfDivider = findViewById(R.id.divider);
        commissionWithoutGstTitle = findViewById(R.id.tvCommissionWithoutGSTTitle);
        commissionDivider = findViewById(R.id.divider1);
        netChargesTitle = findViewById(R.id.tvNetChargesTitle);
        modeTitle = findViewById(R.id.tvModeTitle);
        searchLayout = findViewById(R.id.searchLayout);

        ccfTitle.setVisibility(View.GONE);
        ccfDivider.setVisibility(View.GONE);
        commissionWithoutGstTitle.setVisibility(View.GONE);
        commissionDivider.setVisibility(View.GONE);
        modeTitle.setText(R.string.charges);
        netChargesTitle.setText(R.string.status);

        // With the search row hidden, the list comes only from the automatic request below, sent
        // with whatever the amount field holds at start.
        searchLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The extra is read before fetchCharges so that the very first request already carries
        // service_type.
        if (intent.hasExtra("isSecondDMT")) {
            isSecondDmt = intent.getBooleanExtra("isSecondDMT", false);
        }
        fetchCharges();

        ViewUtils.setupButton(searchButton);
    }

    public void onSearchClick(View view) {
        fetchCharges();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
