/*
 * Drives a prepaid or postpaid mobile recharge form: it reads the service type from the launching
 * intent, then chains server requests for the operator list, the mobile settings and, when
 * enabled, the circle list, and only then prefills the form. The shared currentRequest field tells
 * onResult which response has arrived, so every foreground request sets it just before sending and
 * only one such request can be told apart at a time. Operator logos download in background tasks
 * that replace entries in the operator lists and refresh the header image and theme colours. Plan
 * lookup, bill fetch and the proceed button check the form and hand its values to other screens,
 * whose answers return through onActivityResult keyed by request code.
 */
package com.fennotro.recharge.adisrecharge;

import com.fennotro.OnFailureLogger;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.CircleListRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResultListener2;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.core.RequestHandler;
import app.recharge.ui.CarouselLoadListener;
import app.recharge.ui.MobileThemeColorListener;
import app.recharge.ui.MobileThemeListener;
import app.recharge.ui.ResetFormClickListener;
import app.recharge.ui.TransactionHistoryClickListener;

import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;


import androidx.palette.graphics.Palette;

import androidx.core.app.ActivityCompat;

import tasks.OperatorListTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces so that request helpers can report straight back to the
 * activity: API responses arrive in onResult(String, boolean), a balance text in onValue, recent
 * recharges in onList, circles in onCircles and a customer care number in onResult(String).
 */
public class AdisMobileActivity extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener, CircleListener, ResultListener2 {

    /**
     * Holds "Prepaid-Mobile" or "Postpaid-Mobile" from the ServiceType extra; most branches treat
     * any value other than "Prepaid-Mobile" as postpaid, and many methods call equals on it
     * directly, so the launching intent is expected to carry that extra.
     */
    public String serviceType;
    public EditText operatorField, amountField, mobileNumberField;
    /**
     * operatorIdView and circleIdView keep the chosen ids as text; an empty text or "0" means
     * nothing is chosen, and the checks below test for both.
     */
    public TextView viewPlanButton, plansButton, planField, operatorIdView, circleIdView, walletBalanceView, viewPostpaidBillButton, planSheetButton;
    public LinearLayout recentRechargeLayout, circleLayout;
    public Button proceedButton;
    public CarouselView carouselView;
    /**
     * Only the list that matches serviceType is filled and read; each entry starts without a logo
     * and is replaced in place by OperatorImageTask once its bitmap arrives.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Plans from the last plan response, matched against the typed amount; it is reset to a new
     * empty list whenever the operator, circle or (with operator check) the number changes, since
     * plans belong to one operator.
     */
    public ArrayList<ListDataItem> plans = new ArrayList<>();
    /**
     * Records which of the request codes below the next onResult(String, boolean) call answers;
     * the starting 0 matches none of them, so a response arriving before any request is set is
     * ignored.
     */
    public Integer currentRequest = 0;
    /**
     * These codes are compared only with currentRequest, never passed to startActivityForResult;
     * requestCodeCircles marks the mobile settings response, which decides whether circles are
     * loaded.
     */
    public final Integer requestCodePlans = 2, requestCodeOperators = 3, requestCodeCircles = 7, requestCodeBill= 8;
    public EditText circleField;
    /**
     * circleVisible comes from the settings key circle_show and decides both whether the circle
     * row is shown and whether validateInputs demands a circle; operatorCheckEnabled turns on the
     * operator lookup as the number is typed.
     */
    public Boolean circleVisible = false, operatorCheckEnabled = false;
    /**
     * Stays empty until onResult(String) supplies a number; the options menu hides the customer
     * care item while it is empty or the text "null".
     */
    public String customerCareNumber = "";
    /**
     * These strips are recoloured together with the proceed button whenever the operator theme
     * changes.
     */
    public View stripView1, stripView2, stripView3;

