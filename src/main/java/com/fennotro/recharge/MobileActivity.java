/*
 * Runs the mobile recharge form for a prepaid or postpaid service chosen by the "ServiceType"
 * extra: the user enters a number, operator, circle and amount, then fetches plans, a bill or
 * cashback, or proceeds to a confirmation screen. Requests made through ApiRequestTask pass the
 * activity as listener, and onResult picks its parsing branch from requestState, which each sender
 * sets just before sending. Start-up chains requests: the operator list reply sends a circle list
 * request, and onCircles stores the circles and calls prefillFromIntent. Picker, plan, contact,
 * voice and confirmation screens come back through onActivityResult, matched by request code.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.CircleListRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.listeners.SettingsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.paymentmenu.DialogDismissButtonListener;
import app.paymentmenu.DialogDismissOnClickListener;
import app.paymentmenu.MobileAddMoneyClickListener;
import app.paymentmenu.MobileAddMoneyIciciClickListener;
import app.paymentmenu.MobileCollectPayClickListener;
import app.paymentmenu.MobileFinishClickListener;
import app.paymentmenu.MobileFundRequestClickListener;
import app.paymentmenu.MobileHistoryListener;
import app.paymentmenu.MobilePaytmClickListener;
import app.paymentmenu.MobileSelectUpiClickListener;

import app.core.RequestHandler;

import tasks.OperatorListTask;

/**
 * Implements several listener interfaces so the activity itself can be handed to each request as
 * its callback; onResult, onList, onCircles, onValue and onSettings are where replies come back
 * into the form.
 */
public class MobileActivity extends AppCompatActivity implements CircleListener, ResponseListener, ListResultListener, ValueCallback, SettingsListener {

    /**
     * Set from the "ServiceType" extra in onCreate. Most checks compare it only with
     * "Prepaid-Mobile", so any other value takes the postpaid URL, service type id "2" and
     * postpaidOperators. onCreate dereferences it when choosing the operator URL, so the extra
     * must be present.
     */
    public String serviceType;
    public EditText operatorField, amountField, mobileNumberField, circleField;
    public ImageButton contactButton;
    /**
     * operatorIdView and circleIdView hold the selected IDs as text. Validation treats "" and "0"
     * as nothing selected, and the lookup failure paths in onResult write "0" to clear a
     * selection. planView shows the description of the plan whose amount matches the amount field.
     */
    public TextView planView, operatorIdView, circleIdView;
    public AppCompatButton plansButton, cashbackButton, viewPlanButton;
    public Button proceedButton, viewPostpaidBillButton;

    /**
     * recentRechargeLayout is rebuilt by onList; circleLayout is shown or hidden by the
     * STATE_SEVEN reply.
     */
    public LinearLayout recentRechargeLayout, circleLayout;
    /**
     * Assigned in onResume, not onCreate, so it is null until the first resume.
     */
    public TextView walletBalanceView;

    /**
     * Only the list that matches serviceType is filled, by the STATE_THREE branch of onResult.
     * Each entry starts with no bitmap; OperatorImageLoader later swaps in a copy holding the
     * downloaded icon, and the confirmation paths read the icon from here by operator ID.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Amount/description pairs from the prepaid plan reply (STATE_TWO). The amount watcher
     * searches it by exact string, so it is emptied whenever operator, circle or number changes;
     * otherwise a plan from an old selection could be shown for a new one.
     */
    public ArrayList<ListDataItem> rechargeItems = new ArrayList<>();
    /**
     * Plan categories built by the STATE_FIVE and STATE_SIX branches and passed whole to
     * MobilePlansActivity.
     */
    public ArrayList<MobilePlan> plans = new ArrayList<>();

    // tells onResult which request the incoming response belongs to
    public Integer requestState = 0;
    /**
     * Each value picks one branch of onResult: ONE number-to-operator lookup, TWO prepaid plan
     * list, THREE operator list, FOUR cashback, FIVE categorised plans, SIX plans by operator and
     * circle, SEVEN circle and operator-check settings, EIGHT bill fetch, NINE payment options.
     * These are boxed Integers, so the branches compare them with compareTo, which checks value
     * rather than identity.
     */
    public final Integer STATE_ONE = 1, STATE_TWO = 2, STATE_THREE = 3, STATE_FOUR = 4, STATE_FIVE = 5, STATE_SIX = 6, STATE_SEVEN = 7, STATE_EIGHT = 8, STATE_NINE = 9;

    /**
     * Both start true and are replaced by the STATE_SEVEN reply. circleShow decides whether the
     * circle row is shown and whether validateRecharge demands a circle. operatorCheck decides
     * whether prefillFromIntent attaches the automatic operator lookup to the number field.
     */
    public Boolean circleShow = true, operatorCheck = true;

    /**
     * Called from the operator, circle and number watchers with this activity. Swaps in new empty
     * lists and blanks the plan text, so plans fetched for an earlier number, operator or circle
     * can no longer match the amount field.
     */
    public static void clearPlanSelection(MobileActivity activity) {
        activity.planView.setText("");
        activity.rechargeItems = new ArrayList<>();
        activity.plans = new ArrayList<>();
    }

    /**
     * Request code for the speech recogniser; onActivityResult checks for it to read the spoken
     * number.
     */
    public final int voiceRequestCode = 3012;

