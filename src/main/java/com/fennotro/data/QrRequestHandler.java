/*
 * Sends one API request and turns its JSON reply into a callback, in one of two modes fixed by the
 * constructor. Mode 0 comes from the two StatusCallback constructors: it posts an encrypted amount
 * and type to the QR request endpoint and reports the qr_string. Mode 1 posts a caller-built map
 * to any url and reports payment-gateway flags to a FlagsListener. The fields payload and extra
 * are typed Object because their meaning changes with mode, and sendRequest and onResult both cast
 * them according to the same switch.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import app.listeners.FlagsListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class QrRequestHandler implements ResponseListener {

    public final Context context;
    public final Activity activity;
    /**
     * In mode 0 this holds the amount, not an address, and the request always goes to
     * ApiUrls.QR_REQUEST.
     */
    public final String url;
    public final Object payload;
    public final Boolean showDialog;
    /**
     * Holds the Boolean fund-request flag in mode 0 (false from the second constructor) and the
     * FlagsListener in mode 1.
     */
    public Object extra;
    public final String type;
    public final int mode;

    public QrRequestHandler(Context context, Activity activity, String url, StatusCallback payload, Boolean isDynamic, Boolean isFundRequest) {
        mode = 0;
        extra = false;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.payload = payload;
        this.showDialog = isDynamic;
        // This constructor always requests type "1".
        this.type = "1";
        this.extra = isFundRequest;
    }

    public QrRequestHandler (Context context, Activity activity, String url, String type, StatusCallback payload, Boolean isDynamic) {
        mode = 0;
        extra = false;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.payload = payload;
        this.showDialog = isDynamic;
        this.type = type;
    }

    public QrRequestHandler(Context context, Activity activity, String url, HashMap payload, FlagsListener extra, Boolean show_dialog, String type) {
        mode = 1;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.payload = payload;
        this.extra = extra;
        this.showDialog = show_dialog;
        this.type = type;
    }

    public void sendRequest() {
        switch (mode) {
            case 0:
                HashMap<String, String> params = new HashMap<>();
                params.put("amount", AppUtils.encrypt(url));
                params.put("type", AppUtils.encrypt(type));

                // Only a fund request adds fund_request_type, set to the encrypted value "2".
                if ((Boolean) extra)
                    params.put("fund_request_type", AppUtils.encrypt("2"));

                new ApiRequestTask(context, activity, ApiUrls.QR_REQUEST, params, this, showDialog).send();
                break;
            default:
                new ApiRequestTask(context, activity, url, (HashMap) payload, this, showDialog).send();
                break;
        }
    }

    @Override
    public void onResult(String qr_code, boolean isSuccessful) {
        switch (mode) {
            case 0:
                if (!isSuccessful) {
                    try {
                        JSONObject jsonObject = new JSONObject(qr_code);
                        // Status "1" passes qr_string with true, and any other status passes ""
                        // with false. Malformed JSON or a missing key also passes "" with false.
                        if (jsonObject.getString("status").equals("1")) {
                            // The value is discarded, but a missing message key still throws and
                            // lands in the catch.
                            jsonObject.getString("message");
                            String qrString = jsonObject.getString("qr_string");

                            ((StatusCallback) payload).onStatus(qrString, true);

                        } else {
                            ((StatusCallback)payload).onStatus("", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((StatusCallback) payload).onStatus("", false);
                    }

                }
                break;
            default:
                if (!isSuccessful) {
                    try {
                        JSONObject jsonObject = new JSONObject(qr_code);

                        // The four pgw_ keys are required. If any is absent, the JSONException is
                        // only printed and the listener is never called.
                        Boolean netBanking = jsonObject.getString("pgw_netbanking").equals("1");
                        Boolean creditCard = jsonObject.getString("pgw_card").equals("1");
                        Boolean upi = jsonObject.getString("pgw_upi").equals("1");
                        Boolean wallet = jsonObject.getString("pgw_wallet").equals("1");
                        Boolean qr_code_dynamic = false;
                        // pgw_credit_card is optional and defaults to false when the key is
                        // absent.
                        if(jsonObject.has("pgw_credit_card")) {
                            qr_code_dynamic = jsonObject.getString("pgw_credit_card").equals("1");
                        }

                        ((FlagsListener)extra).onFlags(netBanking, creditCard, upi, wallet, type, qr_code_dynamic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
