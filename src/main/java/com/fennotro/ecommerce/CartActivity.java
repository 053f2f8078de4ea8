/*
 * Loads the user's cart from the server, draws one row per item with its discounted unit price and
 * quantity, and shows the grand total that checkout hands to billing. loadCart shows the shimmer
 * and sends the request, and onResult, the response callback, rebuilds cartItems and every row,
 * then reads the rows back to add up the total. onCartUpdated reloads the whole cart when its flag
 * is true, so rows are never patched in place. Billing is started under request code 1111, and
 * when it returns RESULT_OK a dialog that cannot be cancelled leads the user to the orders screen.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.CartUpdateListener;
import com.fennotro.ecommerce.data.ProductSelectionListener;

import app.orders.AddQuantityListener;
import app.orders.CartItemRemoveListener;
import app.orders.OpenProductDetailsListener;
import app.orders.SubtractQuantityListener;
import text.TextFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity implements ResponseListener, CartUpdateListener, ProductSelectionListener {

    public LinearLayout cartLayout;
    /**
     * Its text is the only source of the checkout total: the checkout click parses this view
     * rather than recomputing from cartItems.
     */
    public TextView totalAmountView;
    public RoundRectView checkoutView;
    /**
     * Replaced by a new list on each successful response and passed whole to billing under the
     * "CartList" extra.
     */
    public ArrayList<Cart> cartItems = new ArrayList<>();
    public ShimmerFrameLayout shimmerView;
    public ScrollView scrollView;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cartLayout = findViewById(R.id.llCart);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        checkoutView = findViewById(R.id.checkoutView);
        shimmerView = findViewById(R.id.shimmer_cart_view);
        scrollView = findViewById(com.github.appintro.R.id.scrollView);
        emptyView = findViewById(R.id.empty_view);

        // Checkout proceeds only for a strictly positive total (compareTo returning 1). Text that
        // does not parse counts as zero, so an empty cart showing "0" never opens billing.
        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDecimal cartTotal;
                try {
                    cartTotal = new BigDecimal(totalAmountView.getText().toString().trim());
                } catch (Exception e) {
                    cartTotal = BigDecimal.ZERO;
                }

                if (cartTotal.compareTo(BigDecimal.ZERO) == 1) {
                    Intent intent = new Intent(CartActivity.this, BillingInformation.class);
                    intent.putExtra("CartList", cartItems);
                    // The total goes to billing from the view's text under the key "CartTotal", so
                    // it matches exactly what the user sees.
                    FormFields.putTrimmedExtra(totalAmountView, intent, "CartTotal");
                    // Request code 1111 must match the check in onActivityResult, or the
                    // order-placed dialog never appears.
                    startActivityForResult(intent, 1111);
                }
            }
        });

        loadCart();
    }

    /**
     * Hides the list behind the shimmer until onResult runs. This activity is passed as the
     * listener, so the response comes back through onResult. The request carries an empty
     * parameter map.
     */
    public final void loadCart() {
        shimmerView.setVisibility(View.VISIBLE);
        cartLayout.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, CartActivity.this, ApiUrls.CART, params, this, false).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean error) {
        if (!error) {
            // A new list, so a reload after a quantity change replaces the items instead of adding
            // to them.
            cartItems = new ArrayList<>();

            // If any entry is missing a key or the JSON fails to parse, the entries read before it
            // are kept, the rest are skipped, and rows are still drawn from what was collected.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String product_details_id = jsonObject.getString("product_details_id");
                    String quantity = jsonObject.getString("quantity");
                    String product_id = jsonObject.getString("product_id");
                    String product_name = jsonObject.getString("product_name");
                    String image = jsonObject.getString("image");
                    String size = jsonObject.getString("size");
                    String measurement_unit = jsonObject.getString("measurement_unit");
                    String unit_name = jsonObject.getString("unit_name");
                    String unit_price = jsonObject.getString("unit_price");
                    String discount = jsonObject.getString("discount");
                    String igst_rate = jsonObject.getString("igst_rate");
                    String cgst_rate = jsonObject.getString("cgst_rate");
                    String sgst_rate = jsonObject.getString("sgst_rate");

                    BigDecimal sizeValue;
                    try {
                        sizeValue = new BigDecimal(size);
                    } catch (Exception e) {
                        sizeValue = BigDecimal.ZERO;
                    }
                    // Normalises the size for display: "500.00" becomes "500", "2.50" becomes
                    // "2.5", and text that does not parse becomes "0". toPlainString keeps "1000"
                    // from showing as "1E+3".
                    size = sizeValue.stripTrailingZeros().toPlainString();

                    Cart cart = new Cart(product_details_id, quantity, product_id, product_name, image, size, measurement_unit, unit_name, unit_price, discount, igst_rate, cgst_rate, sgst_rate);
                    cartItems.add(cart);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Cart> cartList = cartItems;

            // Clearing first makes each response a full redraw, which the total loop below relies
            // on when it reads every child row.
            cartLayout.removeAllViews();
            for (int i = 0; i < cartList.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View cartView = inflater.inflate(R.layout.cart_view, null);

                ImageView ivRemoveProduct = cartView.findViewById(R.id.ivRemoveProduct);
                ImageView ivProductImage = cartView.findViewById(R.id.ivProductImage);
                TextView tvProductName = cartView.findViewById(R.id.tvProductName);
                TextView tvProductVariant = cartView.findViewById(R.id.tvProductVariant);
                TextView tvAmount = cartView.findViewById(R.id.tvAmount);
                TextView tvQuantity = cartView.findViewById(R.id.tvQuantity);
                ImageView ivRemove = cartView.findViewById(R.id.ivRemove);
                TextView tvCount = cartView.findViewById(R.id.tvCount);
                ImageView ivAdd = cartView.findViewById(R.id.ivAdd);
                View divider = cartView.findViewById(R.id.divider);
                TextView tvProductDetailsID = cartView.findViewById(R.id.tvProductDetailsID);
                TextView tvProductID = cartView.findViewById(R.id.tvProductID);

                Cart cart = cartList.get(i);

                // The row's listeners receive these TextViews rather than the Cart, so the product
                // IDs are stored as view text for them to read.
                tvProductID.setText(cart.getProduct_id());
                tvProductDetailsID.setText(cart.getProduct_details_id());
                AppUtils.loadThumbnailImage(CartActivity.this, ivProductImage, cart.getImage());
                tvProductName.setText(cart.getProduct_name());
                tvProductVariant.setText(cart.getSize() + " " + TextFormatter.formatUnit(cart.getUnit_name()));
                BigDecimal price;
                try {
                    price = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {
                    price = BigDecimal.ZERO;
                }

                BigDecimal discount;
                try {
                    discount = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {
                    discount = BigDecimal.ZERO;
                }

                // Discount is a percentage of the unit price; the discounted amount is rounded to whole units
                BigDecimal productAmount;
                // Example: price 250 with discount 10 gives 250 - 25 = 225, and price 99 with
                // discount 15 gives 99 - 14.85 = 84.15, shown as 84. With no positive discount,
                // the price only loses trailing zeros, so "120.00" shows as "120".
                if (discount.compareTo(BigDecimal.ZERO) == 1) {
                    productAmount = price.subtract(discount.multiply(price).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                } else {
                    productAmount = price.stripTrailingZeros();
                }

                tvAmount.setText(productAmount.toPlainString());

                Integer count;
                try {
                    // Parsing through BigDecimal accepts "2" and "2.0", and intValue truncates
                    // "2.7" to 2. Text that does not parse shows 0. The counter and the quantity
                    // label start from the same value.
                    count = new BigDecimal(cart.getQuantity()).intValue();
                } catch (Exception e) {
                    count = 0;
                }
                tvCount.setText(count.toString());
                tvQuantity.setText(count.toString());

                ivAdd.setOnClickListener(new AddQuantityListener(CartActivity.this, tvCount, tvProductID, tvProductDetailsID));
                ivRemove.setOnClickListener(new SubtractQuantityListener(CartActivity.this, tvCount, tvProductID, tvProductDetailsID));
                ivRemoveProduct.setOnClickListener(new CartItemRemoveListener(CartActivity.this, tvProductDetailsID));

                cartView.setOnClickListener(new OpenProductDetailsListener(CartActivity.this, tvProductID));

                // The last row hides its divider so the list ends without a trailing line.
                if (i == (cartList.size() - 1)) {
                    divider.setVisibility(View.GONE);
                }

                cartLayout.addView(cartView);
            }

            // The total is built from the rows' displayed texts, not from cartItems, so it uses
            // the rounded discounted price. Example: rows 225 × 2 and 120 × 1 give 570.
            BigDecimal totalAmount = BigDecimal.ZERO;

            for (int i = 0; i < cartLayout.getChildCount(); i++) {
                View cartView = cartLayout.getChildAt(i);

                TextView tvCount = cartView.findViewById(R.id.tvCount);
                TextView tvAmount = cartView.findViewById(R.id.tvAmount);

                BigDecimal quantity;
                try {
                    quantity = new BigDecimal(tvCount.getText().toString().trim());
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }

                BigDecimal price;
                try {
                    price = new BigDecimal(tvAmount.getText().toString().trim());
                } catch (Exception e) {
                    price = BigDecimal.ZERO;
                }

                totalAmount = totalAmount.add(price.multiply(quantity));
            }

            totalAmountView.setText(totalAmount.stripTrailingZeros().toPlainString());

            shimmerView.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);

            // With no rows, the scroll area is swapped for the empty view, which also leaves the
            // checkout total at "0".
            if (cartLayout.getChildCount() == 0) {
                scrollView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the billing request started with code 1111 that finished with RESULT_OK;
        // other results leave the cart as it is.
        if(requestCode == 1111) {
            if(resultCode == Activity.RESULT_OK) {
                View view;
                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                // Not cancellable, so the only way out of the dialog is the View Orders button.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(CartActivity.this);
                view = inflater.inflate(R.layout.order_placed_dialog, null);

                Dialog dialog;
                Button btnViewOrders = view.findViewById(R.id.btnViewOrders);

                builder.setView(view);
                dialog = builder.create();
                // The transparent window background lets the dialog layout's own shape show
                // without the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnViewOrders.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finish removes the cart from the back stack, so Back from the orders
                        // screen does not return to an already-ordered cart.
                        dialog.dismiss();
                        startActivity(new Intent(CartActivity.this, OrdersActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public final void onCartUpdated(Boolean isUpdateCart, String productID, String productDetailsID, String count) {
        if (isUpdateCart) {
            loadCart();
        }
    }
}