    /**
     * Binds the views, sets up the screen for the service type and wires the listeners. It then
     * starts two requests: the operator list through ApiRequestTask under STATE_THREE, and an
     * OperatorListTask carrying the encrypted service type.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        // Turns on the up arrow, which onSupportNavigateUp handles. getSupportActionBar is used
        // with no null check, so the activity theme must supply an action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        amountField = findViewById(R.id.txtAmount);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planView = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdView = findViewById(R.id.tvOperatorID);
        circleIdView = findViewById(R.id.tvCircleID);
        circleField = findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        viewPostpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        Intent intent = getIntent();
        // Prepaid keeps the plan controls and hides the bill button. Postpaid hides planView,
        // plansButton and viewPlanButton and shows the bill button, whose handler is
        // onViewBillClick.
        if (intent.hasExtra("ServiceType")) {
            Bundle extra = intent.getExtras();
            serviceType = extra.getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planView.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
            }
        }

        // The contact picker needs READ_CONTACTS. Both branches of the rationale check send the
        // same request under code 6571, and onRequestPermissionsResult opens the picker once it is
        // granted. When the permission is already held, the picker opens at once.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (!MobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    } else {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    }
                } else {
                    openContactPicker();
                }
            }
        });

        // Fetches prepaid plans and does nothing for postpaid, where this button is hidden. Checks
        // run in order and only the first failure is reported: empty number, then a number that is
        // not exactly 10 characters or not valid, then no operator. requestState is set to TWO
        // just before sending so onResult parses the reply as a plan list.
        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    if (FormFields.trimmedTextEquals(mobileNumberField, "")) {
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberField.requestFocus();
                    } else if (FormFields.trimmedLength(mobileNumberField) != 10 || !FormFields.isValidMobile(mobileNumberField)) {
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        mobileNumberField.requestFocus();
                    } else if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                        AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        FormFields.putEncryptedText(mobileNumberField, params, "number");
                        params.put("operator", AppUtils.encrypt(operatorIdView.getText().toString()));
                        requestState = STATE_TWO;
                        new ApiRequestTask(MobileActivity.this, MobileActivity.this, ApiUrls.PREPAID_PLANS_URL, params, MobileActivity.this, true).send();
                    }
                }
            }
        });

        // Keeps planView in step with the typed amount for prepaid. The trimmed amount is compared
        // as a string with each item's amount and the first match wins. With items "199" and
        // "299", typing " 299" shows the second description, while "299.0" matches nothing and
        // leaves planView blank. With an empty list the loop never runs, and the blank set before
        // it stands.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    planView.setText("");
                    String rechargeAmount = FormFields.trimmedText(amountField);
                    for (int i = 0; i < rechargeItems.size(); i++) {
                        if (rechargeAmount.equals(rechargeItems.get(i).getRechargeAmount())) {
                            planView.setText(rechargeItems.get(i).getDescription());
                            break;
                        } else {
                            planView.setText("");
                        }
                    }
                }
            }
        });

        // Loads the operator list with no parameters; only the URL depends on serviceType.
        Boolean isProgress = true;
        HashMap<String, String> operatorParams = new HashMap<>();
        String apiUrl = ApiUrls.PREPAID_OPERATORS_URL;
        if (!serviceType.equals("Prepaid-Mobile")) {
            apiUrl = ApiUrls.POSTPAID_OPERATORS_URL;
        }
        // Set right before sending. Any request sent before this reply arrives changes
        // requestState, and with it the way the reply is parsed.
        requestState = STATE_THREE;
        new ApiRequestTask(this, this, apiUrl, operatorParams, this, isProgress).send();

        // Opens SelectOperator with the list for the current service type; the pick comes back
        // under code 9876. If the operator list reply has not arrived yet, the list passed is
        // still empty.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                if (serviceType.equals("Prepaid-Mobile")) {
                    intent.putExtra("OperatorList", prepaidOperators);
                } else if (serviceType.equals("Postpaid-Mobile")) {
                    intent.putExtra("OperatorList", postpaidOperators);
                }
                startActivityForResult(intent, 9876);
            }
        });

        // Opens SelectCircle with whatever circles onCircles has stored so far; the pick comes
        // back under code 1654.
        circleField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyRipple(proceedButton, contactButton, plansButton, operatorField, circleField, cashbackButton, viewPlanButton);

        // Service type is "1" for prepaid and "2" otherwise, encrypted like the other parameters.
        // The number lookup, cashback and confirmation paths use the same mapping.
        HashMap<String, String> circleParams = new HashMap<>();
        String service_type = String.valueOf(1);
        if (!serviceType.equals("Prepaid-Mobile")) {
            service_type = String.valueOf(2);
        }
        circleParams.put("service_type", AppUtils.encrypt(service_type));
        new OperatorListTask(this, this, this, circleParams, 1).execute();

        // Any change to the operator name, typed or set by onResult or onActivityResult, drops the
        // loaded plans through clearPlanSelection.
        operatorField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearPlanSelection(MobileActivity.this);
            }
        });

        // Same for the circle name: a new circle makes the old plans invalid.
        circleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearPlanSelection(MobileActivity.this);
            }
        });
    }

    /**
     * Called from onCircles, and from the STATE_SEVEN branch when circles are hidden. If all six
     * extras are present, the form is filled from them; setting operator and circle fires their
     * watchers, which clear plans, and the amount is set after that. Otherwise, for prepaid with
     * operatorCheck on, it attaches a watcher that finds operator and circle from the number.
     * Every call that reaches this branch adds a further watcher to the number field.
     */
    public final void prefillFromIntent() {
        Intent intent = getIntent();

        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileNumberField.setText(intent.getStringExtra("Number"));
            operatorField.setText(intent.getStringExtra("Operator"));
            circleIdView.setText(intent.getStringExtra("CircleID"));
            circleField.setText(intent.getStringExtra("Circle"));
            amountField.setText(intent.getStringExtra("Amount"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
        } else if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
            mobileNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text sends nothing and shows no error. A valid number sends the
                    // STATE_ONE lookup, whose reply fills operator, circle and their IDs; an
                    // invalid one sets the field error. clearPlanSelection runs in every case,
                    // because the old plans belonged to the previous number. Numbers set by the
                    // contact picker or voice input also pass through here.
                    String mobile = FormFields.trimmedText(mobileNumberField);
                    if (mobile.length() > 0) {
                        if (AppUtils.isValidMobile(mobile)) {
                            HashMap<String, String> params = new HashMap<>();
                            FormFields.putEncryptedText(mobileNumberField, params, "number");
                            String service_type = String.valueOf(1);
                            if (!serviceType.equals("Prepaid-Mobile")) {
                                service_type = String.valueOf(2);
                            }
                            params.put("service_type", AppUtils.encrypt(service_type));
                            requestState = STATE_ONE;
                            new ApiRequestTask(MobileActivity.this, MobileActivity.this, ApiUrls.FETCH_OPERATOR_URL, params, MobileActivity.this, true).send();
                        } else {
                            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberField.requestFocus();
                        }
                    }
                    clearPlanSelection(MobileActivity.this);
                }
            });
        }
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * Builds and shows the add-money options dialog from the flags passed in. upi, upiApps,
     * PGWstatus, icici and collectPay each show or hide their row. The bank row keeps the
     * visibility it has in the layout, and the VPA row is always hidden with an empty message.
     * Click listeners are attached after show(), and each one receives the dialog so it can
     * dismiss it.
     */
    @Override
    public final void onSettings(Boolean upi, Boolean upiApps, Boolean bank, Boolean icici, Boolean collectPay, Boolean vpa, String upi_msg, String upi_app_msg, String bank_msg, String icici_msg, Boolean PGWstatus, String pgw_msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView PGWLayout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = view.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = view.findViewById(R.id.vpa_layout);

        TextView upiMsg = view.findViewById(R.id.tvUPIMsg);
        TextView upiAppMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView PGWMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMsg = view.findViewById(R.id.tvICICIMsg);
        TextView vpaMsg = view.findViewById(R.id.tvVPAMsg);

        upiMsg.setText(upi_msg);
        upiAppMsg.setText(upi_app_msg);
        PGWMsg.setText(pgw_msg);
        iciciMsg.setText(icici_msg);
        vpaMsg.setText("");

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (PGWstatus) {
            PGWLayout.setVisibility(View.VISIBLE);
        } else {
            PGWLayout.setVisibility(View.GONE);
        }

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        vpaLayout.setVisibility(View.GONE);

        alertDialog.setView(view);

        AlertDialog dialog = alertDialog.create();

        // transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upiLayout.setOnClickListener(new MobileAddMoneyClickListener(this, dialog));
        bankLayout.setOnClickListener(new MobileFundRequestClickListener(this, dialog));
        upiAppsLayout.setOnClickListener(new MobileSelectUpiClickListener(this, dialog));
        PGWLayout.setOnClickListener(new MobilePaytmClickListener(this, dialog));
        iciciLayout.setOnClickListener(new MobileAddMoneyIciciClickListener(this, dialog));
        collectPayLayout.setOnClickListener(new MobileCollectPayClickListener(this, dialog));
        vpaLayout.setOnClickListener(new DialogDismissButtonListener(dialog));

        ViewUtils.applyRipple(upiLayout, bankLayout, upiAppsLayout, PGWLayout, iciciLayout, collectPayLayout);
    }

    /**
     * Checks the form in a fixed order and reports only the first failure. Problems with the
     * number or amount set a field error and move focus there; a missing operator or circle shows
     * a toast. A circle is required only while circleShow is true. Returns true, with no message,
     * when every check passes.
     */
    public final Boolean validateRecharge() {
        Boolean isValid = true;

        String mobile = FormFields.trimmedText(mobileNumberField);
        String amount = FormFields.trimmedText(amountField);
        Double rechargeAmount;
        // Text that does not parse as a double counts as 0.0. So "", "abc" and "-5" all fail with
        // the enter-amount error, while "0.5" passes.
        try {
            rechargeAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            rechargeAmount = 0.0;
        }

        View focusView;

        if (mobile.equals("")) {
            isValid = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumberField;
            focusView.requestFocus();
        } else if (mobile.length() != 10 || !AppUtils.isValidMobile(mobile)) {
            isValid = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumberField;
            focusView.requestFocus();
        } else if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (circleShow && (FormFields.trimmedTextEquals(circleIdView, "") || FormFields.trimmedTextEquals(circleIdView, "0"))) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_circle));
        } else if (rechargeAmount.compareTo(0.0) <= 0) {
            isValid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amountField;
            focusView.requestFocus();
        }

        return isValid;
    }

    /**
     * Prepaid only. Runs the same checks as the plans button and also requires a circle, even when
     * circleShow is false. Sends operator, circle and number to ApiUrls.POSTPAID_PLANS_URL under
     * STATE_SIX; onResult groups the reply by category and opens MobilePlansActivity.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (FormFields.trimmedTextEquals(mobileNumberField, "")) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberField.requestFocus();
            } else if (FormFields.trimmedLength(mobileNumberField) != 10 || !FormFields.isValidMobile(mobileNumberField)) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberField.requestFocus();
            } else if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
            } else if (FormFields.trimmedTextEquals(circleIdView, "") || FormFields.trimmedTextEquals(circleIdView, "0")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_circle));
            } else {
                HashMap<String, String> params = new HashMap<>();
                FormFields.putEncryptedText(operatorIdView, params, "operator");
                FormFields.putEncryptedText(circleIdView, params, "circle");
                FormFields.putEncryptedText(mobileNumberField, params, "number");
                requestState = STATE_SIX;
                new ApiRequestTask(this, this, ApiUrls.POSTPAID_PLANS_URL, params, this, true).send();
            }
        }
    }

    /**
     * Needs only an operator. Passes its trimmed ID to DTHPlanImage and expects no result back.
     */
    public void onPlanSheetClick(View view) {
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(this, DTHPlanImage.class);
            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Starts free-form speech recognition; the recognised text comes back under voiceRequestCode.
     * When no recogniser is installed, startActivityForResult throws, and the catch turns that
     * into a not-supported toast.
     */
    public void onVoiceInputClick(View v) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    /**
     * After full validation, asks the server for the cashback on this recharge under STATE_FOUR.
     * The amount is taken straight from the field text, while number and operator ID go through
     * putEncryptedText.
     */
    public void onCashbackClick(View view) {
        if (validateRecharge()) {
            String serviceTypeID = String.valueOf(1);
            if (!serviceType.equals("Prepaid-Mobile")) {
                serviceTypeID = String.valueOf(2);
            }
            requestState = STATE_FOUR;
            HashMap<String, String> params = new HashMap<>();
            params.put("service_type", AppUtils.encrypt(serviceTypeID));
            FormFields.putEncryptedText(mobileNumberField, params, "number");
            FormFields.putEncryptedText(operatorIdView, params, "operator_id");
            params.put("amount", AppUtils.encrypt(amountField.getText().toString()));
            new ApiRequestTask(this, this, ApiUrls.CASHBACK_URL, params, this, true).send();
        }
    }

    /**
     * Passes the validated form to MobileRechargeConfirm, whose reply onActivityResult decodes.
     * Besides the field texts it sends service type ID "1" for prepaid or "2" otherwise, and the
     * operator icon as bytes. The icon is found by ID in the list for the current service type,
     * and an entry holds a bitmap only after OperatorImageLoader has replaced it.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRecharge()) {
            Intent intent = new Intent(this, MobileRechargeConfirm.class);
            FormFields.putTrimmedExtra(mobileNumberField, intent, "MobileNumber");
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(circleField, intent, "Circle");
            intent.putExtra("Amount", amountField.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
            FormFields.putTrimmedExtra(circleIdView, intent, "CircleID");

            String serviceTypeID = String.valueOf(1);
            if (!serviceType.equals("Prepaid-Mobile")) {
                serviceTypeID = String.valueOf(2);
            }
            intent.putExtra("ServiceTypeID", serviceTypeID);

            ArrayList<Operator> operators = postpaidOperators;
            if (serviceType.equals("Prepaid-Mobile")) {
                operators = prepaidOperators;
            }
            Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
            byte[] operatorImageByes = AppUtils.bitmapToBytes(operatorImage);
            intent.putExtra("OperatorImage", operatorImageByes);
            FormFields.putTrimmedExtra(planView, intent, "Plan");

            // The request code is kept as the string "2001" and parsed. onActivityResult parses
            // the same literal, so the two must change together.
            String SUB_ACTIVITY = "2001";
            startActivityForResult(intent, Integer.parseInt(SUB_ACTIVITY));
        }
    }

    /**
     * Fetches the postpaid bill under STATE_EIGHT. It runs validateRecharge first, so the amount
     * field must also hold a value above zero before a bill can be fetched.
     */
    public void onViewBillClick(View view) {
        if (validateRecharge()) {
            HashMap<String, String> params = new HashMap<>();
            String api_url = ApiUrls.FETCH_BILL_URL;
            FormFields.putEncryptedText(mobileNumberField, params, "mobile_number");
            FormFields.putEncryptedText(operatorIdView, params, "operator_id");
            requestState = STATE_EIGHT;
            new ApiRequestTask(this, this, api_url, params, this, true).send();
        }
    }

    /**
     * Failed calls are ignored entirely. Otherwise the branch is picked by requestState as it is
     * when the reply arrives, not when the request was sent. That is why each sender sets it
     * immediately before sending, and why overlapping requests share it.
     */
    @Override
    public final void onResult(String result, boolean isFailure) {
        if (!isFailure) {
            // Number lookup. resultCode16 shows the record-not-found toast and "1" the
            // unable-to-fetch toast. Both, and a reply missing any of the four keys, reset the IDs
            // to "0", blank operator and circle, and drop the plans. Blanking the names also fires
            // their watchers. A complete reply fills both IDs and both names.
            if (requestState.compareTo(STATE_ONE) == 0) {
                if (result.equals(ResultCodes.resultCode16.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));
                    mobileNumberField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    rechargeItems = new ArrayList<>();
                    plans = new ArrayList<>();
                } else if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_operator));
                    mobileNumberField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    rechargeItems = new ArrayList<>();
                    plans = new ArrayList<>();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String operator_id = object.getString("operator_id");
                        String operator_name = object.getString("operator_name");
                        String circle_id = object.getString("circle_id");
                        String circle_name = object.getString("circle_name");
                        operatorIdView.setText(operator_id);
                        operatorField.setText(operator_name);
                        circleIdView.setText(circle_id);
                        circleField.setText(circle_name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdView.setText("0");
                        circleIdView.setText("0");
                        circleField.setText("");
                        operatorField.setText("");
                        rechargeItems = new ArrayList<>();
                        plans = new ArrayList<>();
                    }
                }
            } else if (requestState.compareTo(STATE_TWO) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    rechargeItems = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String rechargeDescription = jsonObject.getString("desc");
                        if (!rechargeDescription.equals("null")) {
                            String rechargeAmount = jsonObject.getString("rs");
                            rechargeItems.add(new ListDataItem(0, rechargeAmount, rechargeDescription));
                        }
                    }
                    if (rechargeItems.size() == 0) {
                        rechargeItems = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rechargeItems = new ArrayList<>();
                    plans = new ArrayList<>();
                }
                Intent intent = new Intent(this, PlansActivity.class);
                intent.putExtra("Plans", rechargeItems);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(STATE_THREE) == 0) {
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String operator_img = object.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, operator_img, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // execute() uses AsyncTask's default serial executor, so icons
                            // download one at a time in list order.
                            new OperatorImageLoader().execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new CircleListRequest(this, 6, this, this).send();
            } else if (requestState.compareTo(STATE_FOUR) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("1")) {
                        message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.ok, new DialogDismissOnClickListener());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(STATE_FIVE) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject jsonObject = object.getJSONObject("response").getJSONObject("data");
                        if (jsonObject.has("id")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            plans = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject categoryObject = jsonArray.getJSONObject(j);
                                String categoryName = categoryObject.getString("name");
                                JSONArray headingArray = categoryObject.getJSONArray("headings");
                                ArrayList<MobilePlanHeading> mobilePlanHeadings = new ArrayList<>();
                                for (int k = 0; k < headingArray.length(); k++) {
                                    JSONObject headingObject = headingArray.getJSONObject(k);
                                    String headingName = headingObject.getString("name");
                                    JSONArray planArray = headingObject.getJSONArray("plans");
                                    ArrayList<MobilePlanDetails> mobilePlanDetailsArrayList = new ArrayList<>();

                                    for (int l = 0; l < planArray.length(); l++) {
                                        JSONObject planObject = planArray.getJSONObject(l);
                                        String planID = planObject.getString("id");
                                        String benefitsTitle = planObject.getString("benifits_title");
                                        String benefitsDescription = planObject.getString("benifits_description");
                                        String selected = planObject.getString("selected");
                                        String planPrice = planObject.getString("amount");
                                        String validityValue = planObject.getString("validity");
                                        String validityText = planObject.getString("validity_unit");
                                        // A validity value of "28" with unit "Days" gives "28
                                        // Days"; a value of "0" leaves only the unit text.
                                        if (!validityValue.equals("0")) {
                                            validityText = validityValue + " " + validityText;
                                        }

                                        // A non-empty title is put in front: title "Data" with
                                        // description "1GB/day" becomes "Data - 1GB/day".
                                        if (!benefitsTitle.equals("")) {
                                            benefitsDescription = benefitsTitle + " - " + benefitsDescription;
                                        }

                                        MobilePlanDetails details = new MobilePlanDetails(benefitsDescription, planPrice, validityText);
                                        mobilePlanDetailsArrayList.add(details);
                                    }
                                    MobilePlanHeading mobilePlanHeading = new MobilePlanHeading(headingName, mobilePlanDetailsArrayList);
                                    mobilePlanHeadings.add(mobilePlanHeading);
                                }

                                MobilePlan mobilePlan = new MobilePlan(categoryName, new ArrayList<>(), Boolean.TRUE, mobilePlanHeadings);
                                plans.add(mobilePlan);
                            }
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("plans");
                            JSONArray categories = jsonObject.getJSONArray("categories");

                            plans = new ArrayList<>();
                            for (int j = 0; j < categories.length(); j++) {
                                JSONObject categoryObject = categories.getJSONObject(j);
                                String categoryName = categoryObject.getString("name");
                                ArrayList<MobilePlanDetails> mobilePlanDetailsArrayList = new ArrayList<>();

                                // Each category scans the whole plan array. A plan appears under
                                // every category whose name equals its "category" value, and under
                                // none if no name matches.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                                    if (jsonObject1.getString("category").equals(categoryName)) {
                                        String rechargeAmount = jsonObject1.getString("amount");
                                        String validity = jsonObject1.getString("validity");
                                        String location = jsonObject1.getString("location");
                                        String talktime = jsonObject1.getString("talktime");
                                        String description = jsonObject1.getString("description");
                                        String regularTalktime = jsonObject1.getString("regular_talktime");
                                        String planData = jsonObject1.getString("data");
                                        String sms = jsonObject1.getString("sms");
                                        String unlimitedCalls = jsonObject1.getString("unlimited_calls");

                                        MobilePlanDetails details = new MobilePlanDetails(description, rechargeAmount, validity);
                                        mobilePlanDetailsArrayList.add(details);
                                    }
                                }
                                MobilePlan mobilePlan = new MobilePlan(categoryName, mobilePlanDetailsArrayList, Boolean.FALSE, new ArrayList<>());
                                plans.add(mobilePlan);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, MobilePlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(STATE_SIX) == 0) {
                plans = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject records = object.getJSONObject("records");
                        Iterator<String> iterator = records.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray jsonArray = records.getJSONArray(key);
                            ArrayList<MobilePlanDetails> mobilePlanDetailsArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String rechargeAmount = jsonObject1.getString("rs");
                                String description = jsonObject1.getString("desc");
                                String validity = jsonObject1.getString("validity");
                                MobilePlanDetails details = new MobilePlanDetails(description, rechargeAmount, validity);
                                mobilePlanDetailsArrayList.add(details);
                            }

                            MobilePlan mobilePlan = new MobilePlan(key, mobilePlanDetailsArrayList, Boolean.FALSE, new ArrayList<>());
                            plans.add(mobilePlan);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, MobilePlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(STATE_SEVEN) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    circleShow = object.getString("circle_show").equals("1");
                    if (object.has("operator_check")) {
                        operatorCheck = object.getString("operator_check").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!circleShow) {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);
                    new CircleListRequest(this, 6, this, this).send();
                }
            } else if (requestState.compareTo(STATE_EIGHT) == 0) {
                try {
                    Intent intent = new Intent(this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("Circle", circleField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdView.getText().toString().trim());

                    String serviceTypeID = String.valueOf(1);
                    if (!serviceType.equals("Prepaid-Mobile")) {
                        serviceTypeID = String.valueOf(2);
                    }
                    intent.putExtra("ServiceTypeID", serviceTypeID);

                    ArrayList<Operator> operators = postpaidOperators;
                    if (serviceType.equals("Prepaid-Mobile")) {
                        operators = prepaidOperators;
                    }
                    Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
                    byte[] operatorImageByes = AppUtils.bitmapToBytes(operatorImage);
                    intent.putExtra("OperatorImage", operatorImageByes);
                    intent.putExtra("Plan", planView.getText().toString().trim());

                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("1")) {
                        JSONObject objBill = object.getJSONObject("bill");
                        String consumer_number = objBill.getString("consumer_number");
                        String due_date = objBill.getString("due_date");
                        String amount = objBill.getString("amount");
                        String name = objBill.getString("name");
                        intent.putExtra("DueDate", due_date);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", name);
                        intent.putExtra("BillDetails", objBill.toString());
                        String SUB_ACTIVITY = "2001";
                        startActivityForResult(intent, Integer.parseInt(SUB_ACTIVITY));
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(STATE_NINE) == 0) {
                showPaymentDialog(result);
            }
        }
    }

    /**
     * Shows a dialog with one row per enabled payment method. A flag counts as on only when its
     * value is the string "1". Ten keys are always read: upi, upi_apps, their two messages,
     * pgw_status, pgw_netbanking, pgw_upi, pgw_credit_card, pgw_wallet and pgw_msg. A reply
     * missing any key that gets read throws JSONException, which the catch at the end only prints,
     * and no dialog appears.
     */
    public final void showPaymentDialog(String result) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            JSONObject object = new JSONObject(result);
            Boolean upi = object.getString("upi").equals("1");
            Boolean upi_apps = object.getString("upi_apps").equals("1");
            String upi_msg = object.getString("upi_msg");
            String upi_app_msg = object.getString("upi_app_msg");
            Boolean pgw_status = object.getString("pgw_status").equals("1");
            Boolean pgw_nb = object.getString("pgw_netbanking").equals("1");
            Boolean pgw_upi = object.getString("pgw_upi").equals("1");
            // The debit-card flag comes from "pgw_debit_card" when present, else from "pgw_card".
            // The credit-card, net-banking, UPI and wallet messages pick their key the same way,
            // and the debit-card message falls back to pgw_msg.
            String debit_str = "pgw_card";
            if (object.has("pgw_debit_card")) {
                debit_str = "pgw_debit_card";
            }
            Boolean pgw_dc = object.getString(debit_str).equals("1");
            Boolean pgw_cc = object.getString("pgw_credit_card").equals("1");
            Boolean pgw_wallet = object.getString("pgw_wallet").equals("1");
            String pgw_msg = object.getString("pgw_msg");
            String cc_str = "cc_msg";
            if (object.has("pg_cc_message")) {
                cc_str = "pg_cc_message";
            }
            String pg_cc_message = object.getString(cc_str);
            String pgw_dc_message = object.getString("pgw_msg");
            if (object.has("pg_dc_message")) {
                pgw_dc_message = object.getString("pg_dc_message");
            }
            String nb_str = "nb_msg";
            if (object.has("pg_nb_message")) {
                nb_str = "pg_nb_message";
            }
            String pg_nb_message = object.getString(nb_str);
            String upi_str = "pg_upi_msg";
            if (object.has("pg_upi_message")) {
                upi_str = "pg_upi_message";
            }
            String pg_upi_message = object.getString(upi_str);
            String wallet_str = "wallet_msg";
            if (object.has("pg_wallet_message")) {
                wallet_str = "pg_wallet_message";
            }
            String pg_wallet_message = object.getString(wallet_str);
            // These three are optional and default to off and empty.
            Boolean cashfree_vpa = false;
            if (object.has("cashfree_vpa")) {
                cashfree_vpa = object.getString("cashfree_vpa").equals("1");
            }
            String cashfree_vpa_msg = "";
            if (object.has("cashfree_vpa_msg")) {
                cashfree_vpa_msg = object.getString("cashfree_vpa_msg");
            }
            String vpa = "";
            if (object.has("vpa")) {
                vpa = object.getString("vpa");
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = view.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView PGUpiLayout = view.findViewById(R.id.pg_upi_layout);
            RoundRectView PGCcLayout = view.findViewById(R.id.pg_cc_layout);
            RoundRectView PGDcLayout = view.findViewById(R.id.pg_dc_layout);
            RoundRectView PGNbLayout = view.findViewById(R.id.pg_nb_layout);
            RoundRectView PGWalletLayout = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = view.findViewById(R.id.vpa_layout);

            TextView upiMsg = view.findViewById(R.id.tvUPIMsg);
            TextView upiAppMsg = view.findViewById(R.id.tvUPIAppMsg);
            TextView iciciMsg = view.findViewById(R.id.tvICICIMsg);
            TextView PGUpiMsg = view.findViewById(R.id.tvPGUPIMsg);
            TextView PGCcMsg = view.findViewById(R.id.tvPGCCMsg);
            TextView PGDcMsg = view.findViewById(R.id.tvPGDCMsg);
            TextView PGNbMsg = view.findViewById(R.id.tvPGNBMsg);
            TextView PGtMsg = view.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsg = view.findViewById(R.id.tvVPAMsg);

            upiMsg.setText(upi_msg);
            upiAppMsg.setText(upi_app_msg);
            iciciMsg.setText("");
            PGUpiMsg.setText(pg_upi_message);
            PGCcMsg.setText(pg_cc_message);
            PGDcMsg.setText(pgw_dc_message);
            PGNbMsg.setText(pg_nb_message);
            PGtMsg.setText(pg_wallet_message);
            vpaMsg.setText(cashfree_vpa_msg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // ICICI and collect-pay rows are always hidden here, and the bank row keeps its layout
            // visibility. Each gateway row shows only when both pgw_status and its own flag are
            // on, and all five are hidden when pgw_status is off.
            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            if (pgw_status) {
                if (pgw_upi) {
                    PGUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    PGUpiLayout.setVisibility(View.GONE);
                }
                if (pgw_cc && pgw_cc) {
                    PGCcLayout.setVisibility(View.VISIBLE);
                } else {
                    PGCcLayout.setVisibility(View.GONE);
                }
                if (pgw_dc) {
                    PGDcLayout.setVisibility(View.VISIBLE);
                } else {
                    PGDcLayout.setVisibility(View.GONE);
                }
                if (pgw_nb) {
                    PGNbLayout.setVisibility(View.VISIBLE);
                } else {
                    PGNbLayout.setVisibility(View.GONE);
                }
                if (pgw_wallet) {
                    PGWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    PGWalletLayout.setVisibility(View.GONE);
                }
            } else {
                PGUpiLayout.setVisibility(View.GONE);
                PGCcLayout.setVisibility(View.GONE);
                PGDcLayout.setVisibility(View.GONE);
                PGNbLayout.setVisibility(View.GONE);
                PGWalletLayout.setVisibility(View.GONE);
            }

            if (cashfree_vpa) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            alertDialog.setView(view);

            AlertDialog dialog = alertDialog.create();

            // transparent window background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Every row dismisses the dialog before starting its screen, so coming back from that
            // screen lands on the form, not on the dialog.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoney.class);
                    startActivity(intent);
                }
            });
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, FundRequest.class);
                    startActivity(intent);
                }
            });
            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });
            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });
            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });
            // All five gateway rows open AddMoneyCashfree and differ only in the boolean extra
            // naming the method: upi, credit_card, debit_card, netbanking or wallet.
            PGUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });
            PGCcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });
            PGDcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });
            PGNbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });
            PGWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // vpa is reassigned above, so it is not effectively final and the anonymous listener
            // cannot capture it; this copy can be captured.
            String finalVpa = vpa;

            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalVpa);
                    startActivity(intent);
                }
            });

            ViewUtils.applyRipple(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, PGUpiLayout, PGCcLayout, PGDcLayout, PGNbLayout, PGWalletLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the recent recharges from scratch. removeAllViews runs first so repeated deliveries
     * do not pile up rows. Each map gets one row, with a divider before every row except the
     * first, so three entries give row, divider, row, divider, row.
     */
    @Override
    public final void onList(ArrayList<HashMap<String, String>> arrayList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView imgOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = arrayList.get(i);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");

            // The icon is loaded from the map's operator_image value through AppUtils, separately
            // from OperatorImageLoader.
            AppUtils.loadBannerImage(this, imgOperator, operator_image);

            tvNumber.setText(map.get("number"));
            tvAmount.setText(map.get("amount"));
            tvDate.setText(map.get("date"));

            // Each map must hold "status", since it is compared without a null check. A status
            // matching none of the five TransactionStatus values leaves the status text as the
            // layout has it.
            String status = map.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The row's status and recharge_id go to MobileHistoryListener when the row is
            // clicked.
            view.setOnClickListener(new MobileHistoryListener(this, status, recharge_id));
            ViewUtils.applyRipple(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Replaces the stored circle list, which the circle picker passes on, and then runs
     * prefillFromIntent, so prefill happens only once circles are in place.
     */
    @Override
    public final void onCircles(ArrayList<Circle> circle) {
        circles = circle;
        prefillFromIntent();
    }

    /**
     * walletBalanceView is looked up in onResume, so this relies on onResume having run first.
     */
    @Override
    public final void onValue(String value) {
        walletBalanceView.setText(value);
    }

    /**
     * Picks from phone-number rows rather than whole contacts, so the returned URI can be queried
     * for the NUMBER column under code 1001. If no app can handle the pick, a toast is shown.
     */
    public final void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Routes results by request code. Every branch needs RESULT_OK and non-null data, so a
     * cancelled screen changes nothing. Setting field text here fires the same watchers as typing:
     * a new number can trigger the operator lookup, a new operator or circle clears the plans, and
     * a new amount refreshes planView.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            Cursor contactCursor = getContentResolver().query(contactUri, null, null, null, null);
            // Only the first row is read. Separators are stripped first, and a "+91" or "91"
            // prefix is removed only when the result is not 10 characters long. "+91 12345 67890"
            // becomes "+911234567890" (13 characters) and then "1234567890", while a 10-character
            // number starting with 91 is kept whole.
            if (contactCursor != null && contactCursor.moveToFirst()) {
                int index = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = PhoneNumberUtils.stripSeparators(contactCursor.getString(index));
                if (number.length() != 10) {
                    if (number.startsWith("+91")) {
                        number = number.substring(3);
                    } else if (number.startsWith("91")) {
                        number = number.substring(2);
                    }
                }
                mobileNumberField.setText(number);
            }
            // The cursor is closed whether or not a row was found.
            if (contactCursor != null) {
                contactCursor.close();
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            circleIdView.setText(circleID);
            circleField.setText(circleName);
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            amountField.setText(amount);
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            AppUtils.showRechargeStatus(data.getStringExtra("Response"), this, this);
        } else if (requestCode == Integer.parseInt("2001") && resultCode == RESULT_OK && data != null) {
            String value = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            if (value.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (value.equals(ResultCodes.resultCode15.toString())) {
                String title = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The summary cannot be dismissed by Back or by tapping outside; only its OK
                // button, handled by MobileFinishClickListener, closes it.
                alertDialog.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                // The summary reads the form as it is now, together with the amount the
                // confirmation screen returned.
                ArrayList<Operator> operators = postpaidOperators;
                if (serviceType.equals("Prepaid-Mobile")) {
                    operators = prepaidOperators;
                }
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                tvNumber.setText(mobileNumberField.getText().toString().trim());
                tvOperatorCircle.setText(operatorField.getText().toString() + ", " + circleField.getText().toString());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                alertDialog.setView(view);

                AlertDialog dialog = alertDialog.create();

                // transparent window background
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new MobileFinishClickListener(this, dialog));
                ViewUtils.applyRipple(btnOk);
                return;
            } else if (value.equals(ResultCodes.resultCode07.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (value.equals(ResultCodes.resultCode08.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (value.equals(ResultCodes.resultCode09.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (value.equals(ResultCodes.resultCode10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (value.equals(ResultCodes.resultCode11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (value.equals(ResultCodes.resultCode12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (value.equals(ResultCodes.resultCode13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (value.equals(ResultCodes.resultCode14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String mobile = result.get(0);
            mobile = PhoneNumberUtils.stripSeparators(mobile);
            if (AppUtils.isValidMobile(mobile)) {
                mobileNumberField.setText(mobile);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
            }
        }
    }

    /**
     * Handles only the contacts request sent with 6571. An empty grantResults, which arrives when
     * the permission request is interrupted, counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Looks up walletBalanceView, which onValue writes to, and then sends a RequestHandler
     * request. Both happen on every resume, including returns from the picker, plan and
     * confirmation screens.
     */
    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, this, Boolean.FALSE, 6).sendRequest();
    }

    /**
     * Treats the up arrow as Back, so the screen closes the same way for both.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one operator icon off the main thread and swaps it into the operator list. The
     * operator is kept in a field because doInBackground receives it and onPostExecute, which runs
     * on the main thread, needs it again.
     */
    public final class OperatorImageLoader extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... response) {
            // An empty image name skips the download. The URL is IMAGE_BASE_URL followed by the
            // name. The stream is opened through the Firebase Performance wrapper so the request
            // is measured, and try-with-resources closes it. Any failure prints the trace and
            // returns null, which onPostExecute stores just like a real bitmap.
            operator = response[0];
            if (!(operator.getImage_name()).equals("")) {
                String DIR_URL = ApiUrls.IMAGE_BASE_URL;
                String imageUrl = DIR_URL + operator.getImage_name();
                try {
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Builds a new Operator with the bitmap instead of changing the old one, then writes it
         * over the entry with the same ID. The list is chosen by serviceType at completion time,
         * and the entry keeps its position, so list order stays as the server sent it.
         */
        @Override
        public final void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            ArrayList<Operator> operators = postpaidOperators;
            if (serviceType.equals("Prepaid-Mobile")) {
                operators = prepaidOperators;
            }
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, newOperator);
        }
    }
}
