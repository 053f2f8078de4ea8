/*
 * Sends one of four API requests and handles its reply, with the integer kind choosing both. Kind
 * 1 sends params to a given URL and opens the returned payment URI. Kind 2 loads a QR collection
 * count into a QRCollectionReport. Kind 3 builds a User from profile details. Any other kind shows
 * order charges in an OrdersDetailsActivity. requestData starts the call with this object as
 * listener, onResult drops error replies, and handleResponse parses the JSON. The static
 * onActivityResult and handlePaymentResult read the payment app's reply and report success to the
 * static handler.
 */
package app.results;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.User;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.data.ProductRatingListener;
import com.fennotro.ecommerce.data.RequestCodes;
import com.fennotro.reports.QRCollectionReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements ResponseListener {
    // Selects which request this handler sends and how its response is handled.
    public final int kind;
    /**
     * These fields are cast per kind: context to Context and activity to Activity. data is a URL
     * String, a QRCollectionReport, a BooleanCallback or an OrdersDetailsActivity. params is a
     * HashMap for kind 1 and a Boolean for the others.
     */
    public final Object context;
    public final Object activity;
    public final Object data;
    public final Object params;

    /**
     * Kind-1 constructor for a payment request; it also stores the listener in the static handler,
     * so the most recently built kind-1 instance decides who receives results from
     * handlePaymentResult.
     */
    public ResponseHandler(AppCompatActivity context, AppCompatActivity activity, String url, HashMap<String, String> params, payment.PaymentMenuListener listener) {
        this.kind = 1;
        this.context = context;
        this.activity = activity;
        this.data = url;
        this.params = params;
        ResponseHandler.handler = listener;
    }

    /**
     * Assigned by the kind-1 constructor and read by handlePaymentResult.
     */
    public static payment.PaymentMenuListener handler;

    /**
     * General constructor; the objects passed must match the casts that requestData and
     * handleResponse make for the given kind, or those casts fail at run time.
     */
    public ResponseHandler(Object context, Object activity, Object data, Object params, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.params = params;
    }

    @Override
    public final void onResult(String response, boolean withError) {
        // For every kind, a reply flagged with an error is dropped without any notice to the
        // target object.
        switch (this.kind) {
            case 1:
                if (!withError) {
                    handleResponse(response);
                }
                break;
            case 2:
                if (!withError) {
                    handleResponse(response);
                }
                break;
            case 3:
                if (!withError) {
                    handleResponse(response);
                }
                break;
            default:
                if (!withError) {
                    // For order charges, a raw reply of exactly "1" is shown as ₹0.00 without any
                    // parsing.
                    if (response.equals("1")) {
                        ((OrdersDetailsActivity) (ProductRatingListener) this.data).setCharges("₹0.00");
                    } else {
                        handleResponse(response);
                    }
                }
                break;
        }
    }

    /**
     * Parses a successful reply according to kind and pushes the result to the object held in data
     * or context. JSON failures are caught and printed, leaving the target unchanged, except in
     * kind 2, which falls back to a count of 0.
     */
    public final void handleResponse(String response) {
        switch (this.kind) {
            case 1:
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a status string of exactly "1" counts as success; any other value, such
                    // as "0", shows the reply's message as a toast.
                    boolean status = json.getString("status").equals("1");
                    try {
                        Context context = (Context) this.context;
                        if (status) {
                            Uri uri = Uri.parse(json.getString("qr_string"));
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(uri);
                            // The chooser is titled with the pay_with string. It is started only
                            // when some activity can resolve the plain VIEW intent; otherwise a
                            // toast reports that no app was found.
                            Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.pay_with));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                ((Activity) this.activity).startActivityForResult(chooser, 0);
                            } else {
                                AppUtils.showToast((Context) this.context, context.getResources().getString(R.string.no_upi_app_found));
                            }
                        } else {
                            AppUtils.showToast((Context) this.context, json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The inner catch covers the steps after status is known, so a failing toast
                    // or start is printed there rather than reaching the outer catch.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                // The count defaults to 0, so a missing or bad count still updates the report and
                // loads a page; for example {"count":"12"} sets total to 12.
                Integer count = 0;
                try {
                    count = Integer.parseInt(new JSONObject(response).getString("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                }
                QRCollectionReport report = (QRCollectionReport) this.data;
                report.total = count;
                report.loadNextPage();
                return;
            case 3:
                try {
                    JSONObject json = new JSONObject(response);
                    // Each required key is read with getString, so one missing key throws
                    // JSONException and aborts the whole profile: currentUser is not replaced and
                    // the callback is not called.
                    User user = new User();
                    user.setId(json.getString("customer_display_id"));
                    user.setType(json.getString("customer_type"));
                    user.setFname(json.getString("first_name"));
                    user.setLname(json.getString("last_name"));
                    user.setAddress(json.getString("address"));
                    // The birth date is converted from yyyy-MM-dd to dd/MM/yyyy, so 1990-04-15
                    // becomes 15/04/1990; a date that fails to parse is printed and setDob is
                    // skipped.
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(json.getString("date_of_birth"));
                        user.setDob(new SimpleDateFormat("dd/MM/yyyy").format(date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    user.setPincode(json.getString("pincode"));
                    user.setCity(json.getString("village"));
                    user.setDist(json.getString("district"));
                    user.setState(json.getString("state"));
                    user.setEmail(json.getString("email"));
                    user.setMobile(json.getString("mobile"));
                    user.setAdhar_no(json.getString("aadhaar_number"));
                    user.setPan_no(json.getString("pan_number"));
                    user.setTaluka(json.getString("taluka"));
                    user.setBusiness_name(json.getString("business_name"));
                    user.setGst_number(json.getString("gst_number"));
                    user.setAdhar_file(json.getString("aadhaar_file"));
                    user.setPan_file(json.getString("pan_file"));
                    user.setPhoto_file(json.getString("photo_file"));
                    user.setKyc_status(json.getString("kyc_status"));
                    user.setAdhar_file_back(json.getString("aadhaar_back_file"));
                    // Optional keys are copied only when present and not the literal string
                    // "null", which getString yields for a JSON null; otherwise the setter is
                    // skipped.
                    if (json.has("middle_name") && !json.getString("middle_name").equals("null")) {
                        user.setMiddle_name(json.getString("middle_name"));
                    }
                    if (json.has("bank_document") && !json.getString("bank_document").equals("null")) {
                        user.setBank_document(json.getString("bank_document"));
                    }
                    if (json.has("kyc_location") && !json.getString("kyc_location").equals("null")) {
                        user.setKyc_location(json.getString("kyc_location"));
                    }
                    if (json.has("kyc_time") && !json.getString("kyc_time").equals("null")) {
                        user.setKyc_time(json.getString("kyc_time"));
                    }
                    if (json.has("ekyc_status") && !json.getString("ekyc_status").equals("null")) {
                        user.setEkyc_status(json.getString("ekyc_status"));
                    }
                    if (json.has("gender") && !json.getString("gender").equals("null")) {
                        user.setGender(json.getString("gender"));
                    }
                    if (json.has("marital_status") && !json.getString("marital_status").equals("null")) {
                        user.setMarital_status(json.getString("marital_status"));
                    }
                    if (json.has("landmark") && !json.getString("landmark").equals("null")) {
                        user.setLandmark(json.getString("landmark"));
                    }
                    if (json.has("occupation") && !json.getString("occupation").equals("null")) {
                        user.setOccupation(json.getString("occupation"));
                    }
                    if (json.has("nominee_name") && !json.getString("nominee_name").equals("null")) {
                        user.setNominee_name(json.getString("nominee_name"));
                    }
                    if (json.has("nominee_relation") && !json.getString("nominee_relation").equals("null")) {
                        user.setNominee_relation(json.getString("nominee_relation"));
                    }
                    // The onboarding value prefers paysrpint_onboard and falls back to
                    // is_onboarded when the first key is absent or "null".
                    if (json.has("paysrpint_onboard") && !json.getString("paysrpint_onboard").equals("null")) {
                        user.setPaysrpint_onboard(json.getString("paysrpint_onboard"));
                    } else if (json.has("is_onboarded") && !json.getString("is_onboarded").equals("null")) {
                        user.setPaysrpint_onboard(json.getString("is_onboarded"));
                    }
                    if (json.has("is_premium") && !json.getString("is_premium").equals("null")) {
                        user.setIs_premium(json.getString("is_premium"));
                    }
                    // Unlike the optional keys above, this one is copied even when its value is
                    // the string "null".
                    if (json.has("icici_qr")) {
                        user.setIcici_qr(json.getString("icici_qr"));
                    }
                    // The global current user is replaced before the callback is told TRUE, so the
                    // callback already sees the new user.
                    AppUtils.currentUser = user;
                    ((BooleanCallback) this.data).onToggle(Boolean.TRUE);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    JSONObject json = new JSONObject(response);
                    // When is_flat_percent equals RequestCodes.FIRST's string, a percent sign is
                    // appended, so "2.5" shows as "2.5%"; any other value shows a rupee amount
                    // such as "₹40".
                    String charges = json.getString("charges");
                    ((OrdersDetailsActivity) (ProductRatingListener) this.data).setCharges(json.getString("is_flat_percent").equals(RequestCodes.FIRST.toString()) ? charges + "%" : "₹" + charges);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    /**
     * Starts the network call for this kind, passing this handler as the ResponseListener. Kind 1
     * uses the stored URL and params with TRUE as the last argument. The other kinds use a fixed
     * ApiUrls endpoint and an empty map, with params as that Boolean.
     */
    public final void requestData() {
        switch (this.kind) {
            case 1:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, (String) this.data, (HashMap) this.params, this, Boolean.TRUE).send();
                return;
            case 2:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap(), this, (Boolean) this.params).send();
                return;
            case 3:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.PROFILE_DETAILS, new HashMap(), this, (Boolean) this.params).send();
                return;
            default:
                new ApiRequestTask((Context) this.context, (Activity) this.activity, ApiUrls.ORDER_CHARGES, new HashMap(), this, (Boolean) this.params).send();
        }
    }

    /**
     * Handles only request code 0, which the kind-1 chooser uses, with result -1
     * (Activity.RESULT_OK) or 11. A null intent is reported as "nothing", which holds no Status
     * pair and so never signals success.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && (-1 == resultCode || resultCode == 11)) {
            if (data != null) {
                String stringExtra = data.getStringExtra("response");
                ArrayList<String> list = new ArrayList<>();
                list.add(stringExtra);
                handlePaymentResult(list);
                return;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("nothing");
            handlePaymentResult(list);
        }
    }

    /**
     * Scans the first list entry as &-separated key=value pairs for a Status key, matched without
     * regard to case, and lowercases its value, so "txnId=9&Status=SUCCESS" gives "success". Only
     * success or submitted reaches handler.onPaymentResult; any other status, or none, produces no
     * callback.
     */
    public static void handlePaymentResult(ArrayList<String> list) {
        String result = list.get(0);
        if (result == null) {
            result = "discard";
        }
        String status = "";
        // When several Status pairs occur, the last one wins; a pair without "=" is passed over by
        // the length check.
        for (String pair : result.split("&")) {
            String[] parts = pair.split("=");
            if (parts.length >= 2 && parts[0].toLowerCase().equals("Status".toLowerCase())) {
                status = parts[1].toLowerCase();
            }
        }
        if (status.equals("success") || status.equals("submitted")) {
            handler.onPaymentResult(ResultCodes.PAYMENT_SUCCESS.toString());
        }
    }
}
