/*
 * Sends one of three server requests and decodes the reply, with kind fixing which: 5 fetches a
 * customer care number, 6 a balance, any other value a sales summary. sendRequest builds the POST
 * data and an ApiRequestTask with this object as its listener. The reply comes back through
 * onResult, which parses the JSON and hands formatted strings to the callback stored in values.
 * When parsing fails the stack trace is printed and the callback is not called.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.NineFieldCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultListener2;
import com.fennotro.data.ValueCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestHandler implements ResponseListener {
    // Selects which role this instance plays; the meaning of the other fields depends on it.
    public final int kind;
    /**
     * Holds the constructor's context; despite the field names, the Activity goes into listener,
     * the callback into values and the extra argument into filters.
     */
    public final Object parent;
    public final Object values;
    /**
     * Holds the operator id String for kind 5, and for every other kind the Boolean passed as the
     * task's last argument.
     */
    public final Object filters;
    public final Object listener;


    @Override
    public final void onResult(String result, boolean error) {
        switch (this.kind) {
            case 5:
                if (!error) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A reply without customer_care still reaches the callback, with an empty
                        // string.
                        String number = object.has("customer_care") ? object.getString("customer_care") : "";
                        ((ResultListener2) this.values).onResult(number);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            case 6:
                // Unlike the other kinds, this one parses the reply even when error is true.
                try {
                    JSONObject object = new JSONObject(result);
                    String bln = object.getString("balance");
                    BigDecimal amount = null;
                    try {
                        amount = new BigDecimal(bln);
                    } catch (Exception ex) {
                        // A balance that is not a number is shown as zero rather than dropping the
                        // reply.
                        amount = BigDecimal.ZERO;
                    }
                    amount = amount.setScale(2, RoundingMode.HALF_UP);
                    // Example: "12.345" becomes 12.35 and then "12.35", "7" becomes "7.00", and
                    // "abc" becomes "0.00"; toPlainString keeps exponent notation out of the text.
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
                        // Every object and field below is required; a missing one throws and is
                        // caught at the end, so the callback gets nothing.
                        JSONObject chCMonth = object.getJSONObject("current_month_recharge");
                        String monthCAmount = chCMonth.getString("amount");
                        // Counts are passed on as the raw strings from the reply, without parsing.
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
                        // commission sits at the top level of the reply, not inside a period
                        // object.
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
                        // All five amounts get two decimals with half-up rounding, e.g. "99.999"
                        // becomes "100.00". They go to onSubmit as commission first, then amount
                        // and count for today, yesterday, the current month and the last month.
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

    public final void sendRequest() {
        switch (this.kind) {
            case 5:
                HashMap<String, String> customerCarePostData = new HashMap<>();
                // The operator id is encrypted with AppUtils.encrypt before sending, and this
                // request always passes false as the last task argument.
                customerCarePostData.put("operator_id", AppUtils.encrypt((String) this.filters));
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.CUSTOMER_CARE_URL, customerCarePostData, this, false).send();
                break;
            case 6:
                // The balance and sales summary requests send an empty POST map; filters supplies
                // the last task argument.
                HashMap<String, String> balancePostData = new HashMap<>();
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.BALANCE_URL, balancePostData, this, (Boolean) this.filters).send();
                break;
            default:
                HashMap<String, String> getPostData = new HashMap<>();
                new ApiRequestTask((Context)this.parent, (Activity)this.listener, ApiUrls.SALES_SUMMARY_URL, getPostData, this, (Boolean) this.filters).send();
                break;

        }
    }

    public RequestHandler(Context context, Activity activity, Object callback, Object extra, int kind) {
        this.kind = kind;
        this.parent = context;
        this.listener = activity;
        this.values = callback;
        this.filters = extra;
    }
}
