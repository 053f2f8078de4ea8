/*
 * Wraps one ApiRequestTask, registering itself as that request's listener, and turns the reply
 * into typed objects for a listener held as a plain Object. The constructor only builds the
 * request and send starts it. onResult then picks a parser by the type number and casts the
 * listener to the matching interface. Product lists are read by the public static products method,
 * which rounds ratings and trims numbers with BigDecimal.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.CategoryListCallback;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.payment_gateway.payumoney.GetPaymentParamsListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.FlagPairListener;

/**
 * Posts a request and hands its reply, read by the request's type, to the listener:
 * 4 categories ([{category_id, category_name, category_img}]) to a CategoryListCallback,
 * 5 products ({products: [...]}) to a ProductListCallback,
 * 6 PayU payment parameters ({status "1", bank_code, is_final_amount, surl, txnid, productinfo,
 * firstname, email, phone, key, salt, hash} or {status, message}) to a GetPaymentParamsListener,
 * 7 the profile's two QR codes ({qr, icici_qr}, "1" when the code exists) to a FlagPairListener.
 */
public final class TypedRequestTask implements ResponseListener {
    private final Context context;
    /**
     * Held untyped and cast in onResult by type. A listener that lacks the interface for the given
     * type throws ClassCastException, which the JSONException catch does not handle.
     */
    private final Object listener;
    private final int type;
    private final ApiRequestTask request;

    public TypedRequestTask(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, boolean showProgress, int type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        // Built here with this object as its listener, but nothing is posted until send is called.
        request = new ApiRequestTask(context, activity, url, params, this, showProgress);
    }

    public void send() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        // On a failed request the listener is never called and nothing is shown.
        if (failed) {
            return;
        }
        try {
            switch (type) {
                case 4: {
                    ArrayList<Category> categories = new ArrayList<>();
                    JSONArray items = new JSONArray(response);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        categories.add(new Category(item.getString("category_id"), item.getString("category_name"), item.getString("category_img")));
                    }
                    ((CategoryListCallback) listener).onCategoriesLoaded(categories);
                    break;
                }
                case 5:
                    ((ProductListCallback) listener).onProductsLoaded(products(new JSONObject(response).getJSONArray("products")));
                    break;
                case 6: {
                    JSONObject reply = new JSONObject(response);
                    // Only the exact text "1" counts as success; any other status shows the
                    // reply's message as a toast instead of calling the listener.
                    if (reply.getString("status").equals("1")) {
                        ((GetPaymentParamsListener) listener).onPaymentParamsListener(reply.getString("bank_code"),
                                reply.getString("is_final_amount").equals("1"), reply.getString("surl"), reply.getString("txnid"),
                                reply.getString("productinfo"), reply.getString("firstname"), reply.getString("email"),
                                reply.getString("phone"), reply.getString("key"), reply.getString("salt"), reply.getString("hash"));
                    } else {
                        AppUtils.showToast(context, reply.getString("message"));
                    }
                    break;
                }
                // Every type other than 4, 5 and 6 lands here, not only 7. optString gives "" for
                // a missing key, so an absent flag reads as false rather than throwing.
                default: {
                    JSONObject reply = new JSONObject(response);
                    ((FlagPairListener) listener).onFlagPair(reply.optString("qr").equals("1"), reply.optString("icici_qr").equals("1"));
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed reply or a missing required key ends here: the trace is printed and the
            // listener gets no call.
            e.printStackTrace();
        }
    }

    /** Reads the products; a rating is rounded to one decimal, sizes and quantities lose trailing zeros. */
    public static ArrayList<Product> products(JSONArray items) throws JSONException {
        ArrayList<Product> products = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ArrayList<ProductDetails> details = new ArrayList<>();
            // An item without this array makes getJSONArray throw, which aborts the whole list,
            // not just that item.
            JSONArray variants = item.getJSONArray("varients");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject variant = variants.getJSONObject(j);
                details.add(new ProductDetails(variant.getString("product_details_id"), plain(variant.getString("size")),
                        variant.getString("measurement_unit"), variant.getString("unit_name"), variant.getString("unit_price"),
                        variant.getString("discount"), plain(variant.getString("cart_quantity"))));
            }
            String rating;
            try {
                // For example "4.25" becomes 4.3 under HALF_UP and prints "4.3", while "4.0" ends
                // as "4"; toPlainString keeps the result out of exponent form.
                rating = new BigDecimal(item.getString("rating")).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException e) {
                // Text that is not a number, such as an empty rating, shows as "0" instead of
                // failing the list.
                rating = "0";
            }
            // Any in_wishlist value other than "0" marks the product as wished, including an empty
            // one.
            products.add(new Product(item.getString("product_id"), item.getString("product_name"), item.getString("description"),
                    item.getString("brand_id"), item.getString("brand_name"), item.getString("image"), rating,
                    !item.getString("in_wishlist").equals("0"), details));
        }
        return products;
    }

    /**
     * Drops trailing zeros without exponent notation: "2.50" gives "2.5" and "10.00" gives "10",
     * where the stripped value alone would print as 1E+1. Unparsable text gives "0".
     */
    private static String plain(String number) {
        try {
            return new BigDecimal(number).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
