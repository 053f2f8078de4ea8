/*
 * Shows the checkout summary before payment: the delivery address, the delivery charge and the
 * order total. onCreate takes the cart list and its total from the intent and requests the
 * delivery charge for that total. It also fetches the delivery addresses, and showAddress stores
 * and displays an Address. onResult adds the returned charge to the cart total and refreshes the
 * labels. The edit button swaps the address through DeliveryAddressList (request 1234), and the
 * pay button forwards cart, charge, displayed total and address to PaymentActivity (request 2222);
 * when that screen returns OK, this one finishes with RESULT_OK.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.CartItemListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingInformation extends AppCompatActivity implements CartItemListener, ResponseListener {

    public TextView nameText, mobileText, addressText, totalText;
    public RoundRectView editView, payView;
    public RadioButton homeDeliveryRadio;
    public ArrayList<Cart> cartItems = new ArrayList<>();

    /**
     * Both are kept as strings; cartTotal comes from the "CartTotal" extra, and deliveryCharges is
     * replaced only when the charge reply arrives, so paying before that sends "0".
     */
    public String cartTotal = "0", deliveryCharges = "0";
    /**
     * Set by showAddress or by the address list result; whichever ran last is what the pay button
     * sends.
     */
    public Address address;

    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {

            // Checking for if charges is fetched or not
            if (result.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                // A reply that is not a number counts as a zero charge, and an unparsable
                // cartTotal also counts as zero, so the labels always receive a value.
                BigDecimal charges;
                try {
                    charges = new BigDecimal(result);
                } catch (Exception e) {
                    charges = BigDecimal.ZERO;
                }

                BigDecimal orderTotal;
                try {
                    orderTotal = new BigDecimal(cartTotal);
                } catch (Exception e) {
                    orderTotal = BigDecimal.ZERO;
                }
                // Example: cartTotal "150.50" and a reply of "40.00" give 190.50, displayed as
                // "190.5", while the charge is shown as "40" after stripTrailingZeros.
                orderTotal = orderTotal.add(charges);

                deliveryCharges = charges.stripTrailingZeros().toPlainString();
                homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                // The pay button later reads this label as OrderTotal, so the forwarded total
                // includes the delivery charge.
                totalText.setText(orderTotal.stripTrailingZeros().toPlainString());
            }
        }
    }

    @Override
    public final void showAddress(Address address) {
        this.address = address;
        nameText.setText(address.getName());
        mobileText.setText(address.getMobileNumber());
        addressText.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finish when the payment screen returns OK
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // Only the result data; the effect is that this screen closes and its caller receives
            // RESULT_OK after a completed payment.
            Intent intent = new Intent(this, CartActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Show the address picked from the delivery address list
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The picked address replaces the one given to showAddress, so the pay button sends
            // the user's choice.
            address = (Address) data.getSerializableExtra("address");
            nameText.setText(address.getName());
            mobileText.setText(address.getMobileNumber());
            addressText.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameText = (TextView) findViewById(R.id.tvName);
        mobileText = (TextView) findViewById(R.id.tvMobileNumber);
        addressText = (TextView) findViewById(R.id.tvShippingAddress);
        editView = findViewById(R.id.editView);
        homeDeliveryRadio = (RadioButton) findViewById(R.id.rbHomeDelivery);
        payView = findViewById(R.id.payView);
        totalText = (TextView) findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Both extras are needed; without them the total stays "0" and no charge request is made,
        // though addresses are still fetched below.
        if (intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartItems = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            totalText.setText(cartTotal);

            // Fetch delivery charges on selected total amount
            HashMap<String, String> data = new HashMap<>();
            data.put("amount", AppUtils.encrypt(cartTotal));
            new ApiRequestTask(BillingInformation.this, BillingInformation.this, ApiUrls.GET_DELIVERY_CHARGES, data, BillingInformation.this, true)
                    .send();
        }

        // Onclick action define for edit address
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                intent.putExtra("isBillingView", true);
                startActivityForResult(intent, 1234);
            }
        });

        // Onclick action define for pay button
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent payIntent = new Intent(BillingInformation.this, PaymentActivity.class);
                payIntent.putExtra("CartList", cartItems);
                payIntent.putExtra("DeliveryCharges", deliveryCharges);
                // The total is read from the label, not from cartTotal, so it includes any charge
                // added by onResult.
                FormFields.putTrimmedExtra(totalText, payIntent, "OrderTotal");
                payIntent.putExtra("Address", address);
                startActivityForResult(payIntent, 2222);
            }
        });

        // Set default delivery charges as 0
        homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");

        // Fetching the delivery address to show
        HashMap<String, String> postData = new HashMap<>();
        // Runs on every creation, regardless of whether the cart extras were present, and sends an
        // empty request body.
        new ResponseProcessor(BillingInformation.this, BillingInformation.this, ApiUrls.GET_ADDRESSES, postData, BillingInformation.this, true, 1).execute();
    }

    // Back press action defined
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
