/*
 * Sends one API request and routes its JSON reply by the numeric type given at construction.
 * start() always sends an ApiRequestTask with this object as the ResponseListener, so the reply
 * comes back through onResult. Type 2 reads three credential strings for an OnboardingListener,
 * type 1 parses a product catalogue and fills the fragment's top-products grid, and any other type
 * handles an order-creation reply for a PaymentCallback or shows the server's message. The
 * listener is held as Object and cast in onResult, so its class must match the type it was built
 * with.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EcommerceDataListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.actions.EcommerceGridSizer;
import app.dialog.actions.ProductListClickListener;
import onboarding.OnboardingListener;
import payment.PaymentCallback;

public final class ResponseHandler implements ResponseListener {
    public final Context context;
    public final String url;
    public final HashMap params;
    /**
     * Kept untyped so one handler serves all three reply kinds; onResult casts it to
     * OnboardingListener, EcommerceFragmentNew or PaymentCallback depending on type.
     */
    public final Object listener;
    public final Boolean showLoader;
    /**
     * Only affects how onResult reads the reply; 1 means products, 2 means onboarding credentials,
     * and any other value means order creation.
     */
    public final int type;
    public final Activity activity;

    public ResponseHandler(Context context, Activity activity, String url, HashMap params, Object listener, Boolean showLoader, int type) {
        this.type = type;
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showLoader = showLoader;
        this.activity = activity;
    }

    /**
     * All three branches build the identical request, so type changes nothing here and matters
     * only once the reply arrives.
     */
    public final void start() {
        switch (this.type) {
            case 1:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            case 2:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            default:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
        }
    }

    @Override
    public final void onResult(String response, boolean error) {
        // When error is true, every branch below skips parsing and leaves the listener uncalled.
        int i = type;
        Object ol = listener;
        switch (i) {
            case 2:
                if (!error) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // getString throws if a key is missing, and the catch then swallows it, so
                        // onCredentialsReceived runs only when all three keys are present.
                        String partnerId = responseObject.getString("partnerId");
                        String jwt = responseObject.getString("jwt");
                        String customerDisplayId = responseObject.getString("customer_display_id");
                        OnboardingListener listener = (OnboardingListener) ol;
                        listener.onCredentialsReceived(partnerId, jwt, customerDisplayId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
                if (!error) {
                    ArrayList<Product> productList = new ArrayList<>();
                    // A parse failure keeps the products read so far
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        {
                            JSONArray productsArray = responseObject.getJSONArray("products");
                            for (int i1 = 0; i1 < productsArray.length(); i1++) {
                                JSONObject productObj = productsArray.getJSONObject(i1);
                                String productID = productObj.getString("product_id");
                                String productName = productObj.getString("product_name");
                                String productDescription = productObj.getString("description");
                                String brandID = productObj.getString("brand_id");
                                String brandName = productObj.getString("brand_name");
                                String productImage = productObj.getString("image");
                                // Any value other than exactly "0", including an empty string,
                                // marks the product as wishlisted.
                                Boolean productInWishlist = !productObj.getString("in_wishlist").equals("0");
                                String rating = productObj.getString("rating");
                                try {
                                    // Rounds to one decimal and drops trailing zeros, e.g. "4.25"
                                    // gives "4.3" and "4.0" gives "4"; a non-numeric rating
                                    // becomes "0".
                                    rating = new BigDecimal(rating).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                                } catch (Exception exception) {
                                    rating = BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                                }
                                ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
                                // A product missing this array, or any required key, throws out of
                                // the whole loop, so later products are lost too.
                                JSONArray productVarientsArray = productObj.getJSONArray("varients");
                                for (int i2 = 0; i2 < productVarientsArray.length(); i2++) {
                                    JSONObject productVarientObj = productVarientsArray.getJSONObject(i2);
                                    String productDetailsID = productVarientObj.getString("product_details_id");
                                    String size = productVarientObj.getString("size");
                                    try {
                                        // Normalises the size text, e.g. "250.00" gives "250" and
                                        // "1.50" gives "1.5"; toPlainString keeps "100" from
                                        // turning into exponent form.
                                        size = new BigDecimal(size).stripTrailingZeros().toPlainString();
                                    } catch (Exception exception) {
                                        size = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                                    }
                                    String measurementUnit = productVarientObj.getString("measurement_unit");
                                    String productUnitName = productVarientObj.getString("unit_name");
                                    String productUnitValue = productVarientObj.getString("unit_price");
                                    String productDiscount = productVarientObj.getString("discount");
                                    String productCartQty = productVarientObj.getString("cart_quantity");
                                    try {
                                        // Same normalisation as size, so "2.000" shows as "2" and
                                        // unparseable text as "0".
                                        productCartQty = new BigDecimal(productCartQty).stripTrailingZeros().toPlainString();
                                    } catch (Exception exception) {
                                        productCartQty = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                                    }
                                    ProductDetails productDetails = new ProductDetails(productDetailsID, size, measurementUnit, productUnitName, productUnitValue, productDiscount, productCartQty);
                                    productDetailsList.add(productDetails);
                                }
                                Product product = new Product(productID,
                                        productName, productDescription,
                                        brandID, brandName,
                                        productImage, rating, productInWishlist,
                                        productDetailsList);
                                productList.add(product);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // This cast sits outside the try, so a listener of another class is not caught
                    // here.
                    EcommerceFragmentNew ecommerceFragment = (EcommerceFragmentNew) (EcommerceDataListener) (ol);
                    // The grid is touched only while the fragment's context field is set, so a
                    // reply arriving with no context is dropped.
                    if (ecommerceFragment.context != null) {
                        if (productList.size() > 0) {
                            int itemsCount;
                            // Fewer than six products are padded with nulls to an even count for
                            // the two-column grid, e.g. 3 becomes 4 and 5 becomes 6; six or more
                            // show six cells while the full list still goes to the view-all
                            // listener.
                            if (productList.size() < 6) {
                                itemsCount = productList.size();
                                if (itemsCount % 2 != 0) {
                                    // itemsCount is odd here, so this always evaluates to 1.
                                    int extraItems = 2 - itemsCount % 2;
                                    for (int i1 = 0; i1 < extraItems; i1++) {
                                        productList.add(null);
                                    }
                                    itemsCount = productList.size();
                                }
                            } else {
                                itemsCount = 6;
                            }
                            ProductAdapter productAdapter = new ProductAdapter(ecommerceFragment.requireContext(), ecommerceFragment.requireActivity(), ecommerceFragment.topProductsGrid, R.layout.product_view_2, itemsCount, productList);
                            productAdapter.refreshList();

                            // A fresh layout listener is added on every products reply that
                            // reaches this point.
                            ecommerceFragment.topProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizer(ecommerceFragment));

                            //ViewAll Products click listener
                            ecommerceFragment.topProductsViewAll.setOnClickListener(new ProductListClickListener(ecommerceFragment, productList));
                        } else {
                            // An empty list, including one emptied by an early parse failure,
                            // hides the whole top-products section.
                            ecommerceFragment.topProductsLayout.setVisibility(View.GONE);
                        }
                        // The shimmer is hidden and the grid shown for both the empty and
                        // non-empty outcomes.
                        ecommerceFragment.topProductsShimmer.setVisibility(View.GONE);
                        ecommerceFragment.topProductsGrid.setVisibility(View.VISIBLE);
                    }
                }
                return;
            default:
                try {
                    if (!error) {
                        JSONObject responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        // Only status "1" counts as success; all five keys below must exist or
                        // getString throws and the callback is skipped.
                        if (status.equals("1")) {
                            String orderID = responseObject.getString("order_id");
                            String merchantID = responseObject.getString("merchant_id");
                            String token = responseObject.getString("token");
                            String callback = responseObject.getString("callback");
                            String callbackURL = responseObject.getString("url");
                            PaymentCallback callback1 = (PaymentCallback) ol;
                            callback1.onOrderCreated(orderID, merchantID, token, callback);
                        } else {
                            String message = responseObject.getString("message");
                            // On any other status the server's own message text is shown to the
                            // user instead of calling the callback.
                            AppUtils.showMessage(context, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
