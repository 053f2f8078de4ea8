/*
 * Runs the screen for one payment service. It loads the operator list, then, once an operator is
 * chosen, fetches that operator's parameter description and builds an input form and a set of
 * action buttons from it. Every server reply arrives in onResult, which picks how to parse it from
 * the shared requestMode field, so each request sets requestMode just before it is sent. Parameter
 * i in serviceParameters and child i of parametersLayout belong together, and the index helpers
 * rely on that order. Field values are copied into the parameters by commitParameterValues before
 * submission, or into savedParameters by cacheParameterValues so a rebuilt form can refill them.
 */
package com.fennotro.services;

import com.fennotro.data.IgnoreResultListener;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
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
import android.widget.DatePicker;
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
import androidx.appcompat.widget.AppCompatButton;
import com.fennotro.data.ViewHelpers;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.Circle;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.CircleListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TextFormat;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import dates.DateConverter;
import com.google.android.gms.location.SettingsClient;
import app.core.RequestHandler;
import tasks.OperatorListTask;
import app.ui.listeners.Service1DismissFinishListener;
import app.ui.listeners.DatePickerFillListenerB;
import app.ui.listeners.Service1TransactionClickListener;
import app.ui.listeners.Service1ExitDialogListener;

import java.io.InputStream;
import java.math.BigDecimal;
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
 * Acts as the listener for its own network requests (onResult), for a single string shown as the
 * wallet balance (onValue), for a list of circles to choose from (onCircles) and for a list of
 * recent transactions (onList).
 */
public class Service1 extends AppCompatActivity implements ResponseListener, ValueCallback, CircleListener, ListResultListener {

    public LinearLayout parametersLayout;
    public LinearLayout recentRechargeLayout;
    public GridLayout buttonGrid;
    public TextView operatorIdView;
    public TextView operatorNameView;
    public TextView walletBalanceView;
    public TextView planView;
    public TextView operatorView;
    public TextView operatorRemarkView;
    /**
     * Operators returned by the server for this service. Icons are filled in later by
     * OperatorImageLoader, which swaps a new Operator into the same position. The whole list is
     * passed to the operator picker and searched by id for the icon that goes to ServiceConfirm.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Packages parsed from the box lookup reply. Each reply replaces the list rather than adding
     * to it.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    public RelativeLayout walletBalanceLayout;
    public AppCompatButton proceedButton;
    public LinearLayout recentTransactionsLayout;
    // Tells onResult which request the current response belongs to
    public Integer requestMode = 0;
    /**
     * The mode values are Integer objects, so onResult compares them with compareTo, which
     * compares their numeric values rather than object identity.
     */
    public final Integer operatorsMode = 1;
    public final Integer serviceInfoMode = 2;
    public final Integer numberLookupMode = 3;
    public final Integer billFetchMode = 4;
    public final Integer boxLookupMode = 5;
    public final Integer addMoneyMode = 6;
    /**
     * Set from the operator details reply and null until the first such reply has been parsed.
     * Code that may run earlier either checks for null or runs inside a try block.
     */
    public ServiceParameters serviceParameters;
    /**
     * Set by buildParameterForm when any parameter has the backend name latitude or longitude.
     * Location permission is asked for only in that case.
     */
    public Boolean needsLocation = false;
    public ServiceStatus serviceStatus;
    /**
     * Stay at zero until a location fix arrives. The same fix is also written into the latitude
     * and longitude fields of the form.
     */
    public Double longitude = 0.0000;
    public Double latitude = 0.0000;
    /**
     * Kept in fields so that an earlier callback can be removed before a new one is registered,
     * and again when the activity is destroyed.
     */
    public FusedLocationProviderClient fusedLocationProviderClient;
    public LocationCallback locationCallback;
    /**
     * Values captured by cacheParameterValues before the form is torn down. buildParameterForm
     * copies them back into fields that have the same backend name.
     */
    public ArrayList<ServiceParametersDetails> savedParameters = new ArrayList<>();
    public CarouselView carouselView;

