/*
 * Shows one shop order. onCreate binds the views, reads the order id from the intent and starts
 * the detail request. onResult fills the header, rebuilds one row per product and wires each row's
 * open, review and return actions. The activity also serves as ProductRatingListener and
 * CartUpdateCallback, and through the latter it opens a downloaded invoice in a viewer. The loaded
 * flag links successive loads: once one reply has been parsed, each later loadOrders marks the
 * result RESULT_OK.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.CartUpdateCallback;
import com.fennotro.ecommerce.data.OrderStatus;
import com.fennotro.ecommerce.data.ProductRatingListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.orders.DownloadOrderListener;
import app.orders.OpenOrderProductListener;
import app.orders.ReturnItemListener;
import app.orders.ReviewDialog;
import app.orders.TrackOrderSheet;
import app.results.ResponseHandler;
import text.TextFormatter;

/**
 * One order of the shop ("OrderID" extra): its number, date, status and total, the products in it
 * (a tap opens the product, Return starts a return), the return charges and the invoice download.
 * The order is loaded from {order_id, order_number, order_date, order_status, total_amount,
 * products: [{product_id, product_details_id, product_name, image, size, unit_name, quantity,
 * amount}], delivery_date, status_history: [{order_status, status_date}]}: Track shows its progress, a
 * product's Review opens the review form. After a return it reloads and reports RESULT_OK, so the order
 * list refreshes.
 */
public class OrdersDetailsActivity extends AppCompatActivity implements ResponseListener, ProductRatingListener, CartUpdateCallback {

    /**
     * Taken from the "OrderID" extra; if the extra is missing it is null and is passed on
     * unchanged to the request and the listeners.
     */
    public String orderId;
    public TextView orderIdView, orderDateView, statusView, totalAmountView, chargesView;
    public LinearLayout productsLayout;
    public Button downloadButton, trackButton;
    /**
     * False until a reply first parses as JSON; it decides whether loadOrders reports RESULT_OK.
     */
    public boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);
        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderIdView = findViewById(R.id.tvOrderID);
        orderDateView = findViewById(R.id.tvOrderDate);
        statusView = findViewById(R.id.tvStatus);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        chargesView = findViewById(R.id.tvCharges);
        productsLayout = findViewById(R.id.productsLayout);
        downloadButton = findViewById(R.id.btnDownload);
        trackButton = findViewById(R.id.btnTrack);

        orderId = getIntent().getStringExtra("OrderID");
        // The download listener is set before any reply arrives, so it works from the order id
        // alone.
        downloadButton.setOnClickListener(new DownloadOrderListener(this, orderId));
        ViewUtils.applyClickEffect(downloadButton);

        // Track has no click listener until this request's reply arrives and onResult sets one.
        loadOrders();
        new ResponseHandler(this, this, this, Boolean.FALSE, 0).requestData();
    }

    /** Loads the order again; after the first time the order list is told to refresh. */
    public void loadOrders() {
        // The first call, from onCreate, finds loaded false and sets no result. A reload, such as
        // after a return, sets RESULT_OK so the caller can refresh its list.
        if (loaded) {
            setResult(Activity.RESULT_OK);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", AppUtils.encrypt(orderId));
        new ApiRequestTask(this, this, ApiUrls.ORDER_DETAILS, params, this, true).send();
    }

    @Override
    public void onResult(String result, boolean failed) {
        if (failed) {
            return;
        }
        try {
            JSONObject order = new JSONObject(result);
            // Set right after the reply parses and before any field is read, so a later missing
            // key still counts this load for loadOrders.
            loaded = true;
            orderIdView.setText(getString(R.string.order_id) + ": " + order.getString("order_number"));
            orderDateView.setText(getString(R.string.date) + ": " + order.getString("order_date"));
            statusView.setText(getString(R.string.status) + ": " + OrderStatus.getStatusText(this, order.getString("order_status")));
            totalAmountView.setText(getString(R.string.total_amount) + ": " + getString(R.string.rupee) + order.getString("total_amount"));

            JSONArray history = order.getJSONArray("status_history");
            String orderDate = order.getString("order_date"), deliveryDate = order.getString("delivery_date");
            // The lambda captures this reply's dates and history; each reload replaces the
            // listener, so Track shows the latest status.
            trackButton.setOnClickListener(v -> new TrackOrderSheet(this, orderDate, deliveryDate, history).show());
            // Clears the previous rows so a reload does not stack a second copy of every product.
            productsLayout.removeAllViews();
            JSONArray products = order.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                View row = LayoutInflater.from(this).inflate(R.layout.order_product_view, productsLayout, false);
                ImageView imageView = row.findViewById(R.id.ivProductImage);
                TextView nameView = row.findViewById(R.id.tvProductName);
                TextView variantView = row.findViewById(R.id.tvProductVariant);
                TextView quantityView = row.findViewById(R.id.tvQuantity);
                TextView amountView = row.findViewById(R.id.tvAmount);
                Button returnButton = row.findViewById(R.id.btnReturn);
                Button reviewButton = row.findViewById(R.id.btnReview);
                String productId = product.getString("product_id");

                String image = product.getString("image");
                String name = product.getString("product_name");
                String amount = product.getString("amount");
                AppUtils.loadThumbnailImage(this, imageView, image);
                nameView.setText(name);
                variantView.setText(product.getString("size") + " " + TextFormatter.formatUnit(product.getString("unit_name")));
                quantityView.setText(product.getString("quantity"));
                amountView.setText(amount);

                row.setOnClickListener(new OpenOrderProductListener(this, productId));
                // Each row's listener captures its own productId, so a review always targets the
                // row tapped.
                reviewButton.setOnClickListener(v -> new ReviewDialog(this, this, false, "", "", productId, "").showReviewDialog());
                // The return listener receives the row's variant and quantity views themselves,
                // not their text, along with the details id of the variant.
                returnButton.setOnClickListener(new ReturnItemListener(this, orderId, product.getString("product_details_id"),
                        image, name, variantView, quantityView, amount));
                ViewUtils.applyClickEffect(row, returnButton, reviewButton);
                productsLayout.addView(row);
            }
        } catch (JSONException e) {
            // A missing key stops the update where it occurs: fields already set stay, products
            // may be half listed, and Track may keep an older listener.
            e.printStackTrace();
        }
    }

    /** The return charges of the shop, as "₹10" or "5%". */
    public void setCharges(String charges) {
        // Takes the charges already formatted; this only prefixes the label.
        chargesView.setText(getString(R.string.cancellation_charges) + ": " + charges);
    }

    /**
     * The invoice download's reply: the last value is the order id, the third the invoice's file
     * name on the server (empty when there is none); the invoice opens in a viewer.
     */
    @Override
    public void onCartUpdate(String invoiceId, String rating, String invoiceFile, String order) {
        // A null or empty file name means there is no invoice, so nothing opens.
        if (invoiceFile == null || invoiceFile.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.IMAGE_BASE_URL + invoiceFile));
        // Without an app able to view the URL, the tap does nothing instead of crashing with
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back, leaving this screen with whatever result loadOrders set.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
