package app.core2;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.bumptech.glide.load.engine.q_2;
import com.google.android.gms.internal.firebase_auth_api.a2_2;
import com.google.android.gms.internal.firebase_auth_api.a4_2;
import com.google.android.gms.internal.firebase_auth_api.b4_2;
import com.google.android.gms.internal.firebase_auth_api.j1_2;
import com.google.android.gms.internal.firebase_auth_api.n7_2;
import com.google.android.gms.internal.firebase_auth_api.x3_2;
import com.google.android.gms.internal.firebase_auth_api.x4_2;
import com.google.android.gms.internal.firebase_auth_api.y8_2;
import com.google.android.gms.internal.firebase_auth_api.z1_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.h_2;
import com.google.android.gms.internal.measurement.p_2;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.NineFieldCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultListener2;
import com.fennotro.data.ValueCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class plays several unrelated roles chosen by kind. The four Object fields are cast
 * differently in each role, so an instance must only be used through the methods that match the
 * kind its constructor set.
 */
public final class RequestHandler implements j1_2, ResponseListener {
    // Selects which role this instance plays; the meaning of the other fields depends on it.
    public final int kind;
    public final Object parent;
    public final Object values;
    public final Object filters;
    public final Object listener;


    public RequestHandler() {
        this.kind = 0;
        this.parent = new p.b_2<>();
        this.values = new SparseArray<>();
        this.filters = new p.e<>();
        this.listener = new p.b_2<>();
    }

