/*
 * Drives a form for recharging or paying one service. It loads the service's operators, then
 * fetches server metadata for the chosen operator that describes its input rows, inflates one row
 * per parameter, and sends the filled values to ServiceConfirm or to a bill-fetch request. Every
 * network response arrives in onResult, which picks the parser from the shared requestType field,
 * so each request sets that field just before it is sent. Row i of parametersLayout is built to
 * match entry i of serviceParameters' parameter list, and the index helpers return positions that
 * are valid in both. Picker screens report back through onActivityResult and fill rows found by
 * backend name or extra-parameter code, while saveParamsToDraft and populateParameters carry typed
 * values across an operator change.
 */
package com.fennotro.services;

import com.fennotro.OnFailureLogger;
import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.fennotro.data.CircleListRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;


import androidx.core.content.ContextCompat;

import app.core.RequestHandler;

import dates.DateConverter;

import app.ui.listeners.AddMoneyClickListener;
import app.ui.listeners.AddMoneyICICIClickListener;
import app.ui.listeners.AddMoneyPaytmClickListener;
import app.ui.listeners.CollectPayRequestClickListener;
import app.ui.listeners.DatePickerFillListenerA;
import app.ui.listeners.DialogDismissClickListener;
import app.ui.listeners.FundRequestClickListener;
import app.ui.listeners.SelectUPIAppClickListener;
import app.ui.listeners.ServiceDismissFinishListener;
import app.ui.listeners.ServiceTransactionClickListener;

import tasks.OperatorListTask;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.SettingsClient;

import androidx.core.app.ActivityCompat;

import app.listeners.SettingsListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener to ApiRequestTask, OperatorListTask, RequestHandler
 * and CircleListRequest, so their results come back through the overridden callbacks below rather
 * than through return values. The add-money and payment-option dialogs are also built here.
 */
public class Service extends AppCompatActivity implements ResponseListener, ValueCallback, CircleListener, ListResultListener, SettingsListener {

    /**
     * operatorIdView holds the selected operator id as plain text. Every check treats an empty
     * string or "0" there as "no operator selected", so clearing it to either value blocks
     * proceed, plans, R Offer and picker rows that need an operator.
     */
    public TextView operatorIdView, walletBalanceView, planView, operatorView, operatorRemarkView;
    public EditText operatorNameInput;
    public Button proceedButton;
    public RelativeLayout walletBalanceLayout;
    public LinearLayout parametersLayout, recentRechargeLayout;
    public GridLayout buttonGrid;
    public CarouselView carouselView;
    /**
     * Filled from the operator-list response with null bitmaps. Each entry is later replaced in
     * place by OperatorImageTask once its icon has downloaded. The list is handed to the operator
     * picker and searched by id whenever an operator icon is needed.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Replaced each time a set-top-box choice triggers the box-packages request. Until then it is
     * the initial empty list, and it is passed unchanged to the package picker.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    public String serviceId;
    /**
     * Request code for the fine-location permission prompt. onRequestPermissionsResult uses it to
     * start location updates or show the enable-location dialog.
     */
    static final int PERMISSION_REQUEST = 101;
    /**
     * Request codes for startActivityForResult and for the location-settings resolution
     * (PL_LOCATION). onActivityResult dispatches on these values, so every code must stay distinct
     * from the others.
     */
    final int PL_PICK_CONTACT = 1001, PL_BILL_PAY = 2001, PL_PLANS = 5477, PL_CHANGE_OPERATOR = 9876, PL_CHANGE_CIRCLE = 1654, PL_UNIT_NUMBER = 9999, PL_OTT_SUBSCRIPTION = 5555, PL_MOBILE_TO_DTH = 6666, PL_VIP_NUMBER = 8888, PL_SET_TOP_BOX = 7777, PL_LOCATION = 100, PL_OTT_DTH = 1111, PL_RECEIPT = 2002;
    /**
     * Tells onResult how to read the next response. Each ApiRequestTask call assigns the matching
     * type constant immediately before send(), and onResult reads whatever value the field holds
     * when a response arrives.
     */
    public Integer requestType = 0;
    /**
     * Request kinds compared against requestType with compareTo in onResult. Only the numeric
     * values matter; a new kind needs its own distinct value and a branch in onResult.
     */
    public final Integer typeOperators = 1, typeOperatorDetails = 2, typeFetchNumber = 3, typeBillFetch = 4, typePaymentOptions = 5, typeDthPackages = 6;
    /**
     * Null until the first operator-details response is parsed. The index helpers, validateInputs,
     * the save methods and every populated-row handler read its parameter list.
     */
    public ServiceParameters serviceParameters;
    /**
     * Recomputed on every populateParameters pass. It becomes true when any row's backend name is
     * latitude or longitude, and that triggers the location-permission check once the rows are
     * built.
     */
    public Boolean hasLocationParam = false;

