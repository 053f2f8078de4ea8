/*
 * Collects a UPI ID and an amount, sends a collect request, and on success hands off to
 * PaymentCountdown. When no fixed amount is supplied, onCreate starts a two-step limit lookup: the
 * fund-lock response sets minAmount and triggers the payment-mode request, whose answer can
 * overwrite minAmount and set maxAmount. Because all three server calls share one onResult,
 * requestMode is set just before each send and tells the handler which answer it is reading.
 * onPayAmountClick validates against the stored limits, and a text watcher keeps at most one
 * denomination tile highlighted to match the typed amount. A separate activity-result path parses
 * a key=value gateway reply and closes the screen on success.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPayRequest extends AppCompatActivity implements ResponseListener {

    public EditText amountInput, upiIdInput;
    public Button payButton;
    public TextView maxLimitText, minLimitText;
    public TextView rupee10000, rupee1000, rupee1500, rupee2000, rupee3000, rupee4000, rupee5000, rupee500;
    public TextView amount10000, amount1000, amount500, amount1500, amount2000, amount3000, amount4000, amount5000;
    public RoundRectView box10000, box1000, box1500, box2000, box3000, box4000, box5000, box500;
    public LinearLayout denominationLayout, minLimitLayout, maxLimitLayout;
    /**
     * Limits are kept as the server's strings. They stay empty until a response fills them;
     * validation then parses an empty string to 0, which means no minimum and a skipped maximum
     * check.
     */
    public String minAmount = "", maxAmount = "";

    /**
     * Holds the code of the request sent last; onResult matches it against the three constants
     * below to choose how to parse the reply.
     */
    public Integer requestMode = 0;
    public final Integer modeFundLimit = 7;
    public final Integer modeCollect = 1;

    public final Integer modePaymentModes = 2;

    /**
     * When true, submission adds an encrypted fund_request_type of "2" to the request.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        minLimitText = findViewById(R.id.text1);
        denominationLayout=findViewById(R.id.denominationLayout);

        box500 = findViewById(R.id.view500);
        box1000 = findViewById(R.id.view1000);
        box1500 = findViewById(R.id.view1500);
        box2000 = findViewById(R.id.view2000);
        box3000 = findViewById(R.id.view3000);
        box4000 = findViewById(R.id.view4000);
        box5000 = findViewById(R.id.view5000);
        box10000 = findViewById(R.id.view10000);

        rupee500 = findViewById(R.id.tvRupee500);
        amount500 = findViewById(R.id.tvAmount500);
        rupee1000 = findViewById(R.id.tvRupee1000);
        amount1000 = findViewById(R.id.tvAmount1000);
        rupee1500 = findViewById(R.id.tvRupee1500);
        amount1500 = findViewById(R.id.tvAmount1500);
        rupee2000 = findViewById(R.id.tvRupee2000);
        amount2000 = findViewById(R.id.tvAmount2000);
        rupee3000 = findViewById(R.id.tvRupee3000);
        amount3000 = findViewById(R.id.tvAmount3000);
        rupee4000 = findViewById(R.id.tvRupee4000);
        amount4000 = findViewById(R.id.tvAmount4000);
        rupee5000 = findViewById(R.id.tvRupee5000);
        amount5000 = findViewById(R.id.tvAmount5000);
        rupee10000 = findViewById(R.id.tvRupee10000);
        amount10000 = findViewById(R.id.tvAmount10000);

        upiIdInput = findViewById(R.id.txtUPIID);
        maxLimitText = findViewById(com.github.appintro.R.id.text2);

        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        minLimitLayout = findViewById(R.id.minLimitLayout);

        // Both rows start hidden; maxLimitText still gets its text in onResult while its row stays
        // hidden.
        denominationLayout.setVisibility(View.GONE);
        maxLimitLayout.setVisibility(View.GONE);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Empty or non-numeric text counts as 0, which matches no tile and falls through
                // to clearing every highlight.
                Double amount;
                try{
                    amount=Double.parseDouble(FormFields.trimmedText(amountInput));
                }catch (Exception e){
                    amount=0.0;
                }

                // Matching is by exact numeric value, so "500" and "500.0" both highlight the 500
                // tile, while "499.99" or "750" resets all eight.
                if((amount.compareTo(500.00)==0)){
                    selectDenomination500();
                }else if((amount.compareTo(1000.00)==0)){
                    selectDenomination1000();
                }else if((amount.compareTo(1500.00)==0)){
                    selectDenomination1500();
                }else if((amount.compareTo(2000.00)==0)){
                    selectDenomination2000();
                } else if((amount.compareTo(3000.00)==0)){
                    selectDenomination3000();
                }else if((amount.compareTo(4000.00)==0)){
                    selectDenomination4000();
                }else if((amount.compareTo(5000.00)==0)){
                    selectDenomination5000();
                }else if((amount.compareTo(10000.00)==0)){
                    selectDenomination10000();
                }else{
                    resetBox(box500, amount500, rupee500);
                    resetBox(box1000, amount1000, rupee1000);
                    resetBox(box1500, amount1500, rupee1500);
                    resetBox(box2000, amount2000, rupee2000);
                    resetBox(box3000, amount3000, rupee3000);
                    resetBox(box4000, amount4000, rupee4000);
                    resetBox(box5000, amount5000, rupee5000);
                    resetBox(box10000, amount10000, rupee10000);
                }

            }
        });

        ViewUtils.styleButton(payButton);

        Intent intent = getIntent();

        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
        // With a caller-supplied amount the field is locked, the minimum row hidden and no limits
        // fetched, so validation only requires a UPI ID and an amount above 0. setText also fires
        // the watcher, so a matching tile lights up.
        if (intent.hasExtra("Amount")) {
            String amount = intent.getStringExtra("Amount");
            amountInput.setText(amount);
            minLimitLayout.setVisibility(View.GONE);
            amountInput.setEnabled(false);
        } else {
            // Starts the limit lookup; the answer arrives in onResult's fund-limit branch, which
            // then sends the second request.
            requestMode = modeFundLimit;
            HashMap<String, String> map = new HashMap<>();
            new ApiRequestTask(CollectPayRequest.this, this, ApiUrls.GET_FUND_LOCK_LIMITS, map, CollectPayRequest.this, true).send();
        }
    }

    /**
     * Checks run in a fixed order: UPI ID, then a positive amount, then the minimum, then the
     * maximum when one is known. Only the first failure gets an error and focus.
     */
    public void onPayAmountClick(View view) {
        Boolean flag = false;
        Double amount, minAmt, maxAmt;

        try{
            amount=Double.parseDouble(FormFields.trimmedText(amountInput));
        }catch (Exception e){
            amount=0.0;
        }

        // An unfilled or unparsable limit becomes 0; for example minAmount "100" with an amount of
        // 50 fails with inst_1, while minAmount "" lets any positive amount through.
        try{
            minAmt=Double.parseDouble(minAmount);
        }catch (Exception e){
            minAmt=0.0;
        }

        // A maximum of 0 switches the upper check off, because that check first requires maxAmt
        // above 0.
        try{
            maxAmt=Double.parseDouble(maxAmount);
        }catch (Exception e){
            maxAmt=0.0;
        }

        if (FormFields.trimmedTextEquals(upiIdInput, "")) {
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
            // flag is reset in every failing branch, so only the final else allows a request.
            flag = false;
        } else if (amount.compareTo(0.0)<=0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            flag = false;
        }
        else if(amount.compareTo(minAmt)<0){
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
            flag = false;
        }
        else if(maxAmt.compareTo(0.0)>0 && amount.compareTo(maxAmt)>0){
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
            flag = false;
        }
        else {
            flag = true;
        }

        if (flag) {
            // Set before sending so the reply is read by the collect branch of onResult.
            requestMode = modeCollect;
            HashMap<String, String> map = new HashMap<>();
            // The UPI ID and amount go into the map encrypted under the keys "upi" and "amount".
            FormFields.putEncryptedText(upiIdInput, map, "upi");
            FormFields.putEncryptedText(amountInput, map, "amount");
            if (isDmt)
                map.put("fund_request_type", AppUtils.encrypt("2"));
            new ApiRequestTask(CollectPayRequest.this, this, ApiUrls.SUBMIT_COLLECT_REQUEST, map, CollectPayRequest.this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // Only a false flag is handled; a true flag leaves the screen unchanged whatever the mode.
        if (!flag) {
            if (requestMode.compareTo(modeFundLimit) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    BigDecimal fund_request_lock;
                    try{
                        // A missing or non-numeric lock value falls back to zero, giving a minimum
                        // of "0".
                        fund_request_lock =new BigDecimal(object.getString("fund_request_lock"));
                    }catch (Exception e){
                        fund_request_lock = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros turns 100.00 into 1E+2 and toPlainString turns that back
                    // into "100". If the reply is not JSON the outer catch only logs, minAmount
                    // keeps its earlier value, and the chain still goes on.
                    minAmount = String.valueOf(fund_request_lock.stripTrailingZeros().toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
                // The second step asks for payment-mode limits for the current user's type; its
                // reply may overwrite the minimum just set.
                requestMode = modePaymentModes;
                HashMap<String, String> map = new HashMap<>();
                map.put("customer_type", AppUtils.encrypt(AppUtils.currentUser.getType()));
                new ApiRequestTask(CollectPayRequest.this, this, ApiUrls.PAYMENT_MODE_LIMITS, map, CollectPayRequest.this, true).send();
            } else if (requestMode.compareTo(modeCollect) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status "1" the app and img values are passed on with the trimmed amount
                    // and UPI ID and this screen closes; any other status shows a toast. A missing
                    // key throws JSONException, which is only logged, so the user sees nothing.
                    if (object.getString("status").equals("1")) {
                        JSONObject jsonObjectApp = object.getJSONObject("app");

                        String app = jsonObjectApp.getString("app");
                        String img = jsonObjectApp.getString("img");
                        Intent intent = new Intent(CollectPayRequest.this, PaymentCountdown.class);
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("UPIID", upiIdInput.getText().toString().trim());
                        intent.putExtra("app", app);
                        intent.putExtra("img", img);

                        startActivity(intent);
                        finish();
                    } else {
                        AppUtils.showToast(CollectPayRequest.this, getResources().getString(R.string.failed_to_send_collect_pay_request));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (requestMode.compareTo(modePaymentModes) == 0) {
                try {
                    JSONArray array = new JSONArray(result);

                    // Takes the first entry whose payment_mode is "5" and stops. If no entry
                    // matches, minAmount keeps the fund-lock value and maxAmount stays empty,
                    // which disables the upper check.
                    for (int i = 0; i<array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String payment_mode = object.getString("payment_mode");
                        String min_amt = object.getString("min_amount");
                        String max_amt = object.getString("max_amount");

                        if (payment_mode.equals(String.valueOf(5))) {
                            minAmount = min_amt;
                            maxAmount = max_amt;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both texts are refreshed even when parsing failed, showing whatever the fields
                // hold at that moment.
                minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
                maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    /**
     * Copies the tile's own label into the amount field. setText fires the watcher, which already
     * highlights the tile when the label parses to its value; the direct call then sets the same
     * state again.
     */
    public void on10000Click(View v){
        amountInput.setText(amount10000.getText().toString().trim());
        selectDenomination10000();
    }
    public void on1000Click(View v){
        amountInput.setText(amount1000.getText().toString().trim());
        selectDenomination1000();
    }
    public void on1500Click(View v){
        amountInput.setText(amount1500.getText().toString().trim());
        selectDenomination1500();
    }

    public void on2000Click(View v){
        amountInput.setText(amount2000.getText().toString().trim());
        selectDenomination2000();
    }
    public void on3000Click(View v){
        amountInput.setText(amount3000.getText().toString().trim());
        selectDenomination3000();
    }
    public void on4000Click(View v){
        amountInput.setText(amount4000.getText().toString().trim());
        selectDenomination4000();
    }
    public void on5000Click(View v){
        amountInput.setText(amount5000.getText().toString().trim());
        selectDenomination5000();
    }
    public void on500Click(View v){
        amountInput.setText(amount500.getText().toString().trim());
        selectDenomination500();
    }

    /**
     * Each select method resets the other seven tiles and highlights one, so at most one tile is
     * highlighted at a time.
     */
    public final void selectDenomination10000() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        highlightBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination1000() {
        resetBox(box500, amount500, rupee500);
        highlightBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination1500() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        highlightBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination2000() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        highlightBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination3000() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        highlightBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination4000() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        highlightBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination500() {
        highlightBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        resetBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    public final void selectDenomination5000() {
        resetBox(box500, amount500, rupee500);
        resetBox(box1000, amount1000, rupee1000);
        resetBox(box1500, amount1500, rupee1500);
        resetBox(box2000, amount2000, rupee2000);
        resetBox(box3000, amount3000, rupee3000);
        resetBox(box4000, amount4000, rupee4000);
        highlightBox(box5000, amount5000, rupee5000);
        resetBox(box10000, amount10000, rupee10000);
    }

    /**
     * A highlighted tile gets color_2 on its border and on both its texts; resetBox returns all
     * three to black.
     */
    public final void highlightBox(RoundRectView box, TextView amount, TextView rupee) {
        box.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void resetBox(RoundRectView box, TextView amount, TextView rupee) {
        box.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK or result code 11 is handled. Missing data is
        // replaced by "nothing", which holds no Status pair and so leaves the screen open.
        if (requestCode == 0) {
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    parseGatewayStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    parseGatewayStatus(dataList);
                }
            }
        }
    }

    /**
     * Reads a reply of the form key=value&key=value. Keys are matched without regard to case and a
     * later Status overrides an earlier one; for example "txnId=7&Status=SUCCESS" yields "success"
     * and closes the screen.
     */
    public final void parseGatewayStatus(ArrayList<String> dataList) {
        String payment_status = "";
        String response = dataList.get(0);
        String defaultResponse = "discard";
        if (response == null) {
            // A null reply becomes "discard", which contains no '=' and therefore leaves
            // payment_status empty.
            response = defaultResponse;
        }

        String[] categories = response.split("&");
        for (int i = 0; i < categories.length; i++) {
            String[] data = categories[i].split("=");
            // data[0] is the name of the item or category e.g. Status
            if (data.length >= 2) {
                if (data[0].toLowerCase().equals(("Status").toLowerCase())) {
                    payment_status = data[1].toLowerCase();
                }
            }

        }
        // Any other status, including an empty one, leaves the screen open and shows no message.
        if (payment_status.equals("success") || payment_status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