    /**
     * Kind 5 handles the customer care reply, kind 6 the balance reply, and every other kind the
     * sales summary reply. Parse failures are printed and the callback is not called.
     */
    @Override
    public final void onResult(String result, boolean error) {
        switch (this.kind) {
            case 5:
                // A result flagged as an error is dropped here. Kind 6 does not check the flag; a
                // non-JSON error body there just fails to parse.
                if (!error) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A missing "customer_care" key still calls the listener, with an empty
                        // string.
                        String number = object.has("customer_care") ? object.getString("customer_care") : "";
                        ((ResultListener2) this.values).onResult(number);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            case 6:
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "balance" key throws JSONException. It is caught below, so no
                    // value is delivered.
                    String bln = object.getString("balance");
                    BigDecimal amount = null;
                    try {
                        amount = new BigDecimal(bln);
                    } catch (Exception ex) {
                        amount = BigDecimal.ZERO;
                    }
                    // Rounds half up to two places, e.g. "12.345" becomes "12.35" and "7" becomes
                    // "7.00"; toPlainString keeps plain digits.
                    amount = amount.setScale(2, RoundingMode.HALF_UP);
                    bln = amount.toPlainString();
                    ((ValueCallback)this.values).onValue(bln);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
        break;
            default:
                if (!error) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Every block and key must be present; any missing one aborts the whole
                        // summary with no callback. Counts are passed on as raw strings, and only
                        // amounts fall back to zero.
                        JSONObject chCMonth = object.getJSONObject("current_month_recharge");
                        String monthCAmount = chCMonth.getString("amount");
                        String monthCCount = chCMonth.getString("r_count");
                        BigDecimal chMaCMonth = null;
                        try {
                            chMaCMonth = new BigDecimal(monthCAmount);
                        } catch (Exception ex) {
                            chMaCMonth = BigDecimal.ZERO;
                        }
                        JSONObject chTDay = object.getJSONObject("todays_recharge");
                        String dayAmount = chTDay.getString("amount");
                        String dayCount = chTDay.getString("r_count");
                        BigDecimal chMaTDay = null;
                        try {
                            chMaTDay = new BigDecimal(dayAmount);
                        } catch (Exception ex) {
                            chMaTDay = BigDecimal.ZERO;
                        }
                        JSONObject chYDay = object.getJSONObject("yesterdays_recharge");
                        String yDayAmount = chYDay.getString("amount");
                        String yDayCount = chYDay.getString("r_count");
                        BigDecimal chMaYDay = null;
                        try {
                            chMaYDay = new BigDecimal(yDayAmount);
                        } catch (Exception ex) {
                            chMaYDay = BigDecimal.ZERO;
                        }
                        String commAmount = object.getString("commission");
                        BigDecimal chCAmount = null;
                        try {
                            chCAmount = new BigDecimal(commAmount);
                        } catch (Exception ex) {
                            chCAmount = BigDecimal.ZERO;
                        }
                        JSONObject chLMonth = object.getJSONObject("last_month_recharge");
                        String monthLAmount = chLMonth.getString("amount");
                        String monthLCount = chLMonth.getString("r_count");
                        BigDecimal chMaLMonth = null;
                        try {
                            chMaLMonth = new BigDecimal(monthLAmount);
                        } catch (Exception ex) {
                            chMaLMonth = BigDecimal.ZERO;
                        }
                        // Argument order matters: commission, then today, yesterday, current month
                        // and last month, each amount followed by its count.
                        chCAmount = chCAmount.setScale(2, RoundingMode.HALF_UP);
                        chMaTDay = chMaTDay.setScale(2, RoundingMode.HALF_UP);
                        chMaYDay = chMaYDay.setScale(2, RoundingMode.HALF_UP);
                        chMaCMonth = chMaCMonth.setScale(2, RoundingMode.HALF_UP);
                        chMaLMonth = chMaLMonth.setScale(2, RoundingMode.HALF_UP);
                        ((NineFieldCallback)this.values).onSubmit(chCAmount.toPlainString(),
                                chMaTDay.toPlainString(), dayCount,
                                chMaYDay.toPlainString(), yDayCount,
                                chMaCMonth.toPlainString(), monthCCount,
                                chMaLMonth.toPlainString(), monthLCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;

        }
    }

    /**
     * Passes this as the result callback, so onResult later runs the branch for the same kind.
     */
    public final void sendRequest() {
        switch (this.kind) {
            case 5:
                HashMap<String, String> customerCarePostData = new HashMap<>();
                // For kind 5 the extra value must be the operator id String. The other kinds cast
                // it to Boolean.
                customerCarePostData.put("operator_id", AppUtils.encrypt((String) this.filters));
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.CUSTOMER_CARE_URL, customerCarePostData, this, false).send();
                break;
            case 6:
                HashMap<String, String> balancePostData = new HashMap<>();
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.BALANCE_URL, balancePostData, this, (Boolean) this.filters).send();
                break;
            default:
                HashMap<String, String> getPostData = new HashMap<>();
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.SALES_SUMMARY_URL, getPostData, this, (Boolean) this.filters).send();
                break;

        }
    }

    /**
     * The callback type must match the kind: ResultListener2 for 5, ValueCallback for 6,
     * NineFieldCallback otherwise.
     */
    public RequestHandler(Context context, Activity activity, Object callback, Object extra, int kind) {
        this.kind = kind;
        this.parent = context;
        this.listener = activity;
        this.values = callback;
        this.filters = extra;
    }

    public RequestHandler(n7_2 source, FlexibleCallback valueFunction, a4_2 parameters, b4_2 output) {
        this.kind = 2;
        this.parent = source;
        this.values = valueFunction;
        this.filters = parameters;
        this.listener = output;
    }

    public RequestHandler(ECPublicKey recipientPublicKey, byte[] outputPrefix, String hkdfHmacAlgo, x3_2 primitive) throws GeneralSecurityException {
        this.kind = 3;
        // Runs before any field is assigned, so if it throws, no instance is created.
        y8_2.c(recipientPublicKey.getW(), recipientPublicKey.getParams().getCurve());
        this.parent = new ClientAdapter(recipientPublicKey);
        this.values = outputPrefix;
        this.listener = hkdfHmacAlgo;
        this.filters = primitive;
    }

    /**
     * Kind 1: parent holds the map read by getListForKey.
     */
    public RequestHandler(ConcurrentMap primitives, z1_2 wrapper, x4_2 monitoringClient, Class classObject) {
        this.kind = 1;
        this.parent = primitives;
        this.listener = wrapper;
        this.values = classObject;
        this.filters = monitoringClient;
    }

    /**
     * Kind 4 scope: values holds local bindings, filters holds names that cannot be changed, and
     * parent is the enclosing scope (null at the top).
     */
    public RequestHandler(RequestHandler parent, q_2 evaluator) {
        this.kind = 4;
        this.values = new HashMap<>();
        this.filters = new HashMap<>();
        this.parent = parent;
        this.listener = evaluator;
    }

    /**
     * The child shares this scope's evaluator and sees this scope's names through getValue.
     */
    public final RequestHandler createChild() {
        return new RequestHandler(this, (q_2)this.listener);
    }

    public final p_2 evaluate(p_2 node) {
        return ((q_2)this.listener).a(this, node);
    }

    /**
     * An absent key yields an empty immutable list, never null.
     */
    public final List getListForKey(byte[] primaryPrefix) {
        List out;
        out = (List)((ConcurrentMap)this.parent).get(new a2_2(primaryPrefix));
        List empty = Collections.emptyList();
        return (List)(out != null ? out : empty);
    }

    /**
     * Runs entries in iterator order and stops at the first h_2 result. An empty block returns
     * p_2.h.
     */
    public final p_2 evaluateBlock(f_2 block) {
        p_2 value = p_2.h;
        Iterator iterator = block.v();

        while(iterator.hasNext()) {
            int entry = (Integer)iterator.next();
            value = ((q_2)this.listener).a(this, block.r(entry));
            if (value instanceof h_2) {
                return value;
            }
        }

        return value;
    }

    /**
     * The nearest scope wins. If no scope up to the top defines the name, this throws
     * IllegalArgumentException.
     */
    public final p_2 getValue(String name) {
        if (((Map)this.values).containsKey(name)) {
            return (p_2)((Map)this.values).get(name);
        } else {
            RequestHandler parent = (RequestHandler)this.parent;
            if (parent == null) {
                throw new IllegalArgumentException(String.format("%s is not defined", name));
            } else {
                return parent.getValue(name);
            }
        }
    }

    /**
     * Always writes this scope, shadowing any parent binding. Passing null removes the local
     * binding, which exposes the parent's again.
     */
    public final void defineLocal(String name, p_2 value) {
        // Names held in the constants map cannot be redefined.
        if (((Map)this.filters).containsKey(name)) {
            return;
        }
        Map map = (Map)this.values;
        if (value == null) {
            map.remove(name);
            return;
        }
        map.put(name, value);
    }

    public final void assign(String name, p_2 value) {
        if (!((Map)this.values).containsKey(name)) {
            RequestHandler parent = (RequestHandler)this.parent;
            // A local binding is checked first, so it shadows the parent. If no scope defines the
            // name, it is created here.
            if(parent != null && parent.isDefined(name)) {
                parent.assign(name, value);
                return;
            }
        }

        if (((Map)this.filters).containsKey(name)) {
            return;
        }
        Map map = (Map)this.values;
        if (value == null) {
            map.remove(name);
            return;
        }
        map.put(name, value);
    }

    /**
     * Only value maps are searched; a name held only in a constants map reports false.
     */
    public final boolean isDefined(String name) {
        if (((Map)this.values).containsKey(name)) {
            return true;
        } else {
            RequestHandler parent = (RequestHandler)this.parent;
            if(parent != null) {
                return parent.isDefined(name);
            } else {
                return false;
            }
        }
    }
}