    /**
     * Attached to each field whose operator_check is "1". Once the text is a valid mobile number
     * as AppUtils judges it, it asks the server which operator and circle the number belongs to.
     * The reply is handled in the numberLookupMode branch of onResult.
     */
    public final TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String number = editable.toString();
            // Empty text sends nothing, and neither does text that is not yet a valid number.
            if (number.length() > 0) {
                if (AppUtils.isValidMobile(number)) {
                    // Each change that leaves a valid number sends a new lookup. Editing one valid
                    // number into another valid one therefore sends a second request, and the
                    // later reply overwrites the operator again.
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("number", AppUtils.encode(editable.toString()));
                    postData.put("service_type", AppUtils.encode(serviceStatus.getService_id()));

                    // Set before sending, since onResult picks the parsing branch from this field
                    // when the reply comes in.
                    requestMode = numberLookupMode;

                    ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.CHECK_NUMBER_OPERATOR, postData, Service1.this, false);
                    request.send();
                }
            }
        }
    };

    /**
     * Downloads one operator's icon off the main thread and stores it back into the operators list
     * once the download has finished.
     */
    public final class OperatorImageLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Only the first element of the passed array is used.
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download and leaves the result null. A failed download
            // or decode is printed and also gives null, so the operator ends up with no icon.
            if(!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_URL + operator.getImage_name();
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            // Runs on the main thread, so replacing the list element here does not race with other
            // main thread code that reads operators.
            Bitmap icon = (Bitmap) o;
            super.onPostExecute(icon);
            // A fresh Operator with the same id, name and image name but the downloaded bitmap
            // replaces the old one. Its position is looked up again by id at this point rather
            // than remembered from when the download started.
            Operator o1 = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), icon);
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(position, o1);
        }
    }

    /**
     * Dispatches a server reply by requestMode. Replies flagged as updates are ignored. Because
     * the mode is read when the reply arrives, each reply is parsed by the branch of whichever
     * request last set requestMode.
     */
    @Override
    public final void onResult(String result, boolean isUpdate) {
        if (!isUpdate) {
            if (requestMode.compareTo(operatorsMode) == 0) {
                // A reply of "1" means no operator list is available. A message is shown and
                // operators keeps its previous contents.
                if (result.equals("1")) {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // The list is replaced, not cleared. Each parsed operator starts its own icon
                    // download right away, with a null icon until that download finishes.
                    operators = new ArrayList<>();
                    try {
                        JSONArray records = new JSONArray(result);
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);

                            String operator_id = record.getString("operator_id");
                            String operator_name = record.getString("operator_name");
                            String image_name = record.getString("icon");

                            Operator o = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(o);

                            OperatorImageLoader oil = new OperatorImageLoader();
                            oil.execute(new Operator[]{o});
                        }
                    } catch (Exception e) {
                        // A malformed reply stops parsing. Operators parsed up to that point stay
                        // in the list, each with its download already started.
                        e.printStackTrace();
                    }
                }

                // Runs after either branch. When the launching intent names an operator, it is
                // preselected and its details requested, so the user does not have to open the
                // picker.
                Intent intent = getIntent();
                // Both extras must be present; either one alone is ignored.
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    String operator_id = intent.getStringExtra("OperatorID");
                    String operatorName = intent.getStringExtra("OperatorName");

                    operatorIdView.setText(operator_id);
                    operatorNameView.setText(operatorName);

                    refreshOperator();
                }
            } else if (requestMode.compareTo(serviceInfoMode) == 0) {
                try {
                    // The reply holds the operator details and a JSON array string describing the
                    // form's parameters.
                    JSONObject response = new JSONObject(result);

                    String operator_id = response.getString("operator_id");
                    String operator_name = response.getString("operator_name");
                    String operator_code = response.getString("operator_code");
                    String service_id = response.getString("service_id");
                    String image_name = response.getString("icon");
                    String has_plan = response.getString("has_plan");
                    String has_roffer = response.getString("has_roffer");
                    String has_promo = response.getString("has_promo");
                    String has_bill = response.getString("has_bill");
                    String status = response.getString("status");
                    String parameters = response.getString("parameters");
                    String services = response.getString("services");
                    String amount_editable = response.getString("amount_editable");
                    // Optional keys fall back to an empty string. The display checks below treat
                    // that the same as the text "null".
                    String plan_sheet = response.has("plan_sheet") ? response.getString("plan_sheet") : "";
                    String operator_remark = response.has("operator_remark") ? response.getString("operator_remark") : "";
                    String amount_remark = response.has("amount_remark") ? response.getString("amount_remark") : "";
                    String customer_care = response.has("customer_care") ? response.getString("customer_care") : "";
                    String number_remark = response.has("number_remark") ? response.getString("number_remark") : "";
                    String order_amount = response.has("order_amount") ? response.getString("order_amount") : "";

                    // Each array entry becomes one ServiceParametersDetails, kept in array order.
                    // That order later becomes the order of the form fields and of the field views
                    // in parametersLayout.
                    ArrayList<ServiceParametersDetails> parametersDetailsList = new ArrayList<>();
                    JSONArray paramsList = new JSONArray(parameters);
                    for (int i = 0; i < paramsList.length(); i++) {
                        JSONObject param = paramsList.getJSONObject(i);

                        String paramName = param.getString("paramName");
                        String backendName = param.getString("backendName");
                        String field = param.getString("field");
                        String required = param.getString("required");
                        // Missing numeric flags default to "0", which the form treats as off or
                        // unlimited. Missing text settings default to "".
                        String maxlength = "0";
                        if(param.has("maxlength")) {
                            maxlength = param.getString("maxlength");
                        }
                        String is_number = "0";
                        if(param.has("is_number")) {
                            is_number = param.getString("is_number");
                        }
                        String extra_parameter = "0";
                        if(param.has("extra_parameter")) {
                            extra_parameter = param.getString("extra_parameter");
                        }
                        String operator_check = "0";
                        if(param.has("operator_check")) {
                            operator_check = param.getString("operator_check");
                        }
                        String bill_fetch = "";
                        if(param.has("bill_fetch")) {
                            bill_fetch = param.getString("bill_fetch");
                        }
                        String bill_pay = "";
                        if(param.has("bill_pay")) {
                            bill_pay = param.getString("bill_pay");
                        }
                        String capital = "";
                        if(param.has("capital")) {
                            capital = param.getString("capital");
                        }
                        String data = "";
                        if(param.has("data")) {
                            data = param.getString("data");
                        }
                        ServiceParametersDetails spd = new ServiceParametersDetails(paramName, backendName, field, required, maxlength, is_number, extra_parameter, operator_check, bill_fetch, bill_pay, capital, data);
                        parametersDetailsList.add(spd);
                    }

                    // Replacing serviceParameters here discards any values committed to the
                    // previous operator's parameters.
                    serviceParameters = new ServiceParameters(operator_id, operator_name, operator_code, service_id, image_name, has_plan, has_roffer, has_promo, has_bill, status, parametersDetailsList, services, amount_editable, plan_sheet, operator_remark, amount_remark, customer_care, number_remark, order_amount);

                    // The proceed button is hidden only for a bill service whose amount can't be
                    // edited, which leaves the bill fetch button as the way forward. Every other
                    // combination shows it.
                    if(has_bill.equals("1")) {
                        if(serviceParameters.getAmount_editable().equals("0")) {
                            proceedButton.setVisibility(View.GONE);
                        } else {
                            proceedButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    buildParameterForm();

                    // The operator remark stays hidden, as refreshOperator left it, when it is
                    // empty or the text "null".
                    if(!(serviceParameters.getOperator_remark().equals("") || serviceParameters.getOperator_remark().equals("null"))) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called even when parsing fails, so the options menu is rebuilt after every
                // details reply.
                invalidateOptionsMenu();
            } else if (requestMode.compareTo(numberLookupMode) == 0) {
                // Both failure replies, record not found and "1", clear the field whose
                // extra_parameter is "1": its id becomes "0" and its text empty, which
                // validateInputs treats as not selected.
                if(result.equals(ResultCodes.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.record_not_found));

                    try {
                        // A result of -1 means the form has no such field, and nothing is cleared.
                        int extra_parameter_number_index = findExtraParamIndex("1");

                        if (extra_parameter_number_index > -1) {
                            View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                            final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                            final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.equals("1")) {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.unable_to_fetch_operator));
                    try {
                        int extra_parameter_number_index = findExtraParamIndex("1");

                        if (extra_parameter_number_index > -1) {
                            View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                            final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                            final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On success the operator views and the extra_parameter "1" field take the
                    // operator and circle named in the reply.
                    String operatorID, operatorName, circleID, circleName;

                    try {
                        JSONObject response = new JSONObject(result);

                        operatorID = response.getString("operator_id");
                        operatorName = response.getString("operator_name");
                        circleID = response.getString("circle_id");
                        circleName = response.getString("circle_name");

                        operatorIdView.setText(operatorID);
                        operatorNameView.setText(operatorName);

                        try {
                            int extra_parameter_number_index = findExtraParamIndex("1");

                            if (extra_parameter_number_index > -1) {
                                View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                                final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                                final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                                // The circle id goes to the hidden id view and the name to the
                                // visible text, matching how select fields are read by
                                // commitParameterValues and validateInputs.
                                tvParameterID.setText(circleID);
                                txtParameter.setText(circleName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Values are cached first because refreshOperator removes every field
                        // view. buildParameterForm then refills the new operator's form from that
                        // cache, including the circle just written.
                        cacheParameterValues();
                        refreshOperator();
                    } catch (JSONException e) {
                        // A reply that isn't the expected JSON object clears the extra_parameter
                        // "1" field the same way the failure replies do.
                        e.printStackTrace();
                        try {
                            int extra_parameter_number_index = findExtraParamIndex("1");

                            if (extra_parameter_number_index > -1) {
                                View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                                final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                                final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                                tvParameterID.setText("0");
                                txtParameter.setText("");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (requestMode.compareTo(billFetchMode) == 0) {
                try {
                    JSONObject response = new JSONObject(result);

                    String status = response.getString("status");
                    // Success is either "1" or "true". The bill data is the nested bill object
                    // when present; otherwise it is the reply itself with its status key removed.
                    if (status.equals("1") || status.equals("true")) {
                        if (response.has("bill")) {
                            response = response.getJSONObject("bill");
                        } else {
                            response.remove("status");
                        }

                        // Carries the same extras as onProceedRechargeClick plus the bill JSON.
                        // ServiceConfirm's answer returns under request code 2001.
                        Intent intent = new Intent(Service1.this, ServiceConfirm.class);
                        intent.putExtra("service_id", serviceStatus.getService_id());
                        intent.putExtra("service_name", serviceStatus.getService_name());
                        intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                        intent.putExtra("operator_name", operatorNameView.getText().toString().trim());
                        // The icon is looked up by operator id in the operators list, so it is
                        // whatever the icon loader has stored by this moment.
                        byte[] operator_image = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                        intent.putExtra("operator_image", operator_image);
                        intent.putExtra("service_parameters", serviceParameters);

                        // The plan description is passed only for services with plans or R offers,
                        // and only when one has been picked.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planView.getText().toString().trim();
                            if (!plan.equals("")) {
                                intent.putExtra("plan", plan);
                            }
                        }

                        // The bill is passed on as a JSON string.
                        intent.putExtra("bill", response.toString());

                        startActivityForResult(intent, 2001);
                    } else {
                        // On a failed status the server's message is shown and no screen is
                        // opened.
                        AppUtils.showMessage(Service1.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(boxLookupMode) == 0) {
                // Each package needs package_name, amount, description and package_key. A record
                // missing any of them stops parsing, keeping the packages read so far.
                dthBoxPackages = new ArrayList<>();
                try {
                    JSONArray records = new JSONArray(result);
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);

                        String package_name = record.getString("package_name");
                        String amount = record.getString("amount");
                        String description = record.getString("description");
                        String package_key = record.getString("package_key");

                        DTHBoxPackage p = new DTHBoxPackage(package_name, description, amount, package_key);
                        dthBoxPackages.add(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestMode.compareTo(addMoneyMode) == 0) {
                // The reply is the add money settings object, which showAddMoneyDialog parses.
                showAddMoneyDialog(result);
            }
        }
    }

    /**
     * Builds one field view per parameter of serviceParameters, appended to parametersLayout in
     * list order, then adds the buttons the service enables, restores cached values, applies
     * values from the launching intent and finally asks for location if a field needs it. It
     * expects parametersLayout and buttonGrid to be empty, as refreshOperator leaves them.
     */
    public final void buildParameterForm() {
        // Reset so that a previous operator's location parameters don't carry over.
        needsLocation = false;
        ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
        for (int i = 0; i < parametersDetailsList.size(); i++) {
            ServiceParametersDetails spd = parametersDetailsList.get(i);

            String field_type = spd.getField();
            String param_name = spd.getParamName();
            String required = spd.getRequired();
            String maxlength = spd.getMaxlength();
            String is_number = spd.getIs_number();
            // A maxlength that isn't a whole number leaves 0, which adds no length filter. For
            // example "10" limits input to 10 characters while "" or "0" gives no limit.
            Integer max_length = 0;
            try {
                max_length = Integer.parseInt(maxlength);
            } catch (Exception ignored) {}
            String operator_check = spd.getOperator_check();

            // select and date get their own layouts. Every other field type, hidden included, uses
            // the plain layout.
            int resource_id = R.layout.service_parameter_view;
            if(field_type.equals("select")) {
                resource_id = R.layout.service_parameter_select_view;
            } else if(field_type.equals("date")) {
                resource_id = R.layout.service_parameter_date_view;
            }

            // Inflated without a parent, so the view takes its layout parameters from
            // parametersLayout when it is added.
            View service_parameter_view = LayoutInflater.from(Service1.this).inflate(resource_id, null);

            final TextView tvParameter = service_parameter_view.findViewById(R.id.tvParameter);
            final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
            ImageView ivParameter = service_parameter_view.findViewById(R.id.ivParameter);
            final TextView tvParameterRemark = service_parameter_view.findViewById(R.id.tvParameterRemark);

            tvParameter.setText(param_name);
            txtParameter.setHint(param_name);

            // Only amount and number fields show remarks, and a remark is skipped when it is empty
            // or the text "null".
            if(spd.getBackendName().equals("amount")) {
                ivParameter.setImageResource(R.drawable.ic_baseline_currency_rupee_24);

                if (!(serviceParameters.getAmount_remark().equals("") || serviceParameters.getAmount_remark().equals("null"))) {
                    String remark = serviceParameters.getAmount_remark();
                    tvParameterRemark.setText(remark);
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if(spd.getBackendName().equals("number")) {
                if (!(serviceParameters.getNumber_remark().equals("") || serviceParameters.getNumber_remark().equals("null"))) {
                    String remark = serviceParameters.getNumber_remark();
                    tvParameterRemark.setText(remark);
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if(spd.getBackendName().equals("latitude") || spd.getBackendName().equals("longitude")) {
                needsLocation = true;
            }

            if (required.equals("1")) {
                // Here being required only changes the label; validateInputs does the actual
                // checking.
                AppUtils.markRequiredLabel(tvParameter);
            }

            // Filters are collected first and set together, because setFilters replaces any
            // filters the view already had.
            ArrayList<InputFilter> inputFilters = new ArrayList<>();
            if (max_length > 0) {
                inputFilters.add(new InputFilter.LengthFilter(max_length));
            }

            if (spd.getCapital().equals("1")) {
                inputFilters.add(new InputFilter.AllCaps());
            }

            if (inputFilters.size() > 0) {
                InputFilter[] filterArray = new InputFilter[inputFilters.size()];
                txtParameter.setFilters(inputFilters.toArray(filterArray));
            }

            // Numeric fields get a number keyboard. Without is_number the layout's own input type
            // stays.
            if (is_number.equals("1")) {
                txtParameter.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select fields open a chooser through ParameterClickListener, which is given the
            // parameter and the text view to fill.
            if(field_type.equals("select")) {
                txtParameter.setOnClickListener(new ParameterClickListener(Service1.this, spd, txtParameter));
                ViewUtils.addClickEffect(txtParameter);
            } else if(field_type.equals("date")) {
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();

                        // The "date" parameter whose field was tapped is located. If its text
                        // parses as dd/MM/yyyy, that date preselects the picker. Otherwise the
                        // picker opens on today's date.
                        int dateIndex = -1;
                        for (int i = 0; i < parametersDetailsList.size(); i++) {
                            ServiceParametersDetails spd = parametersDetailsList.get(i);

                            if (spd.getField().equals("date") && parametersLayout.getChildAt(i).findViewById(R.id.txtParameter) == view) {
                                dateIndex = i;
                                break;
                            }
                        }

                        EditText txtDate = null;
                        if (dateIndex > -1) {
                            View service_parameter_view = parametersLayout.getChildAt(dateIndex);
                            txtDate = service_parameter_view.findViewById(R.id.txtParameter);
                        }

                        if (txtDate != null) {
                            final Calendar calendar = Calendar.getInstance();

                            if (!FormFields.trimmedTextEquals(txtDate, "")) {
                                Date date;
                                try {
                                    date = new SimpleDateFormat("dd/MM/yyyy").parse(txtDate.getText().toString().trim());
                                } catch (ParseException e) {
                                    date = TextFormat.reportParseFailure(e);
                                }

                                calendar.setTime(date);
                            }

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            // The picker starts on the calendar's year, month and day, the month
                            // zero based as Calendar returns it. DatePickerFillListenerB is given
                            // the field to fill.
                            DatePickerDialog dialog = new DatePickerDialog(Service1.this, new DatePickerFillListenerB(txtDate), year, month, day);
                            DatePicker dp = dialog.getDatePicker();
                            ViewHelpers.showUpToToday(dp, dialog);
                        }
                    }
                });
            } else if(field_type.equals("hidden")) {
                // Hidden fields still exist and keep their index, so commit, cache and restore
                // treat them like any other field.
                service_parameter_view.setVisibility(View.GONE);
            }

            // The watcher is registered after filters and input type are set, so only later text
            // changes, typed or set by code, trigger operator lookup.
            if (operator_check.equals("1")) {
                txtParameter.addTextChangedListener(numberWatcher);
            }

            // A fixed amount is disabled and hidden. Later steps for service 36, intent extras or
            // chosen plans can make it visible again.
            if (spd.getBackendName().equals("amount")) {
                if(serviceParameters.getAmount_editable().equals("0")) {
                    txtParameter.setEnabled(false);
                    service_parameter_view.setVisibility(View.GONE);
                }
            }

            // Service ids 1 and 2 get a contacts icon at the end of the number field.
            if(serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) {
                if (spd.getBackendName().equals("number")) {
                    txtParameter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
                    // A tap on the contacts icon at the right edge opens the contact picker
                    txtParameter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only the finger lift counts, and only when its raw x position is at
                            // least the field's right edge minus the width of the end drawable.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (event.getRawX() >= (txtParameter.getRight() - txtParameter.getCompoundDrawables()[2]
                                        .getBounds().width())) {
                                    // Without the permission, READ_CONTACTS is requested under
                                    // code 6571, and the picker opens from
                                    // onRequestPermissionsResult once it is granted.
                                    if (ContextCompat.checkSelfPermission(Service1.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                            ActivityCompat.requestPermissions(Service1.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        } else {
                                            ActivityCompat.requestPermissions(Service1.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        }
                                    } else {
                                        openContactPicker();
                                    }

                                    // Returning true consumes the lift, so the field does not also
                                    // handle that tap.
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            } else if(serviceParameters.getService_id().equals(String.valueOf(36))) {
                // Service 36 fills the amount from the details' order_amount and shows it even
                // when it isn't editable. A value BigDecimal can't parse becomes 0, and trailing
                // zeros are stripped: "250.50" shows as "250.5" and "300.00" as "300".
                if (spd.getBackendName().equals("amount")) {
                    BigDecimal bd;
                    try {
                        bd = new BigDecimal(serviceParameters.getOrder_amount());
                    } catch (Exception ignored) {
                        bd = BigDecimal.ZERO;
                    }

                    txtParameter.setText(bd.stripTrailingZeros().toPlainString());
                    service_parameter_view.setVisibility(View.VISIBLE);
                }
            }

            parametersLayout.addView(service_parameter_view);
        }

        // The wallet balance area appears only once at least one field exists.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // Each optional button is inflated from its own layout and given a column spec of weight 1
        // with width 0, so all buttons in the grid share the row width equally.
        if (serviceParameters.getHas_plan().equals("1")) {
            View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view, null);

            final TextView btnButton = button_view.findViewById(R.id.button);
            btnButton.setText(R.string.browse_plan);
            btnButton.setOnClickListener(new MobilePlanClickListener(Service1.this));

            ViewUtils.addClickEffect(btnButton);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
            layoutParams.width = 0;

            buttonGrid.addView(button_view, layoutParams);
        }

        if (serviceParameters.getHas_roffer().equals("1")) {
            View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view_1, null);

            final TextView btnButton = button_view.findViewById(R.id.button);
            btnButton.setText("R Offer");
            btnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The R offer button needs a field with the backend name number; without one
                    // the click does nothing. It also needs a chosen operator and a 10 character
                    // number that FormFields accepts, and the picked offer comes back under
                    // request code 5477.
                    int mobile_number_index = findParamIndex("number");
                    final EditText txtMobileNo = mobile_number_index > -1 ? parametersLayout.getChildAt(mobile_number_index).findViewById(R.id.txtParameter) : null;

                    if (txtMobileNo != null) {
                        // An operator id of "" or "0" both mean no operator is chosen.
                        if (!FormFields.trimmedTextEquals(operatorIdView, "") && !FormFields.trimmedTextEquals(operatorIdView, "0")) {
                            if (FormFields.trimmedTextEquals(txtMobileNo, "")) {
                                txtMobileNo.setError(getResources().getString(R.string.please_enter_mobile_number));
                                txtMobileNo.requestFocus();
                            } else if (FormFields.trimmedLength(txtMobileNo) != 10 || !FormFields.isValidMobile(txtMobileNo)) {
                                // Checks run in order, empty first and then wrong length or
                                // invalid number. Each failure sets an error on the field and
                                // moves focus to it.
                                txtMobileNo.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                txtMobileNo.requestFocus();
                            } else {
                                // PlansActivity receives the trimmed number, the operator id and
                                // IsDynamicService set to true.
                                Intent intent = new Intent(Service1.this, PlansActivity.class);
                                FormFields.putTrimmedExtra(txtMobileNo, intent, "MobileNumber");
                                intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 5477);
                            }
                        } else {
                            AppUtils.showMessage(Service1.this, getResources().getString(R.string.please_select_operator));
                        }
                    }
                }
            });

            ViewUtils.addClickEffect(btnButton);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
            layoutParams.width = 0;

            buttonGrid.addView(button_view, layoutParams);
        }

        if (serviceParameters.getHas_bill().equals("1")) {
            View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view_2, null);

            final TextView btnButton = button_view.findViewById(R.id.button);
            // Service 4 labels this button as customer info; every other service uses the view
            // bill label.
            btnButton.setText(serviceStatus.getService_id().equals(String.valueOf(4)) ? R.string.customer_info : R.string.view_bill);
            btnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The amount is not required here. Values are committed first so the request
                    // is built from what the fields show at the moment of the click.
                    if (validateInputs(false)) {
                        try {
                            commitParameterValues();

                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("service_type", AppUtils.encode(serviceStatus.getService_id()));
                            postData.put("operator_id", AppUtils.encode(operatorIdView.getText().toString().trim()));

                            ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();

                            for (int i = 0; i < parametersDetailsList.size(); i++) {
                                ServiceParametersDetails spd = parametersDetailsList.get(i);
                                // Every parameter except amount is sent under its backend name.
                                // Select values send only the key part of their stored JSON, and
                                // dates go through DateConverter with the parameter's bill_fetch
                                // setting.
                                if(!spd.getBackendName().equals("amount")) {
                                    if (spd.getField().equals("select")) {
                                        // A select value that isn't JSON throws here, and the
                                        // catch below drops the whole request without sending it.
                                        JSONObject data = new JSONObject(spd.getValue());
                                        postData.put(spd.getBackendName(), AppUtils.encode(data.getString("key")));
                                    } else if(spd.getField().equals("date")) {
                                        String date = DateConverter.convert(spd.getBill_fetch(), spd.getValue());
                                        postData.put(spd.getBackendName(), AppUtils.encode(date));
                                    } else {
                                        postData.put(spd.getBackendName(), AppUtils.encode(spd.getValue()));
                                    }
                                }
                            }

                            // The reply is handled by the billFetchMode branch of onResult.
                            requestMode = billFetchMode;

                            ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.FETCH_BILL, postData, Service1.this, true);
                            request.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.addClickEffect(btnButton);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
            layoutParams.width = 0;

            buttonGrid.addView(button_view, layoutParams);
        }

        // services is a JSON object string. A flag set to "1" adds the matching button, and a
        // string that fails to parse adds none of them.
        if(!serviceParameters.getServices().equals("")) {
            try {
                JSONObject servicesObj = new JSONObject(serviceParameters.getServices());

                // An absent key adds nothing, and so does a present key with any value other than
                // "1".
                if (servicesObj.has("heavyRefresh")) {
                    String heavyRefresh = servicesObj.getString("heavyRefresh");

                    if (heavyRefresh.equals("1")) {
                        View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view, null);

                        final TextView btnButton = button_view.findViewById(R.id.button);
                        btnButton.setText(R.string.heavy_refresh);
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Heavy refresh opens with only the service id and is not started
                                // for a result.
                                Intent intent = new Intent(Service1.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                startActivity(intent);
                            }
                        });

                        ViewUtils.addClickEffect(btnButton);

                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
                        layoutParams.width = 0;

                        buttonGrid.addView(button_view, layoutParams);
                    }
                }

                if (servicesObj.has("mobileToDTHID")) {
                    String mobileToDTHID = servicesObj.getString("mobileToDTHID");

                    if (mobileToDTHID.equals("1")) {
                        View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view_1, null);

                        final TextView btnButton = button_view.findViewById(R.id.button);
                        btnButton.setText(R.string.mobile_number_to_dth_id);
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service1.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceStatus.getService_id());
                                intent.putExtra("IsDynamicService", true);
                                // The DTH id lookup's answer returns under request code 6666.
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ViewUtils.addClickEffect(btnButton);

                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
                        layoutParams.width = 0;

                        buttonGrid.addView(button_view, layoutParams);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A plan sheet other than empty or "null" adds a button that hands its value to
        // DTHPlanImage.
        if(!(serviceParameters.getPlan_sheet().equals("") || serviceParameters.getPlan_sheet().equals("null"))) {
            View button_view = LayoutInflater.from(Service1.this).inflate(R.layout.service_button_view_3, null);

            final TextView btnButton = button_view.findViewById(R.id.button);
            btnButton.setText(R.string.plan_sheet);
            btnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Service1.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ViewUtils.addClickEffect(btnButton);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1F);
            layoutParams.width = 0;

            buttonGrid.addView(button_view, layoutParams);
        }

        // refreshOperator hid the grid, and it shows again only when some button was added.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        // Restore the values entered before the form was rebuilt
        try {
            // For each saved value, the first parameter with the same backend name receives it.
            // Matching is by name rather than position because the new operator's list may differ
            // in length and order.
            for(int i = 0; i < savedParameters.size(); i++) {
                ServiceParametersDetails savedParameter = savedParameters.get(i);

                for(int j = 0; j < parametersDetailsList.size(); j++) {
                    ServiceParametersDetails spd = parametersDetailsList.get(j);
                    // Once a match is found the inner loop breaks, so a backend name repeated in
                    // the new list is refilled only in its first field.
                    if(savedParameter.getBackendName().equals(spd.getBackendName())) {
                        View service_parameter_view = parametersLayout.getChildAt(j);

                        final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                        // The number watcher is detached while the value is written, so restoring
                        // a number doesn't start another operator lookup. It is attached again
                        // only if this parameter has operator_check "1".
                        if(spd.getBackendName().equals("number")) {
                            txtParameter.removeTextChangedListener(numberWatcher);
                        }

                        String value = savedParameter.getValue();

                        // Select fields store JSON with key and value parts; the key goes to the
                        // hidden id view and the value to the visible text. A saved value that
                        // isn't such JSON throws and ends the whole restore.
                        if (spd.getField().equals("select")) {
                            final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                            JSONObject data = new JSONObject(value);
                            tvParameterID.setText(data.getString("key"));
                            txtParameter.setText(data.getString("value"));
                        } else if (!savedParameter.getField().equals("select")) {
                            txtParameter.setText(value);
                        }

                        if (spd.getBackendName().equals("number")) {
                            if (spd.getOperator_check().equals("1")) {
                                txtParameter.addTextChangedListener(numberWatcher);
                            }
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the launching intent carries Number and Amount, they fill the extra_parameter "3"
        // field and the amount field.
        Intent intent = getIntent();
        // Both extras must be present for either to be used.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String Number = intent.getStringExtra("Number");
            String Amount = intent.getStringExtra("Amount");

            try {
                int mobile_number_index = findExtraParamIndex("3");
                if (mobile_number_index > -1) {
                    final View parameter_view = parametersLayout.getChildAt(mobile_number_index);
                    final EditText txtParameter = parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = parameter_view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(Number);
                    txtParameter.setText(Number);
                    // Disabled fields can't be edited, so the supplied values stay as given.
                    txtParameter.setEnabled(false);
                }

                int amount_index = findParamIndex("amount");
                if(amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(amount_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    txtParameter.setText(Amount);
                    service_parameter_view.setVisibility(View.VISIBLE);
                    txtParameter.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs last, so the location lookup starts only after the latitude and longitude fields
        // exist to receive the fix.
        if(needsLocation) {
            ensureLocationPermission();
        }
    }

    /**
     * Returns true only when an operator is chosen and every required parameter has a value. At
     * the first failure it shows a message or field error and stops. checkEmptyAmount decides
     * whether a required amount must be above zero.
     */
    public final Boolean validateInputs(Boolean checkEmptyAmount) {
        Boolean goodToGo = true;

        // Checked before any field, so with no operator no field errors are shown.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            goodToGo = false;
            AppUtils.showMessage(Service1.this, getResources().getString(R.string.please_select_operator));
        } else {
            final ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();

            for (int i = 0; i < parametersDetailsList.size(); i++) {
                final ServiceParametersDetails spd = parametersDetailsList.get(i);

                if (spd.getRequired().equals("1")) {
                    // Relies on child i of parametersLayout being the view for parameter i.
                    View service_parameter_view = parametersLayout.getChildAt(i);
                    EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    // A select counts as empty when its id is empty or "0", the value the lookup
                    // failure paths write.
                    if(spd.getField().equals("select")) {
                        TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);
                        if (FormFields.trimmedTextEquals(tvParameterID, "") || FormFields.trimmedTextEquals(tvParameterID, "0")) {
                            goodToGo = false;
                            AppUtils.showMessage(Service1.this, "Please select " + spd.getParamName() + ".");
                        }
                    } else if(spd.getField().equals("date")) {
                        if (FormFields.trimmedTextEquals(txtParameter, "")) {
                            goodToGo = false;
                            AppUtils.showMessage(Service1.this, "Please enter " + spd.getParamName() + ".");
                        }
                    } else if (spd.getBackendName().equals("amount")) {
                        // An amount that doesn't parse counts as 0. With checkEmptyAmount true,
                        // "abc", "0" and "-5" all fail, while "0.5" passes.
                        Double amount = 0.0;
                        try {
                            amount = Double.parseDouble(txtParameter.getText().toString().trim());
                        } catch (Exception ignored) {}
                        // With checkEmptyAmount false the amount is never checked, even when it is
                        // required.
                        if (checkEmptyAmount && amount.compareTo(0.0) <= 0) {
                            goodToGo = false;
                            txtParameter.setError("Please enter " + spd.getParamName() + ".");
                            txtParameter.requestFocus();
                        }
                    } else {
                        if (FormFields.trimmedTextEquals(txtParameter, "")) {
                            goodToGo = false;
                            txtParameter.setError("Please enter " + spd.getParamName() + ".");
                            txtParameter.requestFocus();
                        }
                    }

                    // Stops at the first failed field, so only one message or error shows at a
                    // time.
                    if (!goodToGo) break;
                }
            }
        }

        return goodToGo;
    }

    /**
     * With the permission already granted the location is fetched at once. Otherwise it is
     * requested under code 101 and onRequestPermissionsResult continues the flow.
     */
    public final void ensureLocationPermission() {
        if (ContextCompat.checkSelfPermission(Service1.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Service1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                ActivityCompat.requestPermissions(Service1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Registers for location updates once the device's location settings pass a check. Any earlier
     * callback is removed first, so two callbacks never write the fields.
     */
    public final void fetchLocation() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        // A new client is built on each call rather than reused.
        fusedLocationProviderClient = new FusedLocationProviderClient(Service1.this);

        SettingsClient settingsClient = new SettingsClient(Service1.this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // A single fix is enough, so the updates are stopped right away
                Task removeTask = fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                // Completion, success and failure of the removal are all passed to
                // IgnoreResultListener.
                removeTask.addOnCompleteListener(Service1.this, new IgnoreResultListener());
                removeTask.addOnSuccessListener(Service1.this, new IgnoreResultListener())
                        .addOnFailureListener(Service1.this, new IgnoreResultListener());

                // A null fix leaves the fields unchanged and shows a message.
                if(location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    // The fields are filled only once the parameter list exists, and they are
                    // found by backend name.
                    if (serviceParameters != null) {
                        int latitude_index = findParamIndex("latitude");
                        if (latitude_index > -1) {
                            View service_parameter_view = parametersLayout.getChildAt(latitude_index);
                            EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                            txtParameter.setText(latitude.toString());
                        }

                        int longitude_index = findParamIndex("longitude");
                        if (longitude_index > -1) {
                            View service_parameter_view = parametersLayout.getChildAt(longitude_index);
                            EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                            txtParameter.setText(longitude.toString());
                        }
                    }
                } else {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(0x64);

        // The settings check covers just this one request.
        Task settingsTask = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        // Updates are requested only after the settings check succeeds.
        settingsTask.addOnSuccessListener(Service1.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object locationSettingsResponse) {
                // Updates are delivered on the calling thread's looper, so the callback runs where
                // it can touch the views.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        settingsTask.addOnFailureListener(Service1.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                // A resolvable failure starts the system prompt, whose answer returns under
                // request code 100 and fetches again on RESULT_OK. Status codes other than the two
                // handled do nothing.
                int statusCode = ((ApiException) ex).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) ex;
                            // The prompt is started from this activity so its result reaches
                            // onActivityResult.
                            rae.startResolutionForResult(Service1.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showMessage(Service1.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showMessage(Service1.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Each request code below belongs to one screen started from this activity, and its result
        // fills specific form fields. Every branch requires RESULT_OK, and each but the location
        // settings prompt (100) a non-null intent.
        if (requestCode == 9876 && resultCode == RESULT_OK && intent != null) {
            // The chosen operator replaces the current one and the form is rebuilt. Values were
            // cached when the picker was opened, so the rebuilt form refills them.
            String operator_id = intent.getStringExtra("OperatorID");
            String operator_name = intent.getStringExtra("OperatorName");

            operatorIdView.setText(operator_id);
            operatorNameView.setText(operator_name);

            refreshOperator();
        } else if (requestCode == 1654 && resultCode == RESULT_OK && intent != null) {
            // The chosen circle fills the extra_parameter "1" field, with its id in the hidden
            // view and its name in the visible text.
            String CircleID = intent.getStringExtra("CircleID");
            String CircleName = intent.getStringExtra("CircleName");

            try {
                int extra_parameter_number_index = findExtraParamIndex("1");
                if (extra_parameter_number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(CircleID);
                    txtParameter.setText(CircleName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && intent != null) {
            // The offer's amount fills the amount field and its description is shown in planView,
            // from where it is later passed on as the plan.
            String Amount = intent.getStringExtra("Amount");
            String Description = intent.getStringExtra("Description");

            try {
                int amount_index = findParamIndex("amount");
                if (amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(amount_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    txtParameter.setText(Amount);
                    planView.setText(Description);
                    planView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && intent != null) {
            String Response = intent.getStringExtra("Response");
            String Amount = intent.getStringExtra("Amount");

            // Only the submitted response that ServiceConfirm hands back shows the dialog. Service
            // type "1" uses the recharge wording, "2" uses the bill payment wording, and any other
            // type uses the general payment wording.
            if(Response.equals(ResultCodes.SUBMITTED.toString())) {
                int stringID = R.string.payment_request_submitted;

                if (serviceStatus.getType().equals("1")) {
                    stringID = R.string.recharge_request_submitted;
                } else if (serviceStatus.getType().equals("2")) {
                    stringID = R.string.bill_payment_request_submitted;
                } else {
                    stringID = R.string.payment_request_submitted;
                }

                String Message = getResources().getString(stringID);

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog can't be dismissed by back or an outside tap, so the OK button is
                    // its only way out.
                    builder.setCancelable(false);

                    View parameter_view = LayoutInflater.from(Service1.this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = parameter_view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = parameter_view.findViewById(R.id.ivOperator);
                    TextView tvNumber = parameter_view.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = parameter_view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = parameter_view.findViewById(R.id.tvAmount);
                    Button btnOK = parameter_view.findViewById(R.id.btnOk);

                    tvTitle.setText(Message);
                    ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));

                    // The summary lists the committed value of every parameter except amount and
                    // hidden ones, one per line; select parameters contribute their visible value
                    // part. These are the values stored by the last commitParameterValues call
                    // before ServiceConfirm opened.
                    ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
                    String numbers = "";
                    for (int i = 0; i < parametersDetailsList.size(); i++) {
                        ServiceParametersDetails spd = parametersDetailsList.get(i);

                        if(!(spd.getBackendName().equals("amount") || spd.getField().equals("hidden"))) {
                            if(!numbers.equals("")) {
                                numbers += "\n";
                            }
                            if(spd.getField().equals("select")) {
                                JSONObject data = new JSONObject(spd.getValue());
                                numbers += data.getString("value");
                            } else {
                                numbers += spd.getValue();
                            }
                        }
                    }
                    tvNumber.setText(numbers);
                    tvOperatorCircle.setText(operatorNameView.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + Amount);

                    builder.setView(parameter_view);
                    final AlertDialog dialog = builder.create();
                    // A transparent window background lets the custom layout draw its own shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // A notification sound chosen by AppUtils plays once the dialog is shown.
                    Uri uri = AppUtils.getNotificationSoundUri(Service1.this, "RECHARGE SUBMITTED");
                    Ringtone r = RingtoneManager.getRingtone(Service1.this, uri);
                    r.play();

                    btnOK.setOnClickListener(new Service1DismissFinishListener(Service1.this, dialog));

                    ViewUtils.addClickEffect(btnOK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == 9999 && resultCode == RESULT_OK && intent != null) {
            // The returned unit id fills both the id and the text of the extra_parameter "2"
            // field.
            String UnitID = intent.getStringExtra("UnitID");

            try {
                int extra_parameter_number_index = findExtraParamIndex("2");
                if (extra_parameter_number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(UnitID);
                    txtParameter.setText(UnitID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 6666 && resultCode == RESULT_OK && intent != null) {
            // The DTH id lookup returns an operator and a customer number. Values are cached after
            // the number is written, so the rebuilt form for the new operator keeps it.
            String operator_id = intent.getStringExtra("OperatorID");
            String operator_name = intent.getStringExtra("OperatorName");
            String dthid = intent.getStringExtra("CustomerNumber");

            operatorIdView.setText(operator_id);
            operatorNameView.setText(operator_name);

            try {
                int extra_parameter_number_index = findParamIndex("number");
                if (extra_parameter_number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    txtParameter.setText(dthid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cacheParameterValues();
            refreshOperator();
        } else if(requestCode == 1001 && resultCode == RESULT_OK && intent != null) {
            Uri contactUri = intent.getData();
            // The picked contact is read from the first row; a missing or empty cursor leaves the
            // form alone. The cursor is closed on both paths.
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The phone number column is found by name, and stripSeparators then removes
                // characters that can't be dialed, such as spaces and dashes.
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = cursor.getString(numberColumn);

                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);

                // Drop the country code so that a 10 digit number remains
                if(phoneNumber.length() != 10) {
                    // A 13 character "+91" string loses three characters and a 12 character "91"
                    // string loses two, leaving 10. A string that is already 10 characters is kept
                    // even if it starts with 91, and other lengths without either prefix pass
                    // through unchanged.
                    if(phoneNumber.startsWith("+91")) {
                        phoneNumber = phoneNumber.substring(3);
                    } else if(phoneNumber.startsWith("91")) {
                        phoneNumber = phoneNumber.substring(2);
                    }
                }

                // With no number field the contact is read but nothing is filled.
                int number_index = findParamIndex("number");
                EditText txtNumber = null;
                if(number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(number_index);
                    txtNumber = service_parameter_view.findViewById(R.id.txtParameter);
                }

                if(txtNumber != null) {
                    txtNumber.setText(phoneNumber);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        } else if(requestCode == 100 && resultCode == RESULT_OK) {
            // The user accepted the location settings prompt, so the fetch is retried.
            fetchLocation();
        } else if(requestCode == 1111 && resultCode == RESULT_OK && intent != null) {
            // The OTT plan fills the extra_parameter "6" field with its id and code, shows its
            // duration as a remark and puts its amount in the amount field, which is made visible.
            OTTPlan oTTPlan = (OTTPlan) intent.getSerializableExtra("Plan");
            try {
                int amount_index = findExtraParamIndex("6");
                if (amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(amount_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);
                    final TextView tvParameterRemark = service_parameter_view.findViewById(R.id.tvParameterRemark);

                    tvParameterID.setText(oTTPlan.getPlan_id());
                    txtParameter.setText(oTTPlan.getPlanCode());
                    // The remark reads as the duration label, a colon, the duration, then the day
                    // count and days label in brackets.
                    tvParameterRemark.setText(getResources().getString(R.string.duration) + ": " + oTTPlan.getDuration() + " [" + oTTPlan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
                int plan_amount_index = findParamIndex("amount");
                if (plan_amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(plan_amount_index);

                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    txtParameter.setText(oTTPlan.getAmount());
                    service_parameter_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 8888 && resultCode == RESULT_OK && intent != null) {
            // Same filling as the Number and Amount intent extras in buildParameterForm, but here
            // the fields stay editable.
            String Number = intent.getStringExtra("Number");
            String Amount = intent.getStringExtra("Amount");
            try {
                int mobile_number_index = findExtraParamIndex("3");
                if (mobile_number_index > -1) {
                    final View parameter_view = parametersLayout.getChildAt(mobile_number_index);
                    final EditText txtParameter = parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = parameter_view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(Number);
                    txtParameter.setText(Number);
                }

                int amount_index = findParamIndex("amount");
                if(amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(amount_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    txtParameter.setText(Amount);
                    service_parameter_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 7777 && resultCode == RESULT_OK && intent != null) {
            // The box name fills the extra_parameter "4" field. The box id is then sent for
            // package lookup, handled by the boxLookupMode branch of onResult.
            String Name = intent.getStringExtra("Name");
            String BoxID = intent.getStringExtra("BoxID");

            try {
                int extra_parameter_number_index = findExtraParamIndex("4");
                if (extra_parameter_number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(Name);
                    txtParameter.setText(Name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The mode is set just before sending, after the field has been filled.
            requestMode = boxLookupMode;

            HashMap<String, String> postData = new HashMap<>();
            postData.put("box_id", AppUtils.encode(BoxID));

            ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.DTH_BOX_PACKAGES, postData, Service1.this, true);
            request.send();
        } else if(requestCode == 5555 && resultCode == RESULT_OK && intent != null) {
            // A chosen package fills the extra_parameter "5" field with its name, shows its key
            // and description as a remark and sets the amount field, which is made visible.
            String Name = intent.getStringExtra("Name");
            String Amount = intent.getStringExtra("Amount");
            String Key = intent.getStringExtra("Key");
            String Description = intent.getStringExtra("Description");

            try {
                int extra_parameter_number_index = findExtraParamIndex("5");
                if (extra_parameter_number_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(extra_parameter_number_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    final TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);
                    final TextView tvParameterRemark = service_parameter_view.findViewById(R.id.tvParameterRemark);

                    tvParameterID.setText(Name);
                    txtParameter.setText(Name);
                    tvParameterRemark.setText("Key: " + Key + "\n" + Description);
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
                int plan_amount_index = findParamIndex("amount");
                if (plan_amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(plan_amount_index);

                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);
                    txtParameter.setText(Amount);
                    service_parameter_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 6489 && resultCode == RESULT_OK && intent != null) {
            // Only the amount value is filled; the field's visibility is left as it was.
            String Amount = intent.getStringExtra("Amount");
            try {
                int amount_index = findParamIndex("amount");
                if(amount_index > -1) {
                    View service_parameter_view = parametersLayout.getChildAt(amount_index);
                    final EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                    txtParameter.setText(Amount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the position of the first parameter whose backend name matches, which is also the
     * child index of its field in parametersLayout, or -1 when none matches or no details have
     * loaded.
     */
    public final int findParamIndex(String paramName) {
        int paramIndex = -1;

        // A null serviceParameters gives -1 rather than an exception, so this can run on paths
        // that may come before details load, such as the location callback.
        if (serviceParameters != null) {
            ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersDetailsList.size(); i++) {
                ServiceParametersDetails spd = parametersDetailsList.get(i);
                if (spd.getBackendName().equals(paramName)) {
                    paramIndex = i;
                    break;
                }
            }
        }

        return paramIndex;
    }

    /**
     * Same search by the extra_parameter setting instead of the backend name. Unlike
     * findParamIndex it needs serviceParameters to be loaded; every call here sits inside a try
     * block.
     */
    public final int findExtraParamIndex(String paramName) {
        int paramIndex = -1;

        ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
        for (int i = 0; i < parametersDetailsList.size(); i++) {
            ServiceParametersDetails spd = parametersDetailsList.get(i);
            if (spd.getExtra_parameter().equals(paramName)) {
                paramIndex = i;
                break;
            }
        }

        return paramIndex;
    }

    /**
     * Wires up the views, hides everything that depends on operator details, reads the service
     * from the ServiceStatus extra and requests the operator list. serviceStatus is read right
     * after the extra check, so the activity expects to be started with that extra.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorNameView = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        operatorView = findViewById(R.id.tvOperator);
        recentTransactionsLayout = findViewById(R.id.recentTransactionsLayout);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);
        carouselView = findViewById(R.id.carouselView);

        AppUtils.markRequiredLabel(operatorView);

        // These stay hidden until a details reply or a list of recent transactions turns them on.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        recentTransactionsLayout.setVisibility(View.GONE);
        carouselView.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        // The operator list reply is parsed by the operatorsMode branch of onResult.
        requestMode = operatorsMode;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_id", AppUtils.encode(serviceStatus.getService_id()));

        ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.SERVICE_OPERATORS, postData, Service1.this, false);
        request.send();

        operatorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Service 36 keeps the operator it was given. For other services values are cached
                // before the picker opens, so they survive the form rebuild after a new choice,
                // which returns under request code 9876.
                if(!serviceStatus.getService_id().equals(String.valueOf(36))) {
                    cacheParameterValues();
                    Intent intent = new Intent(Service1.this, SelectOperatorNew1.class);
                    intent.putExtra("OperatorList", operators);
                    startActivityForResult(intent, 9876);
                }
            }
        });

        ViewUtils.addClickEffect(proceedButton);

        // A second request for the same service goes through OperatorListTask, with this activity
        // passed as its context and listeners.
        HashMap<String, String> postData2 = new HashMap<>();
        postData2.put("service_type", AppUtils.encode(serviceStatus.getService_id()));
        OperatorListTask rh = new OperatorListTask(Service1.this, Service1.this, Service1.this, postData2, 1);
        rh.execute();
    }

    /**
     * Clears the form and buttons and asks for the current operator's details; the reply rebuilds
     * everything through buildParameterForm. Callers that want to keep entered values call
     * cacheParameterValues first, as the field views are removed here.
     */
    public final void refreshOperator() {
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        operatorRemarkView.setVisibility(View.GONE);
        // Removing every field view here is what makes field index i match parameter i again after
        // the rebuild.
        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();
        planView.setText("");

        requestMode = serviceInfoMode;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("operator_id", AppUtils.encode(operatorIdView.getText().toString().trim()));

        ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.OPERATOR_DETAILS, postData, Service1.this, false);
        request.send();
    }

    /**
     * Continues the flows that asked for a permission: 6571 opens the contact picker, 101 fetches
     * the location and 6479 dials customer care. A denial shows a message, except for location.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6571: {
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContactPicker();
                } else {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }

            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    // A denied location permission shows a dialog that can't be cancelled, whose
                    // only button uses Service1ExitDialogListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    builder.setTitle(R.string.please_enable_location);
                    builder.setMessage(R.string.location_is_required_for_this_transaction);
                    builder.setPositiveButton(R.string.enable_location, new Service1ExitDialogListener(Service1.this));
                    Dialog dialog = builder.create();

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 6479: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialCustomerCare();
                } else {
                    AppUtils.showMessage(Service1.this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    /**
     * Asks the contacts app for a phone number entry; the choice returns under request code 1001.
     * When no app can handle this, a message is shown instead.
     */
    public final void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showMessage(Service1.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Opens the circle chooser with the given list; the choice returns under request code 1654 and
     * fills the extra_parameter "1" field.
     */
    @Override
    public final void onCircles(ArrayList<Circle> CircleList) {
        Intent intent = new Intent(Service1.this, SelectCircle.class);
        intent.putExtra("CircleList", CircleList);
        startActivityForResult(intent, 1654);
    }

    /**
     * Builds one recent transaction row per map, with a divider between rows but none before the
     * first. Each map supplies recharge_id, operator_id, operator_image, number, amount, date and
     * status.
     */
    @Override
    public final void onList(ArrayList<HashMap<String, String>> List) {
        // Earlier rows are removed first, so each call replaces the list.
        recentRechargeLayout.removeAllViews();

        for(int i = 0; i < List.size(); i++) {
            if(i > 0) {
                View divider = LayoutInflater.from(Service1.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View recent_recharge_view = LayoutInflater.from(Service1.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = recent_recharge_view.findViewById(R.id.ivOperator);
            TextView tvNumber = recent_recharge_view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = recent_recharge_view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = recent_recharge_view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recent_recharge_view.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = List.get(i);
            String transaction_id = recharge.get("recharge_id");
            String operator_id = recharge.get("operator_id");
            AppUtils.loadImage(Service1.this, ivOperator, recharge.get("operator_image"));
            tvNumber.setText(recharge.get("number"));
            tvRechargeAmount.setText(recharge.get("amount"));
            tvRechargeDate.setText(recharge.get("date"));
            String status = recharge.get("status");

            // Known statuses get their own color and label. Any other status leaves the status
            // view as the layout defines it.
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

            // Tapping a row passes its status and recharge id to Service1TransactionClickListener.
            recent_recharge_view.setOnClickListener(new Service1TransactionClickListener(Service1.this, status, transaction_id));
            ViewUtils.addClickEffect(recent_recharge_view);

            recentRechargeLayout.addView(recent_recharge_view);
        }

        // The section shows only when at least one row was added; an empty list leaves its
        // visibility as it was.
        if (recentRechargeLayout.getChildCount() > 0) {
            recentTransactionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops pending location updates before the activity goes away, the same cleanup fetchLocation
     * does before registering a new callback.
     */
    @Override
    public final void onDestroy() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The customer care item dials directly when CALL_PHONE is granted and otherwise requests it
     * under code 6479. The add money item opens AddMoneyOptions.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(Service1.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(Service1.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                dialCustomerCare();
            }
        } else if(item.getItemId() == R.id.miAddMoney) {
            Intent i = new Intent(Service1.this, AddMoneyOptions.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dials the number from the details reply's customer_care. If the details have not loaded yet,
     * the resulting exception is caught and nothing is dialed.
     */
    public final void dialCustomerCare() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call directly and needs CALL_PHONE, which is why the menu
            // path checks it first.
            intent.setData(Uri.parse("tel:" + serviceParameters.getCustomer_care()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given string as the wallet balance, unchanged.
     */
    @Override
    public final void onValue(String value) {
        walletBalanceView.setText(value);
    }

    /**
     * Requires a positive amount, then commits the field values so the serviceParameters passed to
     * ServiceConfirm carries them. The answer returns under request code 2001.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(true)) {
            try {
                Intent intent = new Intent(Service1.this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceStatus.getService_id());
                intent.putExtra("service_name", serviceStatus.getService_name());
                intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                intent.putExtra("operator_name", operatorNameView.getText().toString().trim());
                byte[] operator_image = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                intent.putExtra("operator_image", operator_image);
                // The commit runs before serviceParameters is attached to the intent, so the
                // values sent are the ones on screen now.
                commitParameterValues();
                intent.putExtra("service_parameters", serviceParameters);

                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A RequestHandler is sent each time the activity comes to the foreground, with this activity
     * passed as its context and listeners.
     */
    @Override
    public final void onResume() {
        super.onResume();
        RequestHandler balanceRequest = new RequestHandler(Service1.this, Service1.this, Service1.this, false, 6);
        balanceRequest.sendRequest();
    }

    /**
     * Sends no parameters. The reply reaches showAddMoneyDialog through the addMoneyMode branch of
     * onResult.
     */
    public void onAddMoneyClick(View view) {
        requestMode = addMoneyMode;

        HashMap<String, String> postData = new HashMap<>();
        ApiRequestTask request = new ApiRequestTask(Service1.this, Service1.this, ApiUrls.ADD_MONEY_SETTINGS, postData, Service1.this, true);
        request.send();
    }

    /**
     * Builds the add money chooser from the settings reply: each option is shown when its flag is
     * "1", and every tap dismisses the dialog before opening that option's screen. A missing
     * required key throws JSONException, which is printed, and then no dialog appears.
     */
    public final void showAddMoneyDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Service1.this);

            JSONObject jsonObject = new JSONObject(response);
            // A flag is true only for the exact text "1".
            Boolean upi = jsonObject.getString("upi").equals("1");
            Boolean upi_apps = jsonObject.getString("upi_apps").equals("1");
            String upi_msg = jsonObject.getString("upi_msg");
            String upi_app_msg = jsonObject.getString("upi_app_msg");
            Boolean pgw_status = jsonObject.getString("pgw_status").equals("1");
            Boolean pgw_nb = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
            // Several settings have two possible key names, and the first one present is read. The
            // message from pg_dc_message falls back to pgw_msg when that key is absent.
            Boolean pgw_card = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean pgw_cc = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");
            String pgw_msg = jsonObject.getString("pgw_msg");
            String pgw_cc_msg = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String pg_wallet_msg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgw_msg;
            String pgw_nb_msg = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pgw_upi_msg = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String pgw_wm_msg = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
            Boolean icici_bank = jsonObject.getString("icici_bank").equals("1");
            String icici_bank_msg = jsonObject.getString("icici_bank_msg");
            Boolean collect_pay = jsonObject.getString("collect_pay").equals("1");
            Boolean credit_card = jsonObject.getString("credit_card").equals("1");
            String credit_card_charges = jsonObject.getString("credit_card_charges");
            // For example a charges value of "2" yields the credit card message followed by a new
            // line and "Charges: ₹ 2".
            String credit_card_charges_msg = pgw_cc_msg + "\nCharges: \u20b9 " + credit_card_charges;
            // The VPA settings are optional and default to a hidden option with an empty message
            // and an empty address.
            Boolean show_cashfree_vpa = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String cashfree_vpa_msg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            final String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            View view = LayoutInflater.from(Service1.this).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = view.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = view.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = view.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_layout = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pg_upi_layout = view.findViewById(R.id.pg_upi_layout);
            RoundRectView pg_cc_layout = view.findViewById(R.id.pg_cc_layout);
            RoundRectView pg_dc_layout = view.findViewById(R.id.pg_dc_layout);
            RoundRectView pg_nb_layout = view.findViewById(R.id.pg_nb_layout);
            RoundRectView pg_wallet_layout = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpa_layout = view.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
            TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = view.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = view.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = view.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = view.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = view.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = view.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_app_msg);
            tvICICIMsg.setText(icici_bank_msg);
            tvPGUPIMsg.setText(pgw_upi_msg);
            tvPGCCMsg.setText(credit_card_charges_msg);
            tvPGDCMsg.setText(pg_wallet_msg);
            tvPGNBMsg.setText(pgw_nb_msg);
            tvPGWalletMsg.setText(pgw_wm_msg);
            tvVPAMsg.setText(cashfree_vpa_msg);

            if(upi) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if(upi_apps) {
                upi_apps_layout.setVisibility(View.VISIBLE);
            } else {
                upi_apps_layout.setVisibility(View.GONE);
            }

            if(icici_bank) {
                icici_layout.setVisibility(View.VISIBLE);
            } else {
                icici_layout.setVisibility(View.GONE);
            }

            if(collect_pay) {
                collect_pay_layout.setVisibility(View.VISIBLE);
            } else {
                collect_pay_layout.setVisibility(View.GONE);
            }

            // Gateway options show only while pgw_status is on; otherwise all five are hidden.
            if(pgw_status) {
                if(pgw_upi) {
                    pg_upi_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_upi_layout.setVisibility(View.GONE);
                }

                // The credit card option needs both pgw_credit_card and credit_card to be "1".
                if(pgw_cc && credit_card) {
                    pg_cc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_cc_layout.setVisibility(View.GONE);
                }

                if(pgw_card) {
                    pg_dc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_dc_layout.setVisibility(View.GONE);
                }

                if(pgw_nb) {
                    pg_nb_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_nb_layout.setVisibility(View.GONE);
                }

                if(pgw_wallet) {
                    pg_wallet_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_wallet_layout.setVisibility(View.GONE);
                }
            } else {
                pg_upi_layout.setVisibility(View.GONE);
                pg_cc_layout.setVisibility(View.GONE);
                pg_dc_layout.setVisibility(View.GONE);
                pg_nb_layout.setVisibility(View.GONE);
                pg_wallet_layout.setVisibility(View.GONE);
            }

            if(show_cashfree_vpa) {
                vpa_layout.setVisibility(View.VISIBLE);
            } else {
                vpa_layout.setVisibility(View.GONE);
            }

            builder.setView(view);

            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, AddMoney.class));
                }
            });

            // The bank option has no flag and keeps the visibility the layout gives it.
            bank_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, FundRequest.class));
                }
            });

            upi_apps_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, SelectUPIApp.class));
                }
            });

            icici_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, AddMoneyICICI.class));
                }
            });

            collect_pay_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Service1.this, CollectPayRequest.class));
                }
            });

            // Every gateway option opens AddMoneyCashfree with one boolean extra naming the
            // payment method.
            pg_upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfree.class);
                    i.putExtra("upi", true);
                    startActivity(i);
                }
            });

            pg_cc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfree.class);
                    i.putExtra("credit_card", true);
                    startActivity(i);
                }
            });

            pg_dc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfree.class);
                    i.putExtra("debit_card", true);
                    startActivity(i);
                }
            });

            pg_nb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfree.class);
                    i.putExtra("netbanking", true);
                    startActivity(i);
                }
            });

            pg_wallet_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfree.class);
                    i.putExtra("wallet", true);
                    startActivity(i);
                }
            });

            // The VPA read from the settings is passed on, empty when the reply had none.
            vpa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent i = new Intent(Service1.this, AddMoneyCashfreeVPA.class);
                    i.putExtra("vpa", vpa);
                    startActivity(i);
                }
            });

            ViewUtils.addClickEffect(upi_layout, bank_layout, upi_apps_layout, icici_layout, collect_pay_layout, pg_upi_layout, pg_cc_layout, pg_dc_layout, pg_nb_layout, pg_wallet_layout, vpa_layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each field's current text into its parameter, in field order, and sets the list back
     * on serviceParameters. Select values become a JSON object of id and text, so id "5" with text
     * "Gold" gives {"key":"5","value":"Gold"}; other fields store their trimmed text. An exception
     * stops the loop, leaving later parameters with their old values.
     */
    public final void commitParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersDetailsList.size(); i++) {
                ServiceParametersDetails spd = parametersDetailsList.get(i);

                String value = "";
                View service_parameter_view = parametersLayout.getChildAt(i);
                EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                if(spd.getField().equals("select")) {
                    TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                    JSONObject parameterValue = new JSONObject();
                    parameterValue.put("key", tvParameterID.getText().toString().trim());
                    parameterValue.put("value", txtParameter.getText().toString().trim());
                    value = parameterValue.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                // The same parameter object is updated and put back at its own index.
                spd.setValue(value);
                parametersDetailsList.set(i, spd);

                serviceParameters.setParamsList(parametersDetailsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures field values the same way as commitParameterValues but keeps the list in
     * savedParameters for buildParameterForm to restore, without calling setParamsList. If the
     * loop throws, savedParameters is not replaced.
     */
    public final void cacheParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> parametersDetailsList = serviceParameters.getParamsList();
            for (int i = 0; i < parametersDetailsList.size(); i++) {
                ServiceParametersDetails spd = parametersDetailsList.get(i);

                String value = "";
                View service_parameter_view = parametersLayout.getChildAt(i);
                EditText txtParameter = service_parameter_view.findViewById(R.id.txtParameter);

                if(spd.getField().equals("select")) {
                    TextView tvParameterID = service_parameter_view.findViewById(R.id.tvParameterID);

                    JSONObject parameterValue = new JSONObject();
                    parameterValue.put("key", tvParameterID.getText().toString().trim());
                    parameterValue.put("value", txtParameter.getText().toString().trim());
                    value = parameterValue.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                spd.setValue(value);
                parametersDetailsList.set(i, spd);
            }

            // savedParameters takes the list object that getParamsList returned.
            savedParameters = parametersDetailsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
