/*
 * Runs one API call and turns its JSON reply into callback calls. The constructor stores the
 * request inputs and requestType. execute() sends them through an ApiRequestTask with this object
 * as the ResponseListener, and onResult later branches on the same requestType. Types 0 and 1 go
 * on to parseResponse, 3 reads remitter data, 4 reads a VPA, and every other type reads settings.
 * The untyped callback must match that choice at runtime: type 0 needs an EcommerceFragmentNew, 1
 * a SubCategoryCallback, 3 a RemitterResponseListener, 4 a VpaCallback, and the rest a
 * SettingsListener. When isError is true, no callback is made at all.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.ui.EcommerceFragmentNew;

import app.dialog.actions.CountdownFinishListener;
import app.dialog.actions.ProductIdClickListener;
import app.dialog.actions.ProductVariantMenuListener;
import app.dialog.actions.ShowPopupMenuListener;
import app.listeners.SettingsListener;
import qr.share.VpaCallback;
import remitter.RemitterResponseListener;
import text.TextFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends an API request and hands the parsed response to the callback selected by requestType.
public final class EcommerceApiCallback implements ResponseListener {
    /**
     * Set once in the constructor and read in both onResult and parseResponse, so one value picks
     * both the parser and the cast applied to callback.
     */
    public final int requestType;
    public final Context context;
    public final Activity activity;
    public final String url;
    /**
     * Raw map passed unchanged to ApiRequestTask.
     */
    public final HashMap params;
    /**
     * Kept as Object and cast only when a reply is parsed. A callback of the wrong type for
     * requestType fails with ClassCastException at that point, not at construction.
     */
    public final Object callback;
    /**
     * Passed unchanged to ApiRequestTask.
     */
    public final Boolean showLoader;

    public EcommerceApiCallback(Context context, Activity activity, String url, HashMap params, Object callback, Boolean showLoader, int requestType) {
        this.requestType = requestType;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.showLoader = showLoader;
    }

    /**
     * Each call builds and sends a new ApiRequestTask, so calling execute twice sends two requests
     * that report to this same object.
     */
    public final void execute() {
        // Every request type is sent the same way
        switch (requestType) {
            case 0:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            case 1:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            case 3:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            case 4:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
            default:
                new ApiRequestTask(context, activity, url, params, this, showLoader).send();
                return;
        }
    }

    /**
     * An error result falls through each branch without touching the callback, so the caller gets
     * no signal on failure.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        switch (requestType) {
            // Types 0 and 1 share parseResponse, which splits them again by requestType.
            case 0:
                if (!isError) {
                    parseResponse(result);
                }
                return;
            case 1:
                if (!isError) {
                    parseResponse(result);
                }
                return;
            case 3:
                // Parse remitter details, including remitter profile and limits.
                if (!isError) {
                    ArrayList<INSTPayBeneficiary> instPayArrayList;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing status or message makes getString throw JSONException. The
                        // catch below then only logs it, and the listener is never called.
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // The server message is toasted before the status check, so it appears for
                        // success and failure alike.
                        AppUtils.showToast(context, message);

                        if (status.equals(ResultCodes.SUCCESS.toString())) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject remitterObj = dataObj.getJSONObject("remitter");

                            String id = remitterObj.getString("id");
                            String is_verified = remitterObj.getString("is_verified");
                            String name = remitterObj.getString("name");
                            String mobile = remitterObj.getString("mobile");
                            // The beneficiary list is handed to the listener empty, because this
                            // branch adds nothing to it.
                            instPayArrayList = new ArrayList<>();
                            // Only the first remitter_limit entry is read. An empty array throws
                            // JSONException, so the listener is skipped.
                            JSONObject remitterLimit = dataObj.getJSONArray("remitter_limit")
                                    .getJSONObject(0);
                            JSONObject remitterMode = remitterLimit.getJSONObject("mode");
                            String is_mode_imps_enable = remitterMode.getString("imps");
                            String is_mode_neft_enable = remitterMode.getString("neft");
                            JSONObject remitterLimitObj = remitterLimit.getJSONObject("limit");
                            String remitterLimit_limit = remitterLimitObj.getString("total");
                            String remitterLimit_consumed = remitterLimitObj.getString("consumed");
                            String remitterLimit_remaining = remitterLimitObj.getString("remaining");

                            ((RemitterResponseListener) callback).onRemitterLoaded(
                                    status, id, is_verified, name, mobile,
                                    remitterLimit_limit, remitterLimit_consumed, remitterLimit_remaining,
                                    instPayArrayList, is_mode_imps_enable, is_mode_neft_enable);


                        } else {
                            // Any status other than SUCCESS reports every field as an empty
                            // string. The one exception is id, which is filled when the status is
                            // PENDING.
                            String id = "", is_verified = "", name = "", mobile = "", remitterLimit_limit = "", remitterLimit_consumed = "", remitterLimit_remaining = "", is_mode_imps_enable = "", is_mode_neft_enable = "";
                            instPayArrayList = new ArrayList<>();
                            if (status.equals(ResultCodes.PENDING.toString())) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONObject remitterObj = dataObj.getJSONObject("remitter");
                                id = remitterObj.getString("id");
                            }
                            ((RemitterResponseListener) callback).onRemitterLoaded(
                                    status, id, is_verified, name, mobile,
                                    remitterLimit_limit, remitterLimit_consumed, remitterLimit_remaining,
                                    instPayArrayList, is_mode_imps_enable, is_mode_neft_enable);
                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete remitter reply is only logged, and the
                        // listener gets no call.
                        e.printStackTrace();
                    }
                }
                return;
            case 4:
                // Parse VPA returned from server
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Success here is the literal "1", not a ResultCodes value. Any other
                        // status shows the server message instead of calling back.
                        if (status.equals("1")) {
                            ((VpaCallback) callback).onVpaReceived(jsonObject.getString("vpa"));
                        } else {
                            AppUtils.showToast(context, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // Any requestType other than 0, 1, 3 or 4 (2, for example) lands here and expects a
            // settings object.
            default:
                // Parse settings response (payment/ upi configurations etc.)
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // pgw_status, upi, upi_apps and their three message keys are required. If
                        // any is absent, getString throws and the whole settings reply is dropped.
                        Boolean paymentGatewayStatus = jsonObject.getString("pgw_status").equals("1");
                        Boolean upiTransferStatus = jsonObject.getString("upi").equals("1");
                        Boolean upiAppStatus = jsonObject.getString("upi_apps").equals("1");
                        String paymentGatewayMessage = jsonObject.getString("pgw_msg");
                        String upiTransferMessage = jsonObject.getString("upi_msg");
                        String upiAppMessage = jsonObject.getString("upi_app_msg");

                        // The keys read from here down are optional: booleans default to false and
                        // messages to an empty string.
                        Boolean iciciStatus = false;
                        String iciciMessage = "";
                        // Both ICICI keys must be present. If only one is sent, both values keep
                        // their defaults.
                        if (jsonObject.has("icici_bank") && jsonObject.has("icici_bank_msg")) {
                            iciciStatus = jsonObject.getString("icici_bank").equals("1");
                            iciciMessage = jsonObject.getString("icici_bank_msg");
                        }
                        Boolean collectPayStatus = false;
                        if (jsonObject.has("collect_pay")) {
                            collectPayStatus = jsonObject.getString("collect_pay").equals("1");
                        }
                        Boolean qrCodeStatus = false;

                        // qr takes precedence and cf_qr is consulted only when qr is absent, so
                        // {"qr":"0","cf_qr":"1"} yields false.
                        if (jsonObject.has("qr")) {
                            qrCodeStatus = jsonObject.getString("qr").equals("1");
                        } else if (jsonObject.has("cf_qr")) {
                            qrCodeStatus = jsonObject.getString("cf_qr").equals("1");
                        }

                        Boolean paytmStatus = false;
                        if (jsonObject.has("paytm")) {
                            paytmStatus = jsonObject.getString("paytm").equals("1");
                        }
                        String payTmMessage = "";
                        if (jsonObject.has("paytm_message")) {
                            payTmMessage = jsonObject.getString("paytm_message");
                        }
                        Boolean virtualAddressPaymentStatus = false;
                        if (jsonObject.has("vpa")) {
                            virtualAddressPaymentStatus = jsonObject.getString("vpa").equals("1");
                        }
                        String bank_load_message = "";
                        if (jsonObject.has("vpa_msg")) {
                            bank_load_message = jsonObject.getString("vpa_msg");
                        }
                        // Deliver parsed settings back via callback
                        ((SettingsListener) callback).onSettings(upiTransferStatus, upiAppStatus, paymentGatewayStatus, iciciStatus, collectPayStatus, qrCodeStatus, upiTransferMessage, upiAppMessage, paymentGatewayMessage, iciciMessage, paytmStatus, payTmMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }

    // Converts API response JSON into data models and passes them on.
    public final void parseResponse(String result) {
        // Case 0 is the flash sale. Every other value, including the type 1 that onResult
        // forwards, is read as a subcategory array.
        switch (requestType) {
            case 0: {
                // Parse flash sale products and show them in the fragment while the offer is running.
                ArrayList<Product> bestSellerProductList = new ArrayList<>();
                // These defaults survive a parse failure. Because offerStatus stays false, the
                // flash sale layout is then hidden below.
                Date fromDate = new Date(), toDate = new Date();
                Boolean offerStatus = false;

                // One try covers the whole reply. offerStatus is assigned only after every product
                // and the flash object parse, so any failure hides the sale.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray products = jsonObject.getJSONArray("products");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);

                        String id = product.getString("product_id");

                        String name = product.getString("product_name");

                        String description = product.getString("description");

                        String brandId = product.getString("brand_id");
                        String brandName = product.getString("brand_name");

                        String image = product.getString("image");

                        String wishListStr = product.getString("in_wishlist");
                        // Any value other than "0" counts as being in the wishlist.
                        Boolean inWishList = !wishListStr.equals("0");

                        String rating = product.getString("rating");
                        try {
                            BigDecimal ratingDecimal = new BigDecimal(rating);
                            // The rating is rounded to one decimal and trailing zeros are dropped:
                            // "4.25" becomes "4.3", and "3.96" becomes "4.0" and then "4".
                            // Non-numeric input becomes "0".
                            rating = ratingDecimal.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            rating = BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        }

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();
                        // The JSON key is spelled "varients" and must match the server's key
                        // exactly.
                        JSONArray varients = product.getJSONArray("varients");
                        for (int j = 0; j < varients.length(); j++) {
                            JSONObject varient = varients.getJSONObject(j);

                            String p_d_id = varient.getString("product_details_id");
                            String size = varient.getString("size");
                            try {
                                // Trailing zeros are trimmed and toPlainString avoids exponent
                                // form: "500.00" becomes "500" rather than "5E+2", and "2.50"
                                // becomes "2.5". Unparsable sizes become "0".
                                size = new BigDecimal(size).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                size = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                            }
                            String measurementUnit = varient.getString("measurement_unit");
                            String unitName = varient.getString("unit_name");
                            String unitPrice = varient.getString("unit_price");
                            String discount = varient.getString("discount");

                            String cartQty = varient.getString("cart_quantity");
                            try {
                                // Quantities get the same normalisation, so "1.000" becomes "1",
                                // and unparsable values become "0".
                                cartQty = new BigDecimal(cartQty).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                cartQty = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                            }

                            ProductDetails productDetails = new ProductDetails(
                                    p_d_id, size, measurementUnit, unitName, unitPrice, discount, cartQty
                            );
                            detailsArrayList.add(productDetails);
                        }

                        Product productItem = new Product(
                                id, name, description, brandId, brandName, image, rating, inWishList, detailsArrayList
                        );
                        bestSellerProductList.add(productItem);
                    }

                    // flash is read only after all products. If it is missing, the JSONException
                    // leaves offerStatus false even though products were collected.
                    JSONObject flash = jsonObject.getJSONObject("flash");
                    String fromTime = flash.getString("time");
                    String toTime = flash.getString("end_time");
                    String offerStatusStr = flash.getString("status");
                    offerStatus = offerStatusStr.equals("1");

                    try {
                        // Times are parsed with the device's default time zone. A bad start time
                        // falls back to the moment of parsing.
                        fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fromTime);
                    } catch (Exception e) {
                        fromDate = new Date();
                    }
                    try {
                        // A bad end_time also falls back to the moment of parsing. That moment has
                        // already passed by the check below, so now.before(toDate) fails and the
                        // sale is hidden.
                        toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(toTime);
                    } catch (Exception e) {
                        toDate = new Date();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cast is outside the try, so a callback that is not an EcommerceFragmentNew
                // throws here instead of being logged.
                EcommerceFragmentNew fragment = (EcommerceFragmentNew) callback;
                // When the fragment has no view, for example because the reply arrived after it
                // was torn down, the UI is left alone.
                if (fragment.getView() != null) {
                    Date now = new Date();
                    // The sale shows only when status is "1", at least one product parsed, and now
                    // lies strictly between start and end. Otherwise the whole flash sale layout
                    // is hidden.
                    if (offerStatus && bestSellerProductList.size() > 0 && now.after(fromDate) && now.before(toDate)) {
                        // Example: with an end of 18:00:00 and now at 17:30:00, the countdown
                        // starts with 1,800,000 ms.
                        long remainingMillis = toDate.getTime() - now.getTime();
                        fragment.countdownView.setVisibility(View.VISIBLE);
                        fragment.countdownView.start(remainingMillis);
                        // Old cards are cleared first, so a repeated reply replaces the list
                        // instead of appending to it.
                        fragment.flashSaleContent.removeAllViews();
                        for (int i = 0; i < bestSellerProductList.size(); i++) {
                            // Each product gets its own card, inflated with a null parent and
                            // attached later by addView.
                            View view = LayoutInflater.from(fragment.requireContext())
                                    .inflate(R.layout.product_view_1, null);
                            ImageView ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
                            TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                            LinearLayout llPreviousAmount = (LinearLayout) view.findViewById(R.id.llPreviousAmount);
                            TextView tvPreviousRupee = (TextView) view.findViewById(R.id.tvPreviousRupee);
                            TextView tvPreviousAmount = (TextView) view.findViewById(R.id.tvPreviousAmount);
                            TextView tvProductVariant = (TextView) view.findViewById(R.id.tvProductVariant);
                            TextView tvProductID = (TextView) view.findViewById(R.id.tvProductID);
                            // Strike through the previous price
                            tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | 16);
                            tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | 16);
                            Product product = bestSellerProductList.get(i);
                            // The id is written into tvProductID, and that view is what
                            // ProductIdClickListener is given below.
                            tvProductID.setText(product.getProduct_id());
                            tvProductName.setText(product.getProduct_name());
                            AppUtils.loadImage(fragment.requireContext(), ivProductImage, product.getImage());
                            ArrayList<ProductDetails> detailsList = product.getDetails_list();
                            PopupMenu variantMenu = new PopupMenu(fragment.requireContext(), tvProductVariant);
                            for (int j = 0; j < detailsList.size(); j++) {
                                ProductDetails details = detailsList.get(j);
                                // The label is the normalised size plus the formatted unit name,
                                // for example "500" followed by the unit.
                                String label = details.getSize() + " " + TextFormatter.formatUnit(details.getUnit_name());
                                Integer itemId;
                                try {
                                    // The menu item id is product_details_id as an int.
                                    // Non-numeric ids all become 0 and can collide.
                                    itemId = Integer.parseInt(details.getProduct_details_id());
                                } catch (Exception e) {
                                    itemId = 0;
                                }
                                // Using j as the order keeps the variants in the server's order.
                                variantMenu.getMenu().add(0, itemId.intValue(), j, label);
                            }
                            // The listener must be set before performIdentifierAction below, or
                            // selecting the first variant would not reach it.
                            variantMenu.setOnMenuItemClickListener(new ProductVariantMenuListener(detailsList, tvProductVariant, llPreviousAmount, tvPreviousAmount, tvAmount));
                            // Select the first variant initially
                            Integer firstItemId;
                            try {
                                // An empty variant list throws IndexOutOfBoundsException inside
                                // this try and falls back to id 0.
                                firstItemId = Integer.parseInt(detailsList.get(0).getProduct_details_id());
                            } catch (Exception e) {
                                firstItemId = 0;
                            }
                            // This runs the first item's action through the menu, which calls the
                            // click listener set above and fills the variant and price views
                            // before the user taps.
                            variantMenu.getMenu().performIdentifierAction(firstItemId, 0);
                            tvProductVariant.setOnClickListener(new ShowPopupMenuListener(variantMenu));
                            view.setOnClickListener(new ProductIdClickListener(fragment, tvProductID));
                            fragment.flashSaleContent.addView(view);
                        }
                        // The end listener is attached after the countdown has already started.
                        fragment.countdownView.setOnCountdownEndListener(new CountdownFinishListener(fragment));
                    } else {
                        fragment.flashSaleLayout.setVisibility(View.GONE);
                    }
                    // Both branches end the same way: the shimmer is hidden and the content
                    // container is shown.
                    fragment.flashSaleShimmer.setVisibility(View.GONE);
                    fragment.flashSaleContent.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                // Parse subcategory list
                ArrayList<SubCategory> subCategoryArrayList = new ArrayList<>();
                // The reply must be a top-level JSON array. Items parsed before a failure are
                // kept, and the list, possibly empty, is still delivered.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subCategory = jsonArray.getJSONObject(i);

                        String sub_cat_id = subCategory.getString("sub_category_id");
                        String sub_cat_name = subCategory.getString("sub_category_name");
                        String sub_cat_image = subCategory.getString("sub_category_img");
                        String cat_id = subCategory.getString("category_id");
                        String cat_name = subCategory.getString("category_name");

                        SubCategory subCategoryItem = new SubCategory(
                                sub_cat_id, sub_cat_name, sub_cat_image, cat_id, cat_name
                        );
                        subCategoryArrayList.add(subCategoryItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((SubCategoryCallback) callback).onSubCategoriesLoaded(subCategoryArrayList);
                break;
            }
        }
    }
}
