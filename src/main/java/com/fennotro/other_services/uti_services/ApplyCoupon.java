/*
 * Buys coupons for a PSA id at a server-given unit charge. onCreate asks for the charge and the
 * allowed quantities and fills the quantity dropdown. Picking a quantity writes quantity × unit
 * price into the price field, and onPurchaseClick sends the encrypted quantity and charges. Both
 * replies come to the same onResult, so requestType is set before each send to tell them apart. A
 * successful purchase returns RESULT_OK and closes the screen.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCoupon extends AppCompatActivity implements ResponseListener {

    /**
     * Holds the kind of the most recently sent request, using one of the two constants below.
     * onResult uses it to choose how to parse the reply.
     */
    public Integer requestType = 0;
    public final Integer fetchUnitPriceRequest = 1,
    purchaseRequest = 2;

    /**
     * Stays zero until the charges reply parses, so a quantity picked before then gives a total of
     * 0.
     */
    public BigDecimal unitPrice = BigDecimal.ZERO;

    public TextInputEditText psaIdInput, priceInput;
    public AutoCompleteTextView couponQuantityInput;
    public TextView unitPriceView;
    public Button purchaseButton;

    public void onPurchaseClick(View view) {
        // Empty or non-numeric price text becomes zero, which the price check below then rejects.
        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(priceInput.getText().toString().trim());
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }

        // The quantity is checked first, so with both fields empty only the quantity message is
        // shown.
        if (FormFields.trimmedTextEquals(couponQuantityInput, ""))
            AppUtils.showToast(this, getResources().getString(R.string.please_select_coupon_quantity));
        else if(price.compareTo(BigDecimal.ZERO) == 0)
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_charges));
        else {
            HashMap<String, String> data = new HashMap<>();
            // The quantity is encrypted with AppUtils.encrypt, and the price goes through
            // FormFields.putEncryptedText under the key "charges".
            data.put("quantity", AppUtils.encrypt(couponQuantityInput.getText().toString().trim()));
            FormFields.putEncryptedText(priceInput, data, "charges");
            // Set before send so the reply is parsed as a purchase result rather than as the
            // charges response.
            requestType = purchaseRequest;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.couponPurchase, data, this, true);
            task.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        psaIdInput = findViewById(R.id.txtPSAId);
        couponQuantityInput = findViewById(R.id.txtCouponQuantity);
        priceInput = findViewById(R.id.txtPrice);
        purchaseButton = findViewById(R.id.btnPurchase);
        unitPriceView = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if (intent.hasExtra("psa_id")) psaIdInput.setText(intent.getStringExtra("psa_id"));

        ViewUtils.setupButtons(purchaseButton);

        // Set before send so the charges reply fills the unit price and the quantity list.
        requestType = fetchUnitPriceRequest;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.couponCharges, new HashMap<>(), this, true);
        apiRequestTask.send();

        couponQuantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list on tap, so a quantity can be picked without typing.
                couponQuantityInput.showDropDown();
            }
        });

        couponQuantityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking "100" with a unit price of 2.50 gives 250.00.
                // stripTrailingZeros makes that 2.5E+2, and toPlainString writes it as "250". A
                // non-numeric entry gives 0.
                String selected = couponQuantityInput.getAdapter().getItem(position).toString();
                BigDecimal quantity = BigDecimal.ZERO;
                try {
                    quantity = new BigDecimal(selected);
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }
                BigDecimal total = quantity.multiply(unitPrice);
                priceInput.setText(total.stripTrailingZeros().toPlainString());
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isUpdated) {
        if (!isUpdated) {
            if (requestType.compareTo(fetchUnitPriceRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The raw text is shown as received. If it is not a number, unitPrice stays
                    // zero and every computed total is 0.
                    String charges =  jsonObject.getString("charges");
                    unitPriceView.setText(charges);
                    try {
                        unitPrice = new BigDecimal(charges);
                    } catch (Exception e) {
                        unitPrice = BigDecimal.ZERO;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("quantity");
                    ArrayList<String> items = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each quantity is stored as its string form, so numeric JSON values like
                        // 10 become "10" in the dropdown.
                        items.add(jsonArray.get(i).toString());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, items);
                    couponQuantityInput.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(purchaseRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Both outcomes show the server's message, but only a status equal to
                    // ResultCodes.SUCCESS sets RESULT_OK and finishes.
                    if (status.equals(ResultCodes.SUCCESS.toString())) {
                        AppUtils.showToast(this, message);
                        setResult(RESULT_OK, new Intent(this, UTIServices.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