    /**
     * The client and callback are kept as fields so a running request can be removed before a new
     * one starts, and again in onDestroy.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    // फोन नंबर टाकल्यावर Operator लगेच detect करण्यासाठी TextWatcher
    public final TextWatcher parameterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The lookup fires only for a non-empty value that AppUtils.isValidMobile accepts, so
            // partial input sends nothing. Both the number and the service id are encrypted before
            // posting, and the reply is handled by the typeFetchNumber branch of onResult.
            String number = s.toString();

            if (number.length() > 0 && AppUtils.isValidMobile(number)) {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("number", AppUtils.encrypt(s.toString()));
                postData.put("service_type", AppUtils.encrypt(serviceId));

                // Set before send() because onResult has no other way to tell that this reply is
                // an operator lookup.
                requestType = typeFetchNumber;
                ApiRequestTask task = new ApiRequestTask(Service.this, Service.this, ApiUrls.OPERATOR_LOOKUP, postData, Service.this, true);
                task.send();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    // Selected currently saved parameters
    public ArrayList<ServiceParametersDetails> savedParameters = new ArrayList<ServiceParametersDetails>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorNameInput = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorView = findViewById(R.id.tvOperator);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);
        carouselView = findViewById(R.id.carouselView);

        // Buttons, wallet balance, proceed, plan text and carousel stay hidden until an operator's
        // details arrive. populateParameters and the details branch of onResult turn them back on.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        carouselView.setVisibility(View.GONE);

        // Marks the operator label as required. validateInputs enforces this separately by
        // rejecting an empty or "0" operator id.
        AppUtils.markRequiredLabel(operatorView);

        Intent intent = getIntent();
        // Both extras must be present. ServiceName is read as an int and used as a string resource
        // id for the title. If either extra is missing, serviceId stays null.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            int serviceName = intent.getIntExtra("ServiceName", -1);
            getSupportActionBar().setTitle(serviceName);
        }

        // The operator-list reply is parsed by the typeOperators branch, which also preselects an
        // operator passed in the launch intent.
        requestType = typeOperators;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_id", AppUtils.encrypt(serviceId));
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.OPERATOR_LIST, postData, this, true);
        task.send();

        operatorNameInput.setOnClickListener(view -> openOperatorPicker());
        ViewUtils.applyClickEffect(proceedButton);

        // A second task is started for the same service type, with this activity passed in three
        // listener roles. The trailing 1 is forwarded as-is.
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppUtils.encrypt(serviceId));
        OperatorListTask operatorListTask = new OperatorListTask(this, this, this, map, 1);
        operatorListTask.execute();
    }

    /**
     * A public method taking a View, so a layout onClick attribute can bind it. It does the same
     * as tapping the operator field.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorPicker();
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            if (requestType.compareTo(typeOperators) == 0) {
                // A bare "1" reply means no package is assigned. The operator list is then left as
                // it was, but the launch-intent preselection below still runs.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // A fresh list replaces the old one so stale operators disappear. A JSON error
                    // partway through keeps the operators parsed before it.
                    operators = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            Operator obj = new Operator(operatorId, operatorName, operatorImage, null);
                            operators.add(obj);

                            // One background task per operator fetches its icon. Each task writes
                            // its result back by operator id, so tasks may finish in any order.
                            OperatorImageTask task = new OperatorImageTask();
                            task.execute(new Operator[]{obj});
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // When the screen is launched with both OperatorID and OperatorName, that operator
                // is selected and its details are requested straight away, just as if the user had
                // picked it.
                Intent intent = getIntent();
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    operatorNameInput.setText(intent.getStringExtra("OperatorName"));

                    reloadOperatorDetails();
                }
            } else if (requestType.compareTo(typeOperatorDetails) == 0) {
                try {
                    // Required fields use getString, which throws when a key is absent. The catch
                    // below then leaves serviceParameters unchanged and builds no rows.
                    JSONObject object = new JSONObject(result);
                    String operatorID = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String operatorCode = object.getString("operator_code");
                    String serviceID = object.getString("service_id");
                    String operatorImage = object.getString("icon");
                    String hasPlan = object.getString("has_plan");
                    String hasROffer = object.getString("has_roffer");
                    String hasPromo = object.getString("has_promo");
                    String hasBill = object.getString("has_bill");
                    String status = object.getString("status");
                    String parameters = object.getString("parameters");
                    String services = object.getString("services");
                    String amountEditable = object.getString("amount_editable");

                    // The optional fields plan_sheet, operator_remark, amount_remark and
                    // customer_care default to an empty string when the server leaves them out.
                    String planSheet = "";
                    if (object.has("plan_sheet")) {
                        planSheet = object.getString("plan_sheet");
                    }

                    String operatorRemark = "";
                    if (object.has("operator_remark")) {
                        operatorRemark = object.getString("operator_remark");
                    }

                    String amountRemark = "";
                    if (object.has("amount_remark")) {
                        amountRemark = object.getString("amount_remark");
                    }

                    String customerCare = "";
                    if (object.has("customer_care")) {
                        customerCare = object.getString("customer_care");
                    }

                    // The parameter list keeps the server's order, and populateParameters inflates
                    // rows in that same order. Row positions therefore equal list positions.
                    ArrayList<ServiceParametersDetails> paramsList = new ArrayList<ServiceParametersDetails>();
                    JSONArray array = new JSONArray(parameters);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String paramName = obj.getString("paramName");
                        String backendName = obj.getString("backendName");
                        String field = obj.getString("field");
                        String required = obj.getString("required");
                        // maxlength, is_number, extra_parameter and operator_check default to "0",
                        // which the row builder reads as no length limit, text input, no picker
                        // and no lookup watcher. The last constructor argument starts every value
                        // as an empty string.
                        String maxLength = "0";
                        if (obj.has("maxlength")) {
                            maxLength = obj.getString("maxlength");
                        }
                        String isNumber = "0";
                        if (obj.has("is_number")) {
                            isNumber = obj.getString("is_number");
                        }
                        String extraParameter = "0";
                        if (obj.has("extra_parameter")) {
                            extraParameter = obj.getString("extra_parameter");
                        }
                        String operatorCheck = "0";
                        if (obj.has("operator_check")) {
                            operatorCheck = obj.getString("operator_check");
                        }

                        String billFetch = "";
                        if (obj.has("bill_fetch")) {
                            billFetch = obj.getString("bill_fetch");
                        }

                        String billPay = "";
                        if (obj.has("bill_pay")) {
                            billPay = obj.getString("bill_pay");
                        }

                        String capital = "";
                        if (obj.has("capital")) {
                            capital = obj.getString("capital");
                        }

                        ServiceParametersDetails details = new ServiceParametersDetails(paramName, backendName, field, required, maxLength, isNumber, extraParameter, operatorCheck, billFetch, billPay, capital, "");
                        paramsList.add(details);
                    }

                    serviceParameters = new ServiceParameters(operatorID, operatorName, operatorCode, serviceID, operatorImage, hasPlan, hasROffer, hasPromo, hasBill, status, paramsList, services, amountEditable, planSheet, operatorRemark, amountRemark, customerCare, "", "");

                    // When a bill exists and the amount cannot be edited, proceed is hidden. The
                    // user must then use the bill button, whose reply opens the confirm screen
                    // with the fetched bill attached.
                    if (hasBill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    // Rows are appended to parametersLayout. This is safe because the only path
                    // that requests details, reloadOperatorDetails, empties the layout and the
                    // button grid first.
                    populateParameters();

                    // Android's org.json getString returns the text "null" for a JSON null, so
                    // that text is treated the same as an empty remark.
                    if (!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Asks the framework to rebuild the options menu now that operator details,
                // including customer care, are known.
                invalidateOptionsMenu();
            } else if (requestType.compareTo(typeFetchNumber) == 0) {
                // An operator lookup has three outcomes: the not-found code, a bare "1", or a JSON
                // object with operator and circle. Both failure replies reset the circle row.
                if (result.equals(ResultCodes.NOT_FOUND.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));

                    // Clears the circle row, found by extra_parameter "1", and sets its id to "0",
                    // so validateInputs and the plan button treat the circle as unselected.
                    try {
                        String extraParameter = "1";
                        int position = findParamIndexByExtraParameter(extraParameter);
                        if (position > -1) {
                            View view = parametersLayout.getChildAt(position);
                            EditText textInput = view.findViewById(R.id.txtParameter);
                            TextView parameterId = view.findViewById(R.id.tvParameterID);

                            parameterId.setText("0");
                            textInput.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_operator));

                    try {
                        String extraParameter = "1";
                        int position = findParamIndexByExtraParameter(extraParameter);
                        if (position > -1) {
                            View view = parametersLayout.getChildAt(position);
                            EditText textInput = view.findViewById(R.id.txtParameter);
                            TextView parameterId = view.findViewById(R.id.tvParameterID);

                            parameterId.setText("0");
                            textInput.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // On success the operator fields and the circle row are filled, and the circle
                    // id goes into the hidden id view that validation reads.
                    try {
                        JSONObject object = new JSONObject(result);
                        String operatorID = object.getString("operator_id");
                        String operatorName = object.getString("operator_name");
                        String circleID = object.getString("circle_id");
                        String circleName = object.getString("circle_name");

                        operatorIdView.setText(operatorID);
                        operatorNameInput.setText(operatorName);

                        try {
                            String extraParameter = "1";
                            int position = findParamIndexByExtraParameter(extraParameter);
                            if (position > -1) {
                                View view = parametersLayout.getChildAt(position);
                                EditText textInput = view.findViewById(R.id.txtParameter);
                                TextView parameterId = view.findViewById(R.id.tvParameterID);

                                parameterId.setText(circleID);
                                textInput.setText(circleName);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The draft must be saved before reloadOperatorDetails, because the reload
                        // removes every row. populateParameters then restores the typed number and
                        // the chosen circle into the new operator's rows by backend name.
                        saveParamsToDraft();
                        reloadOperatorDetails();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        try {
                            String extraParameter = "1";
                            int position = findParamIndexByExtraParameter(extraParameter);
                            if (position > -1) {
                                View view = parametersLayout.getChildAt(position);
                                EditText textInput = view.findViewById(R.id.txtParameter);
                                TextView parameterId = view.findViewById(R.id.tvParameterID);

                                parameterId.setText("0");
                                textInput.setText("");
                            }
                        } catch (Exception exe) {
                            exe.printStackTrace();
                        }
                    }
                }
            } else if (requestType.compareTo(typeBillFetch) == 0) {
                try {
                    // A status of "1" carries a bill object, which is passed to ServiceConfirm as
                    // a JSON string along with the same extras the proceed button sends. Any other
                    // status shows the server's message. The row values are already saved because
                    // the bill button calls saveParamValues before posting.
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject billData = object.getJSONObject("bill");

                        Intent intent = new Intent(this, ServiceConfirm.class);
                        intent.putExtra("service_id", serviceId);
                        intent.putExtra("service_name", getSupportActionBar().getTitle());
                        intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                        intent.putExtra("operator_name", operatorNameInput.getText().toString().trim());
                        intent.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                        intent.putExtra("service_parameters", serviceParameters);

                        // The plan description is attached only when the operator offers plans or
                        // R Offer and planView holds text, which a plans-screen result sets.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planView.getText().toString().trim();
                            if (!plan.equals("")) {
                                intent.putExtra("plan", plan);
                            }
                        }

                        intent.putExtra("bill", billData.toString());
                        startActivityForResult(intent, PL_BILL_PAY);
                    } else {
                        String message = object.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(typePaymentOptions) == 0) {
                // The raw reply is handed to showPaymentOptions, which parses the flags and builds
                // the dialog.
                showPaymentOptions(result);
            } else if (requestType.compareTo(typeDthPackages) == 0) {
                // Each packages reply replaces the whole list. A parse error keeps the packages
                // read before it, and the package picker later receives this list.
                dthBoxPackages = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String packageName = object.getString("package_name");
                        String amount = object.getString("amount");
                        String description = object.getString("description");
                        String packageKey = object.getString("package_key");

                        DTHBoxPackage dthBoxPackage = new DTHBoxPackage(packageName, description, amount, packageKey);
                        dthBoxPackages.add(dthBoxPackage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void onProceedRechargeClick(View view) {
        // Passing true makes a required amount that is unparsable or not above zero fail
        // validation. Only after validation passes are values saved and the confirm screen
        // started.
        if (validateInputs(true)) {
            try {
                Intent intent = new Intent(this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_name", getSupportActionBar().getTitle());
                intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                intent.putExtra("operator_name", operatorNameInput.getText().toString().trim());
                intent.putExtra("operator_image", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));

                // Row values are written into serviceParameters before the object is attached as
                // an extra, so the confirm screen receives what the user entered. The response
                // comes back under PL_BILL_PAY.
                saveParamValues();

                intent.putExtra("service_parameters", serviceParameters);

                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, PL_BILL_PAY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void populateParameters() {
        // Reset here so an operator without location rows does not keep the flag from the previous
        // operator.
        hasLocationParam = false;

        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
        for (int i = 0; i < parameters.size(); i++) {
            ServiceParametersDetails details = parameters.get(i);

            // The row layout is chosen by field type: "select" and "date" have their own layouts,
            // and every other type, hidden included, uses the plain one. All of them are searched
            // for the same view ids.
            int layoutResource = R.layout.service_parameter_view;

            String field = details.getField();
            if (field.equals("select")) {
                layoutResource = R.layout.service_parameter_select_view;
            } else if (field.equals("date")) {
                layoutResource = R.layout.service_parameter_date_view;
            }

            // Exactly one view is inflated and added per parameter, hidden ones included. This
            // one-to-one order is what lets every other method reach row i with getChildAt(i).
            View parameterLayout = LayoutInflater.from(this).inflate(layoutResource, null);

            TextView parameterName = parameterLayout.findViewById(R.id.tvParameter);
            EditText parameterInput = parameterLayout.findViewById(R.id.txtParameter);
            ImageView parameterImage = parameterLayout.findViewById(R.id.ivParameter);
            TextView remarkView = parameterLayout.findViewById(R.id.tvParameterRemark);

            parameterName.setText(details.getParamName());

            // Only the amount row gets the rupee icon and the optional amount remark. A remark of
            // "" or "null" keeps the remark view at its layout default.
            if (details.getBackendName().equals("amount")) {
                parameterImage.setImageResource(R.drawable.ic_baseline_currency_rupee_24);

                if (!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    remarkView.setText(serviceParameters.getAmount_remark());
                    remarkView.setVisibility(View.VISIBLE);
                }
            } else if (details.getBackendName().equals("latitude") || details.getBackendName().equals("longitude")) {
                hasLocationParam = true;
            }

            if (details.getRequired().equals("1")) {
                AppUtils.markRequiredLabel(parameterName);
            }

            // Filters are collected first and set only when there is at least one, so other rows
            // keep their layout's own filters. For example, maxlength "10" adds a ten-character
            // limit. A value of "0" or a non-number leaves length unlimited, and capital "1" adds
            // upper-casing.
            ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
            int maxLength = 0;
            try {
                maxLength = Integer.parseInt(details.getMaxlength());
            } catch (Exception ex) {
            }
            if (maxLength > 0) {
                InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
                filters.add(filter);
            }
            if (details.getCapital().equals("1")) {
                filters.add(new InputFilter.AllCaps());
            }

            if (filters.size() > 0) {
                InputFilter[] fArray = new InputFilter[filters.size()];
                fArray = filters.toArray(fArray);
                parameterInput.setFilters(fArray);
            }

            // is_number "1" switches the keyboard to digits. Other values keep the layout's input
            // type.
            if (details.getIs_number().equals("1")) {
                parameterInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Tapping a select row opens a picker chosen by extra_parameter. Codes 1 to 6 map to
            // circle, billing unit, VIP number, set-top box, box package and OTT plan. Each picker
            // replies under its own request code, and onActivityResult fills the row that has the
            // same extra_parameter.
            if (field.equals("select")) {
                parameterInput.setHint("Select " + details.getParamName());
                parameterInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (details.getExtra_parameter().equals("1")) {
                            // Select Circle
                            new CircleListRequest(Service.this, 6, Service.this, Service.this).send();
                        } else if (details.getExtra_parameter().equals("2")) {
                            // Select Billing Unit
                            Intent intent = new Intent(Service.this, SelectBillingUnit.class);
                            // The unit picker's result is PL_UNIT_NUMBER. The returned UnitID is
                            // used as both the row's id and its visible text.
                            startActivityForResult(intent, PL_UNIT_NUMBER);
                        } else if (details.getExtra_parameter().equals("3")) {
                            // Select VIP Number
                            Intent intent = new Intent(Service.this, SelectVIPNumber.class);
                            // The VIP picker returns a number and an amount, and onActivityResult
                            // writes both into the form.
                            startActivityForResult(intent, PL_VIP_NUMBER);
                        } else if (details.getExtra_parameter().equals("4")) {
                            // Select Set Top Box
                            if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                                // The set-top-box picker needs an operator id, so an empty or "0"
                                // operator only shows a toast.
                                AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent = new Intent(Service.this, SelectSetTopBox.class);
                                FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
                                startActivityForResult(intent, PL_SET_TOP_BOX);
                            }
                        } else if (details.getExtra_parameter().equals("5")) {
                            // Select DTH Box Package
                            Intent intent = new Intent(Service.this, SelectDTHBoxPackage.class);
                            // The package list is empty until a set-top box has been chosen,
                            // because only that choice requests the box packages.
                            intent.putExtra("PackageList", dthBoxPackages);
                            startActivityForResult(intent, PL_OTT_SUBSCRIPTION);
                        } else if (details.getExtra_parameter().equals("6")) {
                            // Select OTT Plan
                            if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                                // Like the set-top-box picker, the OTT plan picker is opened only
                                // once an operator is selected.
                                AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent = new Intent(Service.this, SelectOTTPlan.class);
                                FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
                                startActivityForResult(intent, PL_OTT_DTH);
                            }
                        }
                    }
                });

                ViewUtils.applyClickEffect(parameterInput);
            } else if (field.equals("date")) {
                parameterInput.setHint("Enter " + details.getParamName());
                parameterInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Find Date
                        EditText textInput = null;

                        // This edits the "date" row whose field was tapped.
                        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
                        // The listener finds its own row by scanning the date rows for the one
                        // whose input is the tapped view. The index it finds is also the child
                        // position in parametersLayout.
                        int position = -1;
                        for (int x = 0; x < parameters.size(); x++) {
                            ServiceParametersDetails details = parameters.get(x);

                            if (details.getField().equals("date") && parametersLayout.getChildAt(x).findViewById(R.id.txtParameter) == view) {
                                position = x;
                                break;
                            }
                        }
                        if (position > -1) {
                            View child = parametersLayout.getChildAt(position);
                            textInput = child.findViewById(R.id.txtParameter);
                        }

                        if (textInput != null) {
                            Calendar calendar = Calendar.getInstance();
                            // Existing text is parsed as dd/MM/yyyy to preset the picker. Empty
                            // text leaves the calendar at the current time, and unparsable text
                            // falls back to whatever date TextFormat.reportParseFailure returns.
                            if (!FormFields.trimmedTextEquals(textInput, "")) {
                                Date selectedDate;
                                try {
                                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(textInput.getText().toString().trim());
                                } catch (ParseException ex) {
                                    selectedDate = TextFormat.reportParseFailure(ex);
                                }
                                calendar.setTime(selectedDate);
                            }
                            // Calendar.MONTH is zero-based, as is the month argument of
                            // DatePickerDialog, so the value is passed through unchanged.
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            // The fill listener receives the row's EditText to write the chosen
                            // date into. ViewHelpers.showUpToToday is the only call that shows
                            // this dialog.
                            DatePickerDialog dialog = new DatePickerDialog(Service.this, new DatePickerFillListenerA(textInput), year, month, day);
                            ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
                        }
                    }
                });
            } else if (field.equals("hidden")) {
                // Hidden rows are still added, only set to GONE. They keep the index alignment,
                // and their values are saved and posted like any other row.
                parameterInput.setHint("Enter " + details.getParamName());
                parameterLayout.setVisibility(View.GONE);
            } else {
                parameterInput.setHint("Enter " + details.getParamName());
            }

            // Rows flagged operator_check trigger the operator lookup as the user types a valid
            // mobile number.
            if (details.getOperator_check().equals("1")) {
                parameterInput.addTextChangedListener(parameterWatcher);
            }

            // A non-editable amount is disabled and hidden. The VIP, OTT, package and launch-extra
            // paths later make the amount row visible again when they set an amount.
            if (details.getBackendName().equals("amount") && serviceParameters.getAmount_editable().equals("0")) {
                parameterInput.setEnabled(false);
                parameterLayout.setVisibility(View.GONE);
            }

            // For service ids 1 and 2, the number row shows a contacts icon at its end and
            // intercepts taps on that icon.
            if ((serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) && details.getBackendName().equals("number")) {
                // Open contact book
                parameterInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);

                parameterInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The tap counts as an icon tap when its raw X is within the
                            // drawable's width of the field's right edge. Returning true consumes
                            // it, while every other touch returns false so normal editing still
                            // works.
                            if (event.getRawX() >= (parameterInput.getRight() - parameterInput.getCompoundDrawables()[2].getBounds().width())) {
                                // Without contacts permission, the request is made with code 6571,
                                // and onRequestPermissionsResult opens the picker once access is
                                // granted. With permission, the picker opens at once.
                                if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    boolean showRationale = Service.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                                    if (showRationale) {
                                        ActivityCompat.requestPermissions(Service.this, permissions, 6571);
                                    } else {
                                        ActivityCompat.requestPermissions(Service.this, permissions, 6571);
                                    }
                                } else {
                                    pickContact();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // The row is added last so every listener above is attached before it joins the layout
            // at position i.
            parametersLayout.addView(parameterLayout);
        }

        // The wallet balance appears only when the operator has at least one row.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        if (serviceParameters.getHas_plan().equals("1")) {
            // The plan button needs a selected operator and circle. Its result, PL_PLANS, fills
            // the amount row and shows the plan description.
            View button = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView buttonName = button.findViewById(R.id.button);
            buttonName.setText(R.string.view_plan);
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the operator has no circle row, the plan screen opens with circle id
                    // "13" and an empty circle name. When a circle row exists, its id must be
                    // neither empty nor "0".
                    String circleID = "13", circleName = "";

                    String extraParameter = "1";
                    int position = findParamIndexByExtraParameter(extraParameter);
                    if (position > -1) {
                        View v = parametersLayout.getChildAt(position);
                        TextView parameterId = v.findViewById(R.id.tvParameterID);
                        EditText textInput = v.findViewById(R.id.txtParameter);

                        circleID = FormFields.trimmedText(parameterId);
                        circleName = FormFields.trimmedText(textInput);
                    }

                    if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                        AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                    } else if (circleID.equals("") || circleID.equals("0")) {
                        AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_circle));
                    } else {
                        Intent intent = new Intent(Service.this, MobilePlansActivity.class);
                        FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
                        intent.putExtra("Operator", operatorNameInput.getText().toString().trim());
                        intent.putExtra("CircleID", circleID);
                        intent.putExtra("Circle", circleName);
                        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                        intent.putExtra("IsDynamicService", true);
                        startActivityForResult(intent, PL_PLANS);
                    }
                }
            });

            ViewUtils.applyClickEffect(buttonName);

            // Each button takes one grid column with weight 1 and width 0, so the buttons split
            // the row width equally.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.width = 0;
            buttonGrid.addView(button, layoutParams);
        }

        if (serviceParameters.getHas_roffer().equals("1")) {
            // R Offer needs a row with backend name "number". Without one, textInput stays null
            // and the tap does nothing.
            View button = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView buttonName = button.findViewById(R.id.button);
            buttonName.setText("R Offer");
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText textInput = null;

                    String extraParameter = "number";
                    int position = findParamIndexByBackendName(extraParameter);
                    if (position > -1) {
                        View v = parametersLayout.getChildAt(position);
                        textInput = v.findViewById(R.id.txtParameter);
                    }
                    if (textInput != null) {
                        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
                            AppUtils.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                        } else if (FormFields.trimmedTextEquals(textInput, "")) {
                            textInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                            textInput.requestFocus();
                        } else if (FormFields.trimmedLength(textInput) != 10 || (!FormFields.isValidMobile(textInput))) {
                            textInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            textInput.requestFocus();
                        } else {
                            Intent intent = new Intent(Service.this, PlansActivity.class);
                            FormFields.putTrimmedExtra(textInput, intent, "MobileNumber");
                            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
                            FormFields.putTrimmedExtra(operatorNameInput, intent, "Operator");
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
                            intent.putExtra("IsDynamicService", true);
                            startActivityForResult(intent, PL_PLANS);
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(buttonName);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.width = 0;
            buttonGrid.addView(button, layoutParams);
        }

        if (serviceParameters.getHas_bill().equals("1")) {
            View button = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView buttonName = button.findViewById(R.id.button);
            // The bill button reads "customer info" for service id 4 and "view bill" for every
            // other service.
            buttonName.setText(serviceParameters.getService_id().equals(String.valueOf(4)) ? R.string.customer_info : R.string.view_bill);
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing false skips the amount check, so an empty or zero amount does not
                    // block a bill fetch. Every other required row must still be filled.
                    if (validateInputs(false)) {
                        try {
                            saveParamValues();

                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("service_type", AppUtils.encrypt(serviceId));
                            postData.put("operator_id", AppUtils.encrypt(operatorIdView.getText().toString().trim()));

                            // Every row except the amount is posted under its backend name,
                            // encrypted. A select row sends only the key from its saved JSON, so
                            // {"key":"5","value":"Name"} posts "5". A date row is converted by
                            // DateConverter using that row's bill_fetch value.
                            ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
                            for (int i = 0; i < parametersList.size(); i++) {
                                ServiceParametersDetails details = parametersList.get(i);
                                if (!details.getBackendName().equals("amount")) {
                                    if (details.getField().equals("select")) {
                                        JSONObject object = new JSONObject(details.getValue());
                                        String key = object.getString("key");
                                        postData.put(details.getBackendName(), AppUtils.encrypt(key));
                                    } else if (details.getField().equals("date")) {
                                        String value = details.getValue();
                                        String date = DateConverter.convert(details.getBill_fetch(), value);
                                        postData.put(details.getBackendName(), AppUtils.encrypt(date));
                                    } else {
                                        postData.put(details.getBackendName(), AppUtils.encrypt(details.getValue()));
                                    }
                                }
                            }

                            // The reply is parsed by the typeBillFetch branch, which opens the
                            // confirm screen with the bill on success.
                            requestType = typeBillFetch;
                            ApiRequestTask task = new ApiRequestTask(Service.this, Service.this, ApiUrls.BILL_FETCH, postData, Service.this, true);
                            task.send();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(buttonName);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.width = 0;
            buttonGrid.addView(button, layoutParams);
        }

        // The services field is a JSON object of flags. heavyRefresh "1" and mobileToDTHID "1"
        // each add a button, and a parse failure adds neither.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject object = new JSONObject(serviceParameters.getServices());
                if (object.has("heavyRefresh") && object.getString("heavyRefresh").equals("1")) {
                    View button = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                    TextView buttonName = button.findViewById(R.id.button);
                    buttonName.setText(R.string.heavy_refresh);
                    buttonName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Service.this, HeavyRefresh.class);
                            intent.putExtra("service_id", serviceId);
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(buttonName);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.width = 0;

                    buttonGrid.addView(button, layoutParams);
                }

                if (object.has("mobileToDTHID") && object.getString("mobileToDTHID").equals("1")) {
                    View button = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                    TextView buttonName = button.findViewById(R.id.button);
                    buttonName.setText(R.string.mobile_number_to_dth_id);
                    buttonName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Service.this, MobileToDTHID.class);
                            intent.putExtra("service_id", serviceId);
                            intent.putExtra("IsDynamicService", true);
                            // The mobile-to-DTH result sets the operator and the customer number,
                            // then reloads the operator's rows with that number carried over.
                            startActivityForResult(intent, PL_MOBILE_TO_DTH);
                        }
                    });

                    ViewUtils.applyClickEffect(buttonName);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.width = 0;

                    buttonGrid.addView(button, layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A plan sheet of "" or "null" adds no button. Otherwise the sheet value is handed to
        // DTHPlanImage.
        if (!serviceParameters.getPlan_sheet().equals("") && !serviceParameters.getPlan_sheet().equals("null")) {
            View button = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
            TextView buttonName = button.findViewById(R.id.button);
            buttonName.setText(R.string.plan_sheet);
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Service.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(buttonName);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.width = 0;
            buttonGrid.addView(button, layoutParams);
        }

        // The grid appears only when at least one button was added.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        try {
            // Populate selected saved parameters
            for (int i = 0; i < savedParameters.size(); i++) {
                ServiceParametersDetails savedDetails = savedParameters.get(i);

                ArrayList<ServiceParametersDetails> parameters1 = serviceParameters.getParamsList();
                for (int x = 0; x < parameters1.size(); x++) {
                    ServiceParametersDetails details = parameters1.get(x);

                    if (savedDetails.getBackendName().equals(details.getBackendName())) {
                        View paramView = parametersLayout.getChildAt(x);
                        EditText textInput = paramView.findViewById(R.id.txtParameter);
                        // The lookup watcher is removed before setText, because setting a valid
                        // number would fire another lookup and rebuild the rows again. It is
                        // re-added only when the new row asks for the operator check.
                        if (details.getBackendName().equals("number")) {
                            textInput.removeTextChangedListener(parameterWatcher);
                        }
                        String value = savedDetails.getValue();

                        // Select rows store {"key","value"} JSON. The key restores the hidden id
                        // and the value the visible text. A JSON error here stops the remaining
                        // restores, because the try surrounds the whole loop.
                        if (details.getField().equals("select")) {
                            TextView parameterId = paramView.findViewById(R.id.tvParameterID);

                            JSONObject savedObject = new JSONObject(value);
                            parameterId.setText(savedObject.getString("key"));
                            value = savedObject.getString("value");
                        }

                        textInput.setText(value);

                        if (details.getBackendName().equals("number") && details.getOperator_check().equals("1")) {
                            textInput.addTextChangedListener(parameterWatcher);
                        }

                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The permission and location flow starts only after all rows exist, since the location
        // callback writes into the latitude and longitude rows by index.
        if (hasLocationParam) {
            checkLocationPermission();
        }

        Intent intent = getIntent();
        // Launch extras Number and Amount prefill the VIP-number row and the amount row and lock
        // both. The amount row is shown even if the operator marked it non-editable and hidden.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");

            try {
                String extraParameter = "3";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);

                    parameterId.setText(number);
                    textInput.setText(number);
                    textInput.setEnabled(false);
                }
                String backendName = "amount";
                position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    textInput.setText(amount);
                    view.setVisibility(View.VISIBLE);
                    textInput.setEnabled(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final Boolean validateInputs(Boolean isCheckBalance) {
        Boolean isValid = true;

        // The operator check runs first. Only when an operator is selected are the required rows
        // checked, in order, stopping at the first failure.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersList.size(); i++) {
                ServiceParametersDetails details = parametersList.get(i);
                if (details.getRequired().equals("1")) {
                    View v = parametersLayout.getChildAt(i);
                    // A required select row passes only when its hidden id is neither empty nor
                    // "0", which is exactly what the reset paths write.
                    if (details.getField().equals("select")) {
                        TextView id = v.findViewById(R.id.tvParameterID);
                        if (FormFields.trimmedTextEquals(id, "") || FormFields.trimmedTextEquals(id, "0")) {
                            isValid = false;
                            AppUtils.showToast(this, "Please select " + details.getParamName() + ".");
                            break;
                        }
                    } else if (details.getField().equals("date")) {
                        EditText textInput = v.findViewById(R.id.txtParameter);
                        if (FormFields.trimmedTextEquals(textInput, "")) {
                            isValid = false;
                            AppUtils.showToast(this, "Please enter " + details.getParamName() + ".");
                            break;
                        }
                    } else {
                        EditText textInput = v.findViewById(R.id.txtParameter);

                        // A required amount is parsed as a double, and an unparsable value counts
                        // as 0.0. For example, an empty field or "abc" fails only when
                        // isCheckBalance is true, while "10" passes.
                        if (details.getBackendName().equals("amount")) {
                            Double amount;
                            try {
                                amount = Double.parseDouble(textInput.getText().toString().trim());
                            } catch (Exception ex) {
                                amount = 0.0;
                            }
                            if (isCheckBalance && amount.compareTo(0.0) <= 0) {
                                isValid = false;
                                textInput.setError("Please enter " + details.getParamName() + ".");
                                textInput.requestFocus();
                                break;
                            }
                        } else if (FormFields.trimmedTextEquals(textInput, "")) {
                            isValid = false;
                            textInput.setError("Please enter " + details.getParamName() + ".");
                            textInput.requestFocus();
                            break;
                        }
                    }
                }
            }
        }
        // The first failure breaks the loop, so only one message or field error is shown at a
        // time.
        return isValid;
    }

    public final void openOperatorPicker() {
        // Saves the current values as a draft before the picker opens, so a new operator's rows
        // can be refilled. If no details were loaded yet, the exception is caught and the old
        // draft stays.
        saveParamsToDraft();

        Intent intent = new Intent(this, SelectOperatorNew.class);
        intent.putExtra("OperatorList", operators);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, PL_CHANGE_OPERATOR);
    }

    /**
     * Returns the first row whose extra_parameter equals the code, or -1. The index is valid both
     * in the parameter list and in parametersLayout. Codes are compared as strings, for example
     * "1" for the circle row.
     */
    public final int findParamIndexByExtraParameter(String extraParameter) {
        int index = -1;

        ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
        for (int i = 0; i < parametersList.size(); i++) {
            ServiceParametersDetails details = parametersList.get(i);

            if (details.getExtra_parameter().equals(extraParameter)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void onAddMoneyClick(View view) {
    }

    @Override
    public final void onSettings(Boolean isUPIAllowed, Boolean isUPIAppsAllowed, Boolean isBankTransferAllowed, Boolean isICICIBanksAllowed, Boolean isCollectPayAllowed, Boolean isVPAAllowed, String UPIMsg, String UPIAppsMsg, String BankTransferMsg, String ICICIBanksMsg, Boolean isPaymentGatewayIntegrated, String PaymentGatewayMsg) {
        // Builds the add-money dialog from the settings flags. The UPI, UPI-apps, gateway,
        // bank-specific and collect-pay rows follow their flags, while the bank-transfer row keeps
        // its layout visibility.
        AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);

        View dialogView = LayoutInflater.from(Service.this).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView pgUPILayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);

        TextView upiMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView upiAppsMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView pgUPIMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciBanksMsg = dialogView.findViewById(R.id.tvICICIMsg);
        TextView vpaMsg = dialogView.findViewById(R.id.tvVPAMsg);

        upiMsg.setText(UPIMsg);
        upiAppsMsg.setText(UPIAppsMsg);
        pgUPIMsg.setText(PaymentGatewayMsg);
        iciciBanksMsg.setText(ICICIBanksMsg);
        // The VPA row is always hidden here and its message blank. Its listener only dismisses the
        // dialog.
        vpaMsg.setText("");

        if (isUPIAllowed) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (isUPIAppsAllowed) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (isPaymentGatewayIntegrated) {
            pgUPILayout.setVisibility(View.VISIBLE);
        } else {
            pgUPILayout.setVisibility(View.GONE);
        }

        if (isICICIBanksAllowed) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (isCollectPayAllowed) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }

        vpaLayout.setVisibility(View.GONE);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // A transparent window background lets the dialog's own rounded layout show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(). Each one receives the activity and the dialog it
        // should act on.
        upiLayout.setOnClickListener(new AddMoneyClickListener(Service.this, dialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(Service.this, dialog));
        upiAppsLayout.setOnClickListener(new SelectUPIAppClickListener(Service.this, dialog));
        pgUPILayout.setOnClickListener(new AddMoneyPaytmClickListener(Service.this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyICICIClickListener(Service.this, dialog));
        collectPayRequestLayout.setOnClickListener(new CollectPayRequestClickListener(Service.this, dialog));
        vpaLayout.setOnClickListener(new DialogDismissClickListener(dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, pgUPILayout, iciciLayout, collectPayRequestLayout);
    }

    @Override
    public final void onValue(String walletBalance) {
        // The balance string is shown exactly as delivered, with no formatting.
        walletBalanceView.setText(walletBalance);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch except PL_LOCATION needs RESULT_OK and non-null data. A cancelled picker
        // therefore leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // A new operator only needs a reload here. openOperatorPicker already saved the draft that
        // populateParameters restores.
        if (requestCode == PL_CHANGE_OPERATOR && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorId);
            operatorNameInput.setText(operatorName);

            reloadOperatorDetails();
        } else if (requestCode == PL_CHANGE_CIRCLE && resultCode == RESULT_OK && data != null) {
            // The circle picker returns an id and a name. They fill the hidden id and the visible
            // text of the row with extra_parameter "1".
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");

            try {
                String extraParameter = "1";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);

                    parameterId.setText(circleID);
                    textInput.setText(circleName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_PLANS && resultCode == RESULT_OK && data != null) {
            // The plan description is shown only when an amount row exists to receive the amount.
            String amount = data.getStringExtra("Amount");
            String description = data.getStringExtra("Description");

            try {
                String backendName = "amount";
                int position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    textInput.setText(amount);

                    planView.setText(description);
                    planView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_BILL_PAY && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // Only a submitted response is handled here; any other response returns to the form
            // silently. The dialog cannot be cancelled, so its OK button, through
            // ServiceDismissFinishListener, is the way out.
            if (response.equals(ResultCodes.SUBMITTED.toString())) {
                String message = getResources().getString(R.string.payment_request_submitted);

                String number = "";

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView title = view.findViewById(R.id.tvTitle);
                    ImageView operatorIcon = view.findViewById(R.id.ivOperator);
                    TextView numberView = view.findViewById(R.id.tvNumber);
                    TextView operatorView = view.findViewById(R.id.tvOperatorCircle);
                    TextView amountView = view.findViewById(R.id.tvAmount);
                    Button okButton = view.findViewById(R.id.btnOk);

                    title.setText(message);

                    operatorIcon.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));

                    // Summarises every visible row except the amount, one per line, with select
                    // rows showing their "value" text. For example, a number row and a circle row
                    // produce "number\ncircle name".
                    ArrayList<ServiceParametersDetails> list = serviceParameters.getParamsList();
                    for (int i = 0; i < list.size(); i++) {
                        ServiceParametersDetails details = list.get(i);
                        if (!details.getBackendName().equals("amount") && !details.getField().equals("hidden")) {
                            if (!number.equals("")) {
                                number += "\n";
                            }
                            if (details.getField().equals("select")) {
                                JSONObject object = new JSONObject(details.getValue());
                                number += object.getString("value");
                            } else {
                                number += details.getValue();
                            }
                        }
                    }

                    numberView.setText(number);
                    operatorView.setText(operatorNameInput.getText().toString());
                    amountView.setText(getResources().getString(R.string.rupee) + amount);

                    builder.setView(view);

                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    okButton.setOnClickListener(new ServiceDismissFinishListener(this, dialog));
                    ViewUtils.applyClickEffect(okButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == PL_UNIT_NUMBER && resultCode == RESULT_OK && data != null) {
            // The unit id fills both the hidden id and the visible text of the row with
            // extra_parameter "2".
            String unitNo = data.getStringExtra("UnitID");

            try {
                String extraParameter = "2";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);

                    parameterId.setText(unitNo);
                    textInput.setText(unitNo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_VIP_NUMBER && resultCode == RESULT_OK && data != null) {
            // The VIP number fills row code "3", and its amount fills the amount row, which is
            // made visible.
            String mobileNo = data.getStringExtra("Number");
            String amount = data.getStringExtra("Amount");

            try {
                String extraParameter = "3";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);

                    parameterId.setText(mobileNo);
                    textInput.setText(mobileNo);
                }

                String backendName = "amount";
                position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    textInput.setText(amount);
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_MOBILE_TO_DTH && resultCode == RESULT_OK && data != null) {
            // The number is written into the current row and then drafted before
            // reloadOperatorDetails clears the rows, so the customer number reappears in the new
            // operator's form.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String customerId = data.getStringExtra("CustomerNumber");

            operatorIdView.setText(operatorId);
            operatorNameInput.setText(operatorName);
            try {
                String backendName = "number";
                int position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);

                    textInput.setText(customerId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            saveParamsToDraft();
            reloadOperatorDetails();
        } else if (requestCode == PL_OTT_DTH && resultCode == RESULT_OK && data != null) {
            // The OTT plan id goes into the hidden id, its plan code into the text, and its
            // duration and day count into the remark. Its amount fills the amount row, which is
            // made visible.
            OTTPlan ottPlan = (OTTPlan) data.getSerializableExtra("Plan");

            try {
                String extraParameter = "6";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);
                    TextView remarkView = view.findViewById(R.id.tvParameterRemark);

                    parameterId.setText(ottPlan.getPlan_id());
                    textInput.setText(ottPlan.getPlanCode());
                    remarkView.setText(getResources().getString(R.string.duration) + ": " + ottPlan.getDuration() + " [" + ottPlan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
                    remarkView.setVisibility(View.VISIBLE);
                }

                String backendName = "amount";
                position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    textInput.setText(ottPlan.getAmount());
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_SET_TOP_BOX && resultCode == RESULT_OK && data != null) {
            // The box name is used as both the hidden id and the text of row code "4". BoxID is
            // then posted to fetch packages, and that reply refills dthBoxPackages for row code
            // "5".
            String name = data.getStringExtra("Name");
            String boxId = data.getStringExtra("BoxID");

            try {
                String extraParameter = "4";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);

                    parameterId.setText(name);
                    textInput.setText(name);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            requestType = typeDthPackages;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("box_id", AppUtils.encrypt(boxId));
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.BOX_PACKAGES, postData, this, true);
            task.send();
        } else if (requestCode == PL_OTT_SUBSCRIPTION && resultCode == RESULT_OK && data != null) {
            // The package name fills row code "5", its key and description become the remark on
            // two lines, and its amount fills the amount row, which is made visible.
            String name = data.getStringExtra("Name");
            String amount = data.getStringExtra("Amount");
            String key = data.getStringExtra("Key");
            String description = data.getStringExtra("Description");

            try {
                String extraParameter = "5";
                int position = findParamIndexByExtraParameter(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    TextView parameterId = view.findViewById(R.id.tvParameterID);
                    TextView remarkView = view.findViewById(R.id.tvParameterRemark);

                    parameterId.setText(name);
                    textInput.setText(name);
                    remarkView.setText("Key: " + key + "\n" + description);
                    remarkView.setVisibility(View.VISIBLE);
                }
                String backendName = "amount";
                position = findParamIndexByBackendName(backendName);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    EditText textInput = view.findViewById(R.id.txtParameter);
                    textInput.setText(amount);
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == PL_RECEIPT && resultCode == RESULT_OK && data != null) {
            // The receipt response is handed to AppUtils.showRechargeStatus along with this
            // activity.
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response, this, this);
        } else if (requestCode == PL_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            EditText textInput = null;
            Uri contactData = data.getData();
            // The picker returns a phone-row Uri, so the NUMBER column can be read. The cursor is
            // closed whether or not a row was found.
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Separators are stripped first. A number that is not yet ten characters loses a
                // leading +91 or 91. For example, "+91 12345 67890" becomes "+911234567890" and
                // then "1234567890". A ten-digit number that happens to start with 91 is kept
                // whole.
                number = PhoneNumberUtils.stripSeparators(number);

                if (number.length() != 10) {
                    if (number.startsWith("+91")) {
                        number = number.substring(3);
                    } else if (number.startsWith("91")) {
                        number = number.substring(2);
                    }
                }

                // The number goes into the row with backend name "number". Without such a row it
                // is dropped.
                String extraParameter = "number";
                int position = findParamIndexByBackendName(extraParameter);
                if (position > -1) {
                    View view = parametersLayout.getChildAt(position);
                    textInput = view.findViewById(R.id.txtParameter);
                }

                if (textInput != null) {
                    textInput.setText(number);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == PL_LOCATION) {
            // This is the reply from the location-settings resolution dialog. OK retries the
            // updates, while cancel shows a dialog that cannot be dismissed and leads back to the
            // permission check.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDisabledDialog();
                    break;
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The customer-care item calls at once when call permission is held. Otherwise it requests
        // the permission with code 6479 and calls after it is granted. The rationale result is not
        // used.
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission replies are routed by request code: location, call (6479) and contacts
        // (6571). Only the first grant result is checked, since each request asks for a single
        // permission.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomerCare();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new RequestHandler is sent on every resume, with this activity in three listener
        // roles, so the data it delivers is refreshed whenever the screen returns to the front.
        RequestHandler requestHandler = new RequestHandler(this, this, this, false, 6);
        requestHandler.sendRequest();
    }

    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        // The recent list is rebuilt from scratch on each delivery, with a divider between entries
        // but none before the first.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View rechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = rechargeView.findViewById(R.id.ivOperator);
            TextView mobileNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView rechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusView = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> transactionsData = list.get(i);
            final String transactionId = transactionsData.get("recharge_id");
            String operatorId = transactionsData.get("operator_id");

            String operatorImageName = transactionsData.get("operator_image");
            AppUtils.loadBannerImage(this, operatorImage, operatorImageName);
            mobileNumber.setText(transactionsData.get("number"));
            rechargeAmount.setText(transactionsData.get("amount"));
            rechargeDate.setText(transactionsData.get("date"));

            String status = transactionsData.get("status");
            // The status text and colour come from matching TransactionStatus names. An
            // unrecognised status keeps the layout's default text.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Each row opens transaction handling with its own status and recharge id.
            rechargeView.setOnClickListener(new ServiceTransactionClickListener(this, status, transactionId));
            ViewUtils.applyClickEffect(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    @Override
    public final void onCircles(ArrayList<Circle> circles) {
        // The loaded circles are passed to the circle picker, whose choice returns under
        // PL_CHANGE_CIRCLE.
        Intent intent = new Intent(Service.this, SelectCircle.class);
        intent.putExtra("CircleList", circles);
        intent.putExtra("IsDynamicService", true);
        startActivityForResult(intent, PL_CHANGE_CIRCLE);
    }

    /**
     * Downloads one operator's icon off the main thread. The result becomes a new Operator with
     * the bitmap, replacing the old entry in operators.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] param) {
            operator = ((Operator[]) param)[0];
            Bitmap bitmap = null;
            // An empty image name skips the download and yields a null bitmap, as does any
            // download or decode error.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_URL + operator.getImage_name();
                // The try-with-resources closes the stream whether or not decoding succeeds.
                try (InputStream i = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                    bitmap = BitmapFactory.decodeStream(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;

            super.onPostExecute(bitmap);

            // The entry is located by operator id when the task finishes, not by its original
            // index, so the replacement targets whatever list operators refers to at that moment.
            Operator obj = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(position, obj);
        }
    }

    public final void reloadOperatorDetails() {
        // Everything built for the previous operator is hidden and removed before the request.
        // populateParameters only appends, so leftover rows would break the index match with the
        // new parameter list.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        operatorRemarkView.setVisibility(View.GONE);

        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();
        planView.setText("");

        requestType = typeOperatorDetails;
        HashMap<String, String> postData = new HashMap<>();
        postData.put("operator_id", AppUtils.encrypt(operatorIdView.getText().toString().trim()));
        ApiRequestTask task = new ApiRequestTask(Service.this, Service.this, ApiUrls.OPERATOR_DETAILS, postData, Service.this, true);
        task.send();
    }

    public final void pickContact() {
        // Picking from phone content returns a Uri to a phone row, which the PL_PICK_CONTACT
        // branch reads. When no app can handle the pick, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, PL_PICK_CONTACT);
        } catch (ActivityNotFoundException exp) {
            exp.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Returns the first row whose backend name matches, or -1. Callers use the result as both a
     * list index and a child index.
     */
    public final int findParamIndexByBackendName(String backendName) {
        int index = -1;

        ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
        for (int i = 0; i < parametersList.size(); i++) {
            ServiceParametersDetails details = parametersList.get(i);

            if (details.getBackendName().equals(backendName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Writes each row's current value into its parameter entry. Select rows store {"key": hidden
     * id, "value": visible text}, and every other row stores its trimmed text. Bill fetch, draft
     * restore and the submitted dialog all parse this format. An exception stops the loop, leaving
     * earlier rows saved.
     */
    public final void saveParamValues() {
        try {
            ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersList.size(); i++) {
                ServiceParametersDetails details = parametersList.get(i);

                View view = parametersLayout.getChildAt(i);
                EditText textInput = view.findViewById(R.id.txtParameter);

                String value = "";
                if (details.getField().equals("select")) {
                    TextView parameterId = view.findViewById(R.id.tvParameterID);
                    JSONObject object = new JSONObject();
                    object.put("key", parameterId.getText().toString().trim());
                    object.put("value", textInput.getText().toString().trim());
                    value = object.toString();
                } else {
                    value = textInput.getText().toString().trim();
                }
                details.setValue(value);

                parametersList.set(i, details);
                serviceParameters.setParamsList(parametersList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void checkLocationPermission() {
        // Without fine-location permission a request is made with PERMISSION_REQUEST. With
        // permission, updates start directly.
        if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = Service.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (showRationale) {
                ActivityCompat.requestPermissions(Service.this, permissions, PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(Service.this, permissions, PERMISSION_REQUEST);
            }
        } else {
            startLocationUpdates();
        }
    }

    public final void startLocationUpdates() {
        // Any earlier request is removed before the client and callback are replaced, so at most
        // one callback stays registered.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient client = new SettingsClient(Service.this);

        //Callback which is receives response from the location request
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // Only one fix is needed, so the callback removes its own registration on the
                // first result.
                Location location = locationResult.getLastLocation();
                //Remove location request
                Task removeTask = locationClient.removeLocationUpdates(locationCallback);
                removeTask.addOnCompleteListener(Service.this, new IgnoreResultListener());
                removeTask.addOnSuccessListener(Service.this, new IgnoreResultListener()).addOnFailureListener(Service.this, new OnFailureLogger());

                // A fix fills the latitude and longitude rows with Double.toString, for example
                // 12.5 becoming "12.5". A null fix only shows a toast and leaves the rows as they
                // were.
                if (location != null) {

                    Double longitude = location.getLongitude();
                    Double latitude = location.getLatitude();

                    String backendName = "latitude";
                    int position = findParamIndexByBackendName(backendName);
                    if (position > -1) {
                        View view = parametersLayout.getChildAt(position);
                        EditText textInput = view.findViewById(R.id.txtParameter);

                        textInput.setText(latitude.toString());
                    }
                    backendName = "longitude";
                    position = findParamIndexByBackendName(backendName);
                    if (position > -1) {
                        View view = parametersLayout.getChildAt(position);
                        EditText textInput = view.findViewById(R.id.txtParameter);

                        textInput.setText(longitude.toString());
                    }
                } else {
                    AppUtils.showToast(Service.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        /**
         *Create a new location request
         */
        LocationRequest request = DeviceChecks.newLocationRequest();
        /**
         *Priority value is set to HIGH_ACCURACY
         */
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        /**
         * Task which checks settings of the device
         */
        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, client);

        /**
         * Callback invoked if the settings sent are satisfied
         */
        task.addOnSuccessListener(Service.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object settingsResponse) {
                // Updates are requested only after the settings check succeeds, delivered on the
                // calling thread's looper.
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });

        /**
         * Callback invoked if the settings are not satisfied and
         * GPS needs to enabled and checks for the error code
         * and displays a dialog
         */
        task.addOnFailureListener(Service.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // A resolvable failure opens the system settings prompt, whose answer returns to
                // onActivityResult under PL_LOCATION. When settings cannot be changed, a GPS toast
                // is shown. Other status codes do nothing.
                switch (((ApiException) exception).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            ResolvableApiException rae = (ResolvableApiException) exception;
                            rae.startResolutionForResult(Service.this, PL_LOCATION);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(Service.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(Service.this, getResources().getString(R.string.gps_not_enabled));
                }
            }
        });
    }

    public final void showLocationDisabledDialog() {
        // The dialog cannot be cancelled and has only an enable button, which reruns the
        // permission check. The user is therefore sent back into the location flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        // A failure in show() is caught and logged.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void callCustomerCare() {
        try {
            // Dials the operator's customer_care number as a tel: Uri. Callers check CALL_PHONE
            // first, and any exception, including details not yet being loaded, is logged.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            String customerCare = serviceParameters.getCustomer_care();
            callIntent.setData(Uri.parse("tel:" + customerCare));
            startActivity(callIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Captures row values in the same JSON format as saveParamValues, then assigns the parameter
     * list to savedParameters. After the next details reply, populateParameters copies matching
     * values into the new rows by backend name.
     */
    public final void saveParamsToDraft() {
        try {
            ArrayList<ServiceParametersDetails> parametersList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersList.size(); i++) {
                ServiceParametersDetails details = parametersList.get(i);

                View view = parametersLayout.getChildAt(i);
                EditText textInput = view.findViewById(R.id.txtParameter);

                String value = "";
                if (details.getField().equals("select")) {
                    TextView parameterId = view.findViewById(R.id.tvParameterID);
                    JSONObject object = new JSONObject();
                    object.put("key", parameterId.getText().toString().trim());
                    object.put("value", textInput.getText().toString().trim());
                    value = object.toString();
                } else {
                    value = textInput.getText().toString().trim();
                }
                details.setValue(value);

                parametersList.set(i, details);
            }

            savedParameters = parametersList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showPaymentOptions(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);

            // Required keys are read with getString, so a missing one throws JSONException and no
            // dialog appears. Flags are true only for the exact text "1".
            JSONObject object = new JSONObject(result);
            Boolean isUPIAllowed = object.getString("upi").equals("1");
            Boolean isUPIAppsAllowed = object.getString("upi_apps").equals("1");
            String UPIMsg = object.getString("upi_msg");
            String UPIAppsMsg = object.getString("upi_app_msg");
            Boolean isPaymentGatewayIntegrated = object.getString("pgw_status").equals("1");
            Boolean isPaymentGatewayNetBankingAllowed = object.getString("pgw_netbanking").equals("1");
            Boolean isPaymentGatewayUPIAllowed = object.getString("pgw_upi").equals("1");

            Boolean isPaymentGatewayDebitCardAllowed;
            // Several keys have fallbacks: pgw_debit_card falls back to pgw_card, and each gateway
            // message falls back to an older key. The debit-card message defaults to the general
            // gateway message.
            if (object.has("pgw_debit_card")) {
                isPaymentGatewayDebitCardAllowed = object.getString("pgw_debit_card").equals("1");
            } else {
                isPaymentGatewayDebitCardAllowed = object.getString("pgw_card").equals("1");
            }

            Boolean isPaymentGatewayCreditCardAllowed = object.getString("pgw_credit_card").equals("1");
            Boolean isPaymentGatewayWalletAllowed = object.getString("pgw_wallet").equals("1");
            String PaymentGatewayMsg = object.getString("pgw_msg");

            String PaymentGatewayCCMsg;
            if (object.has("pg_cc_message")) {
                PaymentGatewayCCMsg = object.getString("pg_cc_message");
            } else {
                PaymentGatewayCCMsg = object.getString("cc_msg");
            }

            String PaymentGatewayDCMsg = PaymentGatewayMsg;
            if (object.has("pg_dc_message")) {
                PaymentGatewayDCMsg = object.getString("pg_dc_message");
            }

            String PaymentGatewayNBMsg;
            if (object.has("pg_nb_message")) {
                PaymentGatewayNBMsg = object.getString("pg_nb_message");
            } else {
                PaymentGatewayNBMsg = object.getString("nb_msg");
            }

            String PaymentGatewayUPIMsg;
            if (object.has("pg_upi_message")) {
                PaymentGatewayUPIMsg = object.getString("pg_upi_message");
            } else {
                PaymentGatewayUPIMsg = object.getString("pg_upi_msg");
            }

            String PaymentGatewayWalletMsg;
            if (object.has("pg_wallet_message")) {
                PaymentGatewayWalletMsg = object.getString("pg_wallet_message");
            } else {
                PaymentGatewayWalletMsg = object.getString("wallet_msg");
            }

            // The VPA flag, its message and the VPA value are optional and default to false or an
            // empty string.
            Boolean isCashfreeVPAAllowed = false;
            if (object.has("cashfree_vpa")) {
                isCashfreeVPAAllowed = object.getString("cashfree_vpa").equals("1");
            }

            String CashfreeVPAMsg = "";
            if (object.has("cashfree_vpa_msg")) {
                CashfreeVPAMsg = object.getString("cashfree_vpa_msg");
            }

            String vpaNumber = "";
            if (object.has("vpa")) {
                vpaNumber = object.getString("vpa");
            }

            View dialogView = LayoutInflater.from(Service.this).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUPILayout = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCreditCardLayout = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDebitCardLayout = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNetBankingLayout = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pgValletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);

            TextView upiMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView upiAppsMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView iciciBanksMsg = dialogView.findViewById(R.id.tvICICIMsg);
            TextView pgUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView pgCreditCardMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView pgDebitCardMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView pgNetBankingMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView pgVPAMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsg = dialogView.findViewById(R.id.tvVPAMsg);

            upiMsg.setText(UPIMsg);
            upiAppsMsg.setText(UPIAppsMsg);
            iciciBanksMsg.setText("");
            pgUPIMsg.setText(PaymentGatewayUPIMsg);
            pgCreditCardMsg.setText(PaymentGatewayCCMsg);
            pgDebitCardMsg.setText(PaymentGatewayDCMsg);
            pgNetBankingMsg.setText(PaymentGatewayNBMsg);
            pgVPAMsg.setText(PaymentGatewayWalletMsg);
            vpaMsg.setText(CashfreeVPAMsg);

            if (isUPIAllowed) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (isUPIAppsAllowed) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // The bank-specific row and the collect-pay row are always hidden in this dialog,
            // whatever the flags say.
            iciciLayout.setVisibility(View.GONE);
            collectPayRequestLayout.setVisibility(View.GONE);

            // Gateway rows appear only when the gateway is integrated and their own flag is set.
            // Otherwise all five are hidden.
            if (isPaymentGatewayIntegrated) {
                if (isPaymentGatewayUPIAllowed) {
                    pgUPILayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPILayout.setVisibility(View.GONE);
                }

                if (isPaymentGatewayCreditCardAllowed) {
                    if (isPaymentGatewayCreditCardAllowed) {
                        pgCreditCardLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    pgCreditCardLayout.setVisibility(View.GONE);
                }

                if (isPaymentGatewayDebitCardAllowed) {
                    pgDebitCardLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDebitCardLayout.setVisibility(View.GONE);
                }

                if (isPaymentGatewayNetBankingAllowed) {
                    pgNetBankingLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNetBankingLayout.setVisibility(View.GONE);
                }

                if (isPaymentGatewayWalletAllowed) {
                    pgValletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgValletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUPILayout.setVisibility(View.GONE);
                pgCreditCardLayout.setVisibility(View.GONE);
                pgDebitCardLayout.setVisibility(View.GONE);
                pgNetBankingLayout.setVisibility(View.GONE);
                pgValletLayout.setVisibility(View.GONE);
            }

            if (isCashfreeVPAAllowed) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // The VPA value is copied to a local that is never reassigned, as the anonymous
            // listener below requires.
            String finalVpaNumber = vpaNumber;
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoney.class);
                    startActivity(intent);
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, FundRequest.class);
                    startActivity(intent);
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            // All five gateway rows open the same add-money screen. A single boolean extra (upi,
            // credit_card, debit_card, netbanking or wallet) tells it which method to use.
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCreditCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDebitCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNetBankingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgValletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // The VPA row forwards the server's vpa value to the VPA add-money screen.
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalVpaNumber);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout, pgUPILayout, pgCreditCardLayout, pgDebitCardLayout, pgNetBankingLayout, pgValletLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onDestroy() {
        // Removes the location callback so a late fix cannot write into the rows of a destroyed
        // activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the action-bar up arrow as a back press, then returns the default result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