    /**
     * Sets up the form in a fixed order: views, per-service visibility, click and text listeners,
     * the operator request that starts the response chain, the wallet balance, the offer images,
     * and last the operator id watcher.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = (EditText) findViewById(R.id.txtOperator);
        amountField = (EditText) findViewById(R.id.txtAmount);
        mobileNumberField = (EditText) findViewById(R.id.txtMobileNumber);
        plansButton = (TextView) findViewById(R.id.btnPlans);
        planField = (TextView) findViewById(R.id.tvPlan);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        operatorIdView = (TextView) findViewById(R.id.tvOperatorID);
        circleIdView = (TextView) findViewById(R.id.tvCircleID);
        circleField = (EditText) findViewById(R.id.txtCircle);
        viewPlanButton = (TextView) findViewById(R.id.btnViewPlan);
        circleLayout = (LinearLayout) findViewById(R.id.circleLayout);
        viewPostpaidBillButton = (TextView) findViewById(R.id.btnViewPostpaidBill);
        planSheetButton = (TextView) findViewById(R.id.btnPlanSheet);
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        stripView1 = findViewById(R.id.view1);
        stripView2 = findViewById(R.id.view2);
        stripView3 = findViewById(R.id.view3);

        // The offer carousel starts hidden; its images are requested from remote storage further
        // down.
        carouselView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Prepaid hides the bill button; postpaid hides every plan control and shows the bill
        // button instead, so plan code paths are reached only for prepaid.
        if(intent.hasExtra("ServiceType")) {
            Bundle bundle = intent.getExtras();
            serviceType = bundle.getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planField.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
                planSheetButton.setVisibility(View.GONE);
            }

            // Both extras must be present; the operator id is written before the operatorIdView
            // watcher is attached at the end of onCreate, so this write does not run
            // updateOperatorImage, and the operatorField watcher is also not yet attached.
            if(intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
                operatorField.setText(intent.getStringExtra("OperatorName"));
                operatorIdView.setText(intent.getStringExtra("OperatorID"));
            }
        }

        // Treats a lift of the finger over the right-hand compound drawable as a request to pick a
        // contact; index 2 is the right drawable in the left, top, right, bottom order that
        // getCompoundDrawables returns.
        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mobileNumberField.getRight() - mobileNumberField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Without READ_CONTACTS the permission is requested with code 6571, and
                        // onRequestPermissionsResult calls pickContact once it is granted.
                        if(ContextCompat.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                            } else {
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                            }
                        } else  {
                            pickContact();
                        }
                        // Returning true consumes the touch, so a tap on the icon does not also
                        // reach the field as an ordinary tap.
                        return true;
                    }
                }
                return false;
            }
        });

        // Prepaid only: checks the number (exactly 10 characters and accepted by
        // FormFields.isValidMobile) and the operator in that order, then posts the encrypted
        // number and operator id to the plans endpoint; the reply is handled in onResult under
        // requestCodePlans.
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
                        AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
                    } else {
                        HashMap<String, String> postData = new HashMap<>();
                        FormFields.putEncryptedText(mobileNumberField, postData, "number");
                        postData.put("operator_id", AppUtils.encrypt(operatorIdView.getText().toString()));

                        // Must be set before sending, because onResult picks its branch from
                        // currentRequest when the reply arrives.
                        currentRequest = requestCodePlans;
                        new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.MOBILE_PLANS, postData, AdisMobileActivity.this, true).send();
                    }
                }
            }
        });

        // For prepaid, shows the plan description whose amount equals the typed amount exactly as
        // strings; for example a plan with amount "199" matches a typed "199" but not "199.0", and
        // no match leaves the plan text empty.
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
                    planField.setText("");
                    String amount = FormFields.trimmedText(amountField);

                    for (int i = 0; i < plans.size(); i++) {
                        if (amount.equals(plans.get(i).getRechargeAmount())) {
                            planField.setText(plans.get(i).getDescription());
                            break;
                        } else {
                            planField.setText("");
                        }
                    }
                }
            }
        });

        // Picks the operator list endpoint for the service type and starts the chain of responses
        // handled in onResult: operators, then settings, then circles or prefill.
        String requestUrl;
        if (serviceType.equals("Prepaid-Mobile")) {
            requestUrl = ApiUrls.PREPAID_OPERATORS;
        } else {
            requestUrl = ApiUrls.POSTPAID_OPERATORS;
        }

        currentRequest = requestCodeOperators;
        new ApiRequestTask(this, this, requestUrl, new HashMap<String, String>(), AdisMobileActivity.this,  false).send();

        // Opens the operator picker with code 9876; onActivityResult writes the returned id and
        // name into the form.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdisMobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        // Passes the circles gathered by onCircles, which stays an empty list until the circle
        // list has arrived or when circles are hidden; the choice returns with code 1654.
        circleField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdisMobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, plansButton, operatorField, circleField, viewPlanButton);

        // onValue writes into walletBalanceView, so the view lookup on the next line has to happen
        // before any balance result is delivered.
        loadWalletBalance();
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);

        // Any change of operator name clears the plan text and the cached plans, because plans
        // fetched for one operator do not apply to another.
        operatorField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                planField.setText("");
                plans = new ArrayList<>();
            }
        });

        // A new circle likewise voids the plan text and cached plans.
        circleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                planField.setText("");
                plans = new ArrayList<>();
            }
        });

        // Reads a JSON array of objects with service_id and path from remote config and takes the
        // path of the first entry whose service_id equals 1 for prepaid or 2 for postpaid; for
        // example, a prepaid screen with only a service_id "2" entry leaves path empty and lists
        // nothing, and any parse failure is logged and the carousel stays hidden.
        try {
            String carouselImagePath = FirebaseRemoteConfig.getInstance().getValue("offer_images_path").asString();
            String serviceID;
            if(serviceType.equals("Prepaid-Mobile")) {
                serviceID = String.valueOf(1);
            } else {
                serviceID = String.valueOf(2);
            }

            JSONArray carouselArray = new JSONArray(carouselImagePath);
            String path = "";
            for (int i = 0; i < carouselArray.length(); i++) {
                JSONObject jsonObject = carouselArray.getJSONObject(i);
                if (jsonObject.getString("service_id").equals(serviceID)) {
                    path = jsonObject.getString("path");
                    break;
                }
            }

            if (!path.equals("")) {
                try {
                    // Lists every item under the chosen storage path; success is delivered on the
                    // main thread to CarouselLoadListener and failure goes to OnFailureLogger.
                    Task downloadTask = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(path).listAll();
                    downloadTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new CarouselLoadListener(this));
                    downloadTask.addOnFailureListener(new OnFailureLogger());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every later write to the operator id, whether from the picker, prefill, lookup callback
        // or a logo arriving, refreshes the logo and theme through updateOperatorImage.
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        });

    }

    /**
     * Sends the encrypted service type id, 1 for prepaid and 2 for postpaid, through
     * OperatorListTask with the activity as its listener; the balance text is shown by onValue.
     */
    public final void loadWalletBalance() {
        HashMap<String, String> postData = new HashMap<>();

        String serviceTypeID;
        if (serviceType.equals("Prepaid-Mobile")) {
            serviceTypeID = String.valueOf(1);
        } else {
            serviceTypeID = String.valueOf(2);
        }

        postData.put("service_type", AppUtils.encrypt(serviceTypeID));
        new OperatorListTask(this, this, this, postData, 1).execute();
    }

    /**
     * Shows the result text as it arrives, with no formatting.
     */
    @Override
    public final void onValue(String result) {
        walletBalanceView.setText(result);
    }

    /**
     * Static so it can be called with any instance of this activity; any operator id other than
     * "0", even an empty one, sends a RequestHandler request and searches the list for the current
     * service type. A match with a logo shows it and lets Palette pick theme colours; a match
     * without one shows the default drawable and resets the button and strips to color_1. An id
     * not yet in the list leaves the image as it is until OperatorImageTask calls this again.
     */
    public static void updateOperatorImage(AdisMobileActivity context) {
        if (!FormFields.trimmedTextEquals(context.operatorIdView, "0")) {
            new RequestHandler(context, context, context, FormFields.trimmedText(context.operatorIdView), 5).sendRequest();
        }

        String operatorID = FormFields.trimmedText(context.operatorIdView);
        ImageView operatorImageView = context.findViewById(R.id.ivOperator);
        if (!operatorID.equals("0")) {
            if (context.serviceType.equals("Prepaid-Mobile")) {
                for (int i = 0; i < context.prepaidOperators.size(); i++) {
                    Operator op = context.prepaidOperators.get(i);
                    if (op.getOperator_id().equals(operatorID)) {
                        Bitmap image = op.getOperator_image();
                        if (image != null) {
                            operatorImageView.setImageBitmap(image);
                            // Palette generates the palette off the main thread and hands it to
                            // the listener, so the theme colours change a moment after the logo
                            // appears.
                            new Palette.Builder(image).generate(new MobileThemeListener(context));
                        } else {
                            operatorImageView.setImageResource(R.drawable.background_7);
                            int color = ContextCompat.getColor(context, R.color.color_1);
                            context.proceedButton.setBackgroundColor(color);
                            context.stripView1.setBackgroundColor(color);
                            context.stripView2.setBackgroundColor(color);
                            context.stripView3.setBackgroundColor(color);
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < context.postpaidOperators.size(); i++) {
                    Operator op = context.postpaidOperators.get(i);
                    if (op.getOperator_id().equals(operatorID)) {
                        Bitmap image = op.getOperator_image();
                        if (image != null) {
                            operatorImageView.setImageBitmap(image);
                            new Palette.Builder(image).generate(new MobileThemeColorListener(context));
                        } else {
                            operatorImageView.setImageResource(R.drawable.background_7);
                            int color = ContextCompat.getColor(context, R.color.color_1);
                            context.proceedButton.setBackgroundColor(color);
                            context.stripView1.setBackgroundColor(color);
                            context.stripView2.setBackgroundColor(color);
                            context.stripView3.setBackgroundColor(color);
                        }
                        break;
                    }
                }
            }
        } else {
            operatorImageView.setImageResource(R.drawable.background_7);
        }
    }

    /**
     * Ignores background results entirely and dispatches foreground ones by currentRequest; the
     * operator and settings branches each start the next request, so the order operators,
     * settings, circles is fixed.
     */
    @Override
    public final void onResult(String result, boolean isBackgroundTask) {
        if(!isBackgroundTask) {
            if(currentRequest.compareTo(requestCodePlans) == 0) {
                try {
                    // The list is reset first so that a failed parse or a status other than "1"
                    // still opens PlansActivity, just with no plans; each data item maps benefit
                    // to the description and amount to the recharge amount.
                    plans = new ArrayList<>();
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        JSONArray data = json.getJSONArray("data");
                        for(int i = 0; i < data.length(); i++){
                            JSONObject jsonObject = data.getJSONObject(i);
                            String description = jsonObject.getString("benefit");
                            String recharge_amount = jsonObject.getString("amount");
                            plans.add(new ListDataItem(0, recharge_amount, description));
                        }
                    }
                    if(plans.size() == 0) {
                        plans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    plans = new ArrayList<>();
                }
                // PlansActivity reports the chosen plan with code 5477, which onActivityResult
                // writes into the amount and plan fields.
                Intent intent = new Intent(this, PlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (currentRequest.compareTo(requestCodeOperators) == 0) {
                // A reply of exactly "1" only shows a toast and leaves the operator lists as they
                // were; any other reply replaces the list for the current service type and is
                // parsed as an array of objects with operator_id, operator_name and icon.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }

                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            String code = jsonObject.getString("operator_id");
                            String name = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");

                            // Created with no bitmap, which updateOperatorImage treats as a
                            // missing logo until this operator's OperatorImageTask stores one.
                            Operator operator = new Operator(code, name, imageName, null);
                            if(serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // One download task per operator; a parse error partway through keeps
                            // the operators already added and stops starting tasks.
                            OperatorImageTask operatorImageTask = new OperatorImageTask();
                            operatorImageTask.execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The settings request goes out even when the operator reply failed, so the form
                // is always brought to the prefill step.
                currentRequest = requestCodeCircles;
                new ApiRequestTask(this, this, ApiUrls.MOBILE_SETTINGS, new HashMap<String, String>(), this, false).send();

            } else if (currentRequest.compareTo(requestCodeCircles) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without circle_show throws here and leaves both flags at their
                    // earlier values; operator_check is optional and stays false when absent.
                    circleVisible = json.getString("circle_show").equals("1") ? true : false;
                    if (json.has("operator_check")) {
                        operatorCheckEnabled = json.getString("operator_check").equals("1") ? true : false;
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                // Prefill waits for this point because it depends on both flags; with circles
                // shown it runs from onCircles after the list arrives, otherwise right away.
                if(circleVisible) {
                    circleLayout.setVisibility(View.VISIBLE);
                    CircleListRequest getCirclesRequest = new CircleListRequest(this, 6, this, this);
                    getCirclesRequest.send();
                } else {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                }
            } else if (currentRequest.compareTo(requestCodeBill) == 0) {
                try {
                    Intent intent = new Intent(this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("Circle", circleField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdView.getText().toString().trim());

                    String serviceTypeID;
                    if (serviceType.equals("Prepaid-Mobile")) {
                        serviceTypeID = String.valueOf(1);
                    } else {
                        serviceTypeID = String.valueOf(2);
                    }
                    intent.putExtra("ServiceTypeID", serviceTypeID);

                    ArrayList<Operator> operators;
                    if (serviceType.equals("Prepaid-Mobile")) {
                        operators = prepaidOperators;
                    } else {
                        operators = postpaidOperators;
                    }
                    byte[] operatorImage = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                    intent.putExtra("OperatorImage", operatorImage);
                    intent.putExtra("Plan", planField.getText().toString().trim());
                    intent.putExtra("CircleStatus", circleVisible);

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String dueDate = data.getString("DueDate");
                        String billAmount = data.getString("BillDueAmount");
                        String name = data.getString("CustomerName");

                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("Name", name);
                        startActivityForResult(intent, 2001);
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same launch as the operatorField click listener, for views that send their click here.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Picking from the phone content type makes the returned uri point at a phone row, which is
     * why onActivityResult can read the NUMBER column; code 1001 ties the result back here, and a
     * device with no picker shows a toast.
     */
    public final void pickContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(pickContact, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                // Only the first row is read; separators are stripped, and the country prefix is
                // dropped only when the result is not 10 characters long, so "+91 12345 67890"
                // becomes "+911234567890" and then "1234567890", while a 10-digit number starting
                // with 91 is kept whole.
                if (cursor != null && cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberIndex);
                    number = PhoneNumberUtils.stripSeparators(number);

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
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if(requestCode == 2001 && resultCode == RESULT_OK) {
            if(data != null) {
                String status = data.getStringExtra("Response");
                if(status.equals(ResultCodes.resultCode06.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                } else if (status.equals(ResultCodes.resultCode15.toString())) {
                    String message = getResources().getString(R.string.recharge_request_submitted);
                    // The dialog cannot be cancelled by back or outside taps, so the OK button,
                    // whose ResetFormClickListener is handed the dialog, is the way out.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView dialogTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                    ImageView operatorImage = (ImageView) dialogView.findViewById(R.id.ivOperator);
                    TextView number = (TextView) dialogView.findViewById(R.id.tvNumber);
                    TextView operatorAndCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView amount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    dialogTitle.setText(message);

                    ArrayList<Operator> operators;
                    if (serviceType.equals("Prepaid-Mobile")) {
                        operators = prepaidOperators;
                    } else {
                        operators = postpaidOperators;
                    }

                    operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
                    number.setText(mobileNumberField.getText().toString().trim());
                    operatorAndCircle.setText(operatorField.getText().toString() + ", " + circleField.getText().toString());
                    amount.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                    builder.setView(dialogView);
                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    // A transparent window background lets the shape drawn by the dialog layout
                    // show instead of the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // Plays the notification sound that AppUtils resolves for this event name as
                    // the dialog appears.
                    Uri sound = AppUtils.getNotificationSoundUri(this, "RECHARGE SUBMITTED");
                    Ringtone ringtone = RingtoneManager.getRingtone(this, sound);
                    ringtone.play();

                    btnOk.setOnClickListener(new ResetFormClickListener(this, alertDialog));
                    ViewUtils.applyClickEffect(btnOk);
                } else if (status.equals(ResultCodes.resultCode07.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                } else if (status.equals(ResultCodes.resultCode08.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                } else if (status.equals(ResultCodes.resultCode09.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                } else if (status.equals(ResultCodes.resultCode10.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                } else if (status.equals(ResultCodes.resultCode11.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                } else if (status.equals(ResultCodes.resultCode12.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (status.equals(ResultCodes.resultCode13.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.system_down));
                } else if (status.equals(ResultCodes.resultCode14.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.service_down));
                }
            }
        } else if(requestCode == 5477 && resultCode == RESULT_OK) {
            if (data != null) {
                String amount = data.getStringExtra("Amount");
                String description = data.getStringExtra("Description");

                amountField.setText(amount);
                planField.setText(description);
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK) {
            if(data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                operatorIdView.setText(operatorID);
                operatorField.setText(operatorName);
            }
        } else if(requestCode == 1654 && resultCode == RESULT_OK) {
            if(data != null) {
                String circleID = data.getStringExtra("CircleID");
                String circleName = data.getStringExtra("CircleName");
                circleIdView.setText(circleID);
                circleField.setText(circleName);
            }
        }
    }

    /**
     * Checks number, operator, circle when shown, then amount for prepaid, and stops at the first
     * failure; postpaid skips the amount check. Every branch that reaches the end sets cancel to
     * false, so the tail focuses the failing field and returns false.
     */
    public final Boolean validateInputs() {
        String mobile = FormFields.trimmedText(mobileNumberField);
        String amountValue = FormFields.trimmedText(amountField);
        // An empty or non-numeric amount such as "abc" fails to parse and stays 0.0, which the
        // prepaid check below rejects just like "0"; "10.5" passes.
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountValue);
        } catch (Exception e) {}

        View focusView;
        boolean cancel;

        if (mobile.equals("")) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumberField;
            cancel = false;
        } else if (mobile.length() != 10 || !AppUtils.isValidMobile(mobile)) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumberField;
            cancel = false;
        } else if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (circleVisible && (FormFields.trimmedTextEquals(circleIdView, "") || FormFields.trimmedTextEquals(circleIdView, "0"))) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_circle));
            return false;
        } else {
            if (serviceType.equals("Postpaid-Mobile")) {
                return true;
            } else if(amount.compareTo(0.0) <= 0) {
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                focusView = amountField;
                cancel = false;
            } else {
                return true;
            }
        }

        if (!cancel) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Opens the confirm screen with code 2001 once validation passes; the amount is sent
     * untrimmed, and CircleStatus tells that screen whether a circle was part of the form.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(this, MobileRechargeConfirm.class);
            FormFields.putTrimmedExtra(mobileNumberField, intent, "MobileNumber");
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(circleField, intent, "Circle");
            intent.putExtra("Amount", amountField.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
            FormFields.putTrimmedExtra(circleIdView, intent, "CircleID");

            String serviceTypeID;
            if (serviceType.equals("Prepaid-Mobile")) {
                serviceTypeID = String.valueOf(1);
            } else {
                serviceTypeID = String.valueOf(2);
            }
            intent.putExtra("ServiceTypeID", serviceTypeID);

            ArrayList<Operator> operators;
            if (serviceType.equals("Prepaid-Mobile")) {
                operators = prepaidOperators;
            } else {
                operators = postpaidOperators;
            }
            byte[] operatorImage = AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));
            intent.putExtra("OperatorImage", operatorImage);
            FormFields.putTrimmedExtra(planField, intent, "Plan");
            intent.putExtra("CircleStatus", circleVisible);

            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Runs the same checks as the plans button but opens AdisMobilePlansActivity with the operator
     * id, name and number; it uses code 5477 so the chosen plan returns through the same branch as
     * PlansActivity.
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
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
            } else {
                Intent intent = new Intent(this, AdisMobilePlansActivity.class);
                FormFields.putTrimmedExtra(operatorIdView, intent, "operator_id");
                FormFields.putTrimmedExtra(operatorField, intent, "operator_name");
                FormFields.putTrimmedExtra(mobileNumberField, intent, "mobile");
                startActivityForResult(intent, 5477);
            }
        }
    }

    /**
     * For postpaid, validateInputs skips the amount, so the bill can be fetched with only number
     * and operator; the reply is handled in onResult under requestCodeBill and opens the confirm
     * screen.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            FormFields.putEncryptedText(mobileNumberField, postData, "number");
            FormFields.putEncryptedText(operatorIdView, postData, "operator_id");

            currentRequest = requestCodeBill;
            new ApiRequestTask(this, this, ApiUrls.FETCH_BILL, postData, this, true).send();
        }
    }

    /**
     * Needs only a chosen operator; the plan sheet screen is started without expecting a result.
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
     * Makes the toolbar up arrow behave like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stores the customer care number and rebuilds the options menu so that the item's visibility
     * is recalculated.
     */
    @Override
    public final void onResult(String number) {
        customerCareNumber = number;
        invalidateOptionsMenu();
    }

    /**
     * Menu items with their own action views do not deliver clicks to onOptionsItemSelected by
     * themselves, so each action view forwards its click there.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);
        MenuItem addMoney = menu.findItem(R.id.miAddMoney);
        addMoney.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(addMoney);
            }
        });

        MenuItem customerCare = menu.findItem(R.id.miCustomerCare);
        customerCare.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(customerCare);
            }
        });

        // The literal text "null" is treated like an empty number, so a missing value from the
        // server hides the item.
        customerCare.setVisible(!customerCareNumber.equals("") && !customerCareNumber.equals("null"));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Calling customer care needs CALL_PHONE; without it the permission is requested with code
     * 6479, and onRequestPermissionsResult places the call once it is granted.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.miCustomerCare) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places the call directly with a tel: uri; any failure starting it is logged and nothing is
     * shown.
     */
    public final void callCustomerCare() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + customerCareNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one operator's logo from the image base url plus its icon name and returns null
     * for an empty icon name or any failure; onPostExecute then runs on the main thread, stores a
     * copy of the operator carrying the bitmap, and refreshes the header if that operator is the
     * chosen one.
     */
    public final class OperatorImageTask extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, so each task instance serves exactly
         * one operator.
         */
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = (Operator) objects[0];
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                // The stream is closed by try-with-resources whether decoding succeeds or throws.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);

            ArrayList<Operator> operators;
            if (serviceType.equals("Prepaid-Mobile")) {
                operators = prepaidOperators;
            } else {
                operators = postpaidOperators;
            }

            // The entry is found by id in whichever list the field holds now, not by the position
            // the operator had when the task started.
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(position, updatedOperator);

            // Only the chosen operator triggers a refresh; other logos are stored for later
            // updateOperatorImage calls.
            if (updatedOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        }
    }

    /**
     * Rebuilds the recent recharge rows from scratch, putting a divider before every row but the
     * first; an empty list just clears the layout. A status matching none of the five known values
     * leaves the status view with its layout defaults.
     */
    @Override
    public final void onList(ArrayList<HashMap<String, String>> transactions) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < transactions.size(); i++) {
            if(i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = (ImageView) view.findViewById(R.id.ivOperator);
            TextView number = (TextView) view.findViewById(R.id.tvNumber);
            TextView amount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView status = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> transaction = transactions.get(i);
            String recharge_id = transaction.get("recharge_id");
            String operator_id = transaction.get("operator_id");
            String operator_image = transaction.get("operator_image");
            AppUtils.loadBannerImage(this, operatorImage, operator_image);
            number.setText(transaction.get("number"));
            amount.setText(transaction.get("amount"));
            rechargeDate.setText(transaction.get("date"));
            String tStatus = transaction.get("status");

            if (tStatus.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (tStatus.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (tStatus.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (tStatus.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (tStatus.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Each row opens its transaction through TransactionHistoryClickListener, given the
            // row's status and recharge id.
            view.setOnClickListener(new TransactionHistoryClickListener(this, tStatus, recharge_id));
            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Code 6571 is the contacts request from the number field and 6479 the call request from the
     * menu; only the first grant result is checked, and an empty result counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomerCare();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Sends a RequestHandler request each time the activity comes to the front, including after
     * returning from the confirm or picker screens.
     */
    @Override
    public final void onResume() {
        super.onResume();
        RequestHandler requestHandler = new RequestHandler(this, this, this, false, 6);
        requestHandler.sendRequest();
    }

    /**
     * Runs once the settings are known; a full prefill needs all six extras, and circle values are
     * applied only when circles are shown. The operator id is written last so its watcher
     * refreshes the logo after the name watcher has already cleared plans.
     */
    public final void prefillFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileNumberField.setText(intent.getStringExtra("Number"));
            operatorField.setText(intent.getStringExtra("Operator"));
            if (circleVisible) {
                circleIdView.setText(intent.getStringExtra("CircleID"));
                circleField.setText(intent.getStringExtra("Circle"));
            }
            amountField.setText(intent.getStringExtra("Amount"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
        } else if (operatorCheckEnabled && serviceType.equals("Prepaid-Mobile")) {
            mobileNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Each edit clears the plan text and cached plans; a non-empty number that
                // AppUtils.isValidMobile accepts is sent for lookup, and one it rejects shows the
                // error instead.
                @Override
                public void afterTextChanged(Editable s) {
                    String mobileNumber = FormFields.trimmedText(mobileNumberField);
                    if (mobileNumber.length() > 0) {
                        if (AppUtils.isValidMobile(mobileNumber)) {
                            OperatorLookupCallback operatorLookupCallback = new OperatorLookupCallback();

                            HashMap<String, String> postData = new HashMap<>();
                            FormFields.putEncryptedText(mobileNumberField, postData, "number");

                            String serviceTypeID;
                            if (serviceType.equals("Prepaid-Mobile")) {
                                serviceTypeID = String.valueOf(1);
                            } else {
                                serviceTypeID = String.valueOf(2);
                            }

                            postData.put("service_type", AppUtils.encrypt(serviceTypeID));
                            // A separate callback receives this reply, so it neither goes through
                            // the activity's onResult nor depends on currentRequest.
                            new ApiRequestTask(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_CHECK, postData, operatorLookupCallback, false).send();
                        } else {
                            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberField.requestFocus();
                        }
                    }
                    planField.setText("");
                    plans = new ArrayList<>();
                }
            });
        }
    }

    /**
     * Keeps the list for the circle picker and continues the chain started in onCreate by running
     * the prefill.
     */
    @Override
    public final void onCircles(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    /**
     * Handles operator lookup replies: result code 16 or "1" resets operator and circle to "0" and
     * empty names, JSON with operator_id, operator_name, circle_id and circle_name fills the form,
     * and a malformed reply resets like the first two cases. The field writes fire the watchers,
     * so the logo refreshes and cached plans are cleared; background replies are ignored.
     */
    public final class OperatorLookupCallback implements ResponseListener {

        @Override
        public final void onResult(String result, boolean isBackgroundTask) {
            if (!isBackgroundTask) {
                if (result.equals(ResultCodes.resultCode16.toString())) {
                    mobileNumberField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    plans = new ArrayList<>();
                } else if (result.equals("1")) {
                    mobileNumberField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    plans = new ArrayList<>();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultOperatorID = jsonObject.getString("operator_id");
                        String resultOperatorName = jsonObject.getString("operator_name");
                        String resultCircleID = jsonObject.getString("circle_id");
                        String resultCircleName = jsonObject.getString("circle_name");

                        operatorIdView.setText(resultOperatorID);
                        operatorField.setText(resultOperatorName);
                        circleIdView.setText(resultCircleID);
                        circleField.setText(resultCircleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdView.setText("0");
                        circleIdView.setText("0");
                        circleField.setText("");
                        operatorField.setText("");
                        plans = new ArrayList<>();
                    }
                }
            }
        }
    }
}
