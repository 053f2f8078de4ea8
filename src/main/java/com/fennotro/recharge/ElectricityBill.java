/*
 * Shows the details of one electricity bill, passed in through Intent extras, and submits the
 * payment for it. onCreate fills the views and wires the promocode controls, and onPayClick checks
 * the amount. It then either opens EnterPIN or submits at once, and onActivityResult finishes the
 * PIN and promocode round trips. submitRecharge encrypts the bill fields, sends them to
 * ApiUrls.ELECTRICITY_RECHARGE, and returns SUBMITTED plus the amount to the caller. onValue
 * stores the wallet balance and asks for payment settings, and onSettings then builds the
 * wallet/UPI payment menu that shows that balance.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityParameters;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import app.results.ResponseHandler;

import java.math.BigDecimal;
import java.util.HashMap;

import app.listeners.SettingsListener;

import app.paymentmenu.ElectricityBalanceCheckListener;
import app.paymentmenu.ElectricityPayClickListener;

import payment.PaymentMenuListener;

/**
 * Acts as the payment-menu, wallet-balance and settings callback target, so replies from those
 * helpers land back on this screen.
 */
public class ElectricityBill extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

	public LinearLayout linearLayout, promocodeLayout;
	public TextView providerText, consumerNumberText, billingUnitText, consumerNameText, billAmountText, dueDateText,
			amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, mobileNumberText,
			billingUnitLabelText, dueDateText2;
	public TextInputEditText amountInput;
	public ImageView providerImage, removeImage;
	public Button payButton;

	/**
	 * consumerName, billDetails, checkToken and walletBalance start with defaults, so they hold
	 * usable strings when the matching extra or callback never arrives.
	 */
	public String operatorId, provider, consumerNumber, billingUnit, customerMobileNumber, consumerName = "", billAmount,
			dueDate, validator, billDetails = "", checkToken = "1", walletBalance = "0.00";

	/**
	 * The promocode ID is read from promocodeIdText, which is empty unless SelectPromocode filled
	 * it. Each value passes through AppUtils.encrypt before it goes into the map.
	 */
	public final void submitRecharge(String checkToken) {
		HashMap<String, String> postData = new HashMap<>();
		postData.put("electricity_number", AppUtils.encrypt(consumerNumber));
		postData.put("electricity_operator", AppUtils.encrypt(operatorId));
		// Unlike the other keys, the amount is read from the editable amountInput rather than from
		// a field, so user edits to the prefilled bill amount are what get sent.
		FormFields.putEncryptedText(amountInput, postData, "electricity_amount");
		postData.put("validator", AppUtils.encrypt(billingUnit));
		postData.put("customer_mobile_number", AppUtils.encrypt(customerMobileNumber));
		postData.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
		postData.put("checkToken", AppUtils.encrypt(checkToken));
		postData.put("validator3", AppUtils.encrypt(validator));
		postData.put("bill_fetch", AppUtils.encrypt(billDetails));

		// The activity finishes right after send() is called, and the SUBMITTED result is set here
		// without reading any reply to this request.
		new SecureRequestSender(ElectricityBill.this, ApiUrls.ELECTRICITY_RECHARGE, postData).send();

		Intent intent = new Intent(ElectricityBill.this, Electricity.class);
		intent.putExtra("Response", ResultCodes.SUBMITTED.toString());
		intent.putExtra("Amount", amountInput.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 9874 is the request code onPayClick uses for EnterPIN; the recharge is submitted only
		// when that screen returns a true Status extra.
		if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
			if (FormFields.booleanExtra(data, "Status", false)) {
				// checkToken is "1" when a PIN was entered and "0" when the preference skipped the
				// PIN step.
				checkToken = "1";
				submitRecharge(checkToken);
			}
		} else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
			String promocodeID = data.getStringExtra("promocode_id");
			String promocode = data.getStringExtra("promocode");
			String description = data.getStringExtra("description");

			promocodeIdText.setText(promocodeID);
			promocodeText.setText(promocode);
			promocodeDescriptionText.setText(description);
			promocodeLayout.setVisibility(View.VISIBLE);
			applyPromocodeText.setVisibility(View.GONE);
		} else if (requestCode == 0) {
			// Results with request code 0 are handed to ResponseHandler instead of being handled
			// here.
			ResponseHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPayClick(View view) {

		Double amount;
		try {
			// Blank or non-numeric input throws and falls back to 0.0, so it gets the same toast
			// as a zero or negative amount.
			amount = Double.parseDouble(amountInput.getText().toString().trim());
		} catch (Exception e) {
			amount = 0.0;
		}

		if (amount.compareTo(0.0) <=0) {
			AppUtils.showToast(ElectricityBill.this, getResources().getString(R.string.please_enter_amount));
		} else {
			// PIN validation is required unless the preference explicitly disables it
			SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
			// With no stored key the condition is TRUE and EnterPIN opens; with the key stored as
			// false the PIN step is skipped and submission happens straight away.
			if (preferences.contains("validate_pin") ? preferences.getBoolean("validate_pin", false) : Boolean.TRUE) {
				Intent intent = new Intent(ElectricityBill.this, EnterPIN.class);
				intent.putExtra("isRecharge", true);
				intent.putExtra("ServiceType", "Electricity");
				startActivityForResult(intent, 9874);
			} else {
				checkToken = "0";
				submitRecharge(checkToken);
			}
		}
	}

	@Override
	public final void onPaymentResult(String response) {
		Intent intent = new Intent(ElectricityBill.this, Electricity.class);
		intent.putExtra("Response", response);
		intent.putExtra("Amount", amountInput.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onValue(String walletBalance) {
		this.walletBalance = walletBalance;

		new EcommerceApiCallback(ElectricityBill.this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), ElectricityBill.this, true, 5).execute();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricity_bill_new);

		getSupportActionBar().setTitle(R.string.electricity);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		linearLayout = findViewById(R.id.linear);
		providerText = findViewById(R.id.tvProvider);
		consumerNumberText = findViewById(R.id.tvConsumerNumber);
		billingUnitText = findViewById(R.id.tvBillingUnit);
		consumerNameText = findViewById(R.id.tvConsumerName);
		billAmountText = findViewById(R.id.tvBillAmount);
		dueDateText = findViewById(R.id.tvDueDate);
		amountText = findViewById(R.id.tvAmount);
		providerImage = findViewById(R.id.ivProvider);
		payButton = findViewById(R.id.btnPay);
		applyPromocodeText = findViewById(R.id.tvApplyPromocode);
		promocodeLayout = findViewById(R.id.promocode_layout);
		promocodeIdText = findViewById(R.id.tvPromocodeID);
		promocodeText = findViewById(R.id.tvPromocode);
		removeImage = findViewById(R.id.ivRemove);
		promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
		mobileNumberText = findViewById(R.id.tvMobileNumber);
		billingUnitLabelText = findViewById(R.id.tvBillingUnitLabel);
		dueDateText2 = findViewById(R.id.tvDueDate1);
		amountInput = findViewById(R.id.txtAmount);
		
		// Adds an underline to the existing paint flags so the text reads as a link while keeping
		// its other flags.
		applyPromocodeText.setPaintFlags(applyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The promocode panel stays hidden until a code comes back from SelectPromocode.
		promocodeLayout.setVisibility(View.GONE);

		Intent intent = getIntent();
		// All nine extras must be present; otherwise nothing is filled in, the fields stay null,
		// and the views keep their layout defaults.
		if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber")
				&& intent.hasExtra("BillingUnit") && intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("OperatorImage")
				&& intent.hasExtra("ConsumerName") && intent.hasExtra("BillAmount") && intent.hasExtra("DueDate")) {
			operatorId = intent.getStringExtra("OperatorID");
			provider = intent.getStringExtra("Provider");
			consumerNumber = intent.getStringExtra("ConsumerNumber");
			billingUnit = intent.getStringExtra("BillingUnit");
			customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
			consumerName = intent.getStringExtra("ConsumerName");
			billAmount = intent.getStringExtra("BillAmount");
			dueDate = intent.getStringExtra("DueDate");

			// Two extra layouts are accepted. One gives an ElectricityParameter enum name plus
			// Validator, and the other gives a ready label plus the bill object. validator is set
			// only in the first.
			if (intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
				String electricityParameter = intent.getStringExtra("ElectricityParameter");
				validator = intent.getStringExtra("Validator");
				if (electricityParameter.equals(ElectricityParameters.SUBDIVISION.toString())) {
					billingUnitLabelText.setText(R.string.subdivision);
				} else if (electricityParameter.equals(ElectricityParameters.CYCLE_NUMBER.toString())) {
					billingUnitLabelText.setText(R.string.cycle_number);
				} else if (electricityParameter.equals(ElectricityParameters.BILLING_UNIT.toString())) {
					billingUnitLabelText.setText(R.string.billing_unit);
				} else if (electricityParameter.equals(ElectricityParameters.ACCOUNT_NUMBER.toString())) {
					billingUnitLabelText.setText(R.string.account_number);
				} else if (electricityParameter.equals(ElectricityParameters.CITY.toString())) {
					billingUnitLabelText.setText(R.string.city);
				} else {
					// An unrecognised parameter name hides the whole linearLayout row rather than
					// leaving it without a label.
					linearLayout.setVisibility(View.GONE);
				}

				if (intent.hasExtra("BillDetails")) {
					billDetails = intent.getStringExtra("BillDetails");
				}
			} else if (intent.hasExtra("Parameters") && intent.hasExtra("Object") && intent.hasExtra("BillingUnitLabel")) {
				String parameters = intent.getStringExtra("Parameters");
				billDetails = intent.getStringExtra("Object");
				String billingUnitLabel = intent.getStringExtra("BillingUnitLabel");

				// The literal text "null" marks a missing label, and the row is then hidden.
				if (billingUnitLabel.equals("null")) {
					linearLayout.setVisibility(View.GONE);
				} else {
					billingUnitLabelText.setText(billingUnitLabel);
				}
			}

			providerText.setText(provider);
			consumerNumberText.setText(consumerNumber);
			billingUnitText.setText(billingUnit);
			consumerNameText.setText(consumerName);
			byte[] bytes = intent.getByteArrayExtra("OperatorImage");
			// The operator logo arrives as a byte array and is turned into a bitmap by
			// AppUtils.bytesToBitmap.
			providerImage.setImageBitmap(AppUtils.bytesToBitmap(bytes));
			mobileNumberText.setText(customerMobileNumber);

			dueDateText.setText(dueDate);
			dueDateText2.setText(dueDate);

			BigDecimal bd;
			// BigDecimal keeps the amount exact: "1250.50" shows as 1250.50 and "1.2E+3" shows as
			// 1200 through toPlainString. A non-numeric or null value throws and is shown as 0.
			try {
				bd = new BigDecimal(billAmount);
			} catch (Exception e) {
				bd = BigDecimal.ZERO;
			}

			billAmountText.setText(bd.toPlainString());
			amountText.setText(bd.toPlainString());
			// The editable amount starts as the bill amount, and this is the value onPayClick
			// validates and submitRecharge sends.
			amountInput.setText(bd.toPlainString());
		}

		applyPromocodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ElectricityBill.this, SelectPromocode.class);
				// The current typed amount and operator go to SelectPromocode, and its result
				// comes back through onActivityResult with code 1234.
				intent.putExtra("recharge_amount", amountInput.getText().toString().trim());
				intent.putExtra("operator_id", operatorId);
				intent.putExtra("service_type", "Electricity");
				startActivityForResult(intent, 1234);
			}
		});

		removeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing promocodeIdText also removes the code from the next submitRecharge
				// call, since that method reads the ID from this view.
				promocodeIdText.setText("");
				promocodeText.setText("");
				promocodeDescriptionText.setText("");
				promocodeLayout.setVisibility(View.GONE);
				applyPromocodeText.setVisibility(View.VISIBLE);
			}
		});

		ViewUtils.applyTheme(payButton, applyPromocodeText, removeImage);
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// Up navigation behaves like the back button.
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public final void onSettings(Boolean isWalletPaymentEnabled, Boolean isMyCashFreeEnabled, Boolean isNetBankingEnabled, Boolean
			isUPIPaymentEnabled, Boolean isDebitCardEnabled, Boolean isCreditCardEnabled, String SDKKey, String SDKId,
	                       String merchantId, String currencyLogo, Boolean isCurrencySymbolRequired, String currencySymbol) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityBill.this);
		View view = LayoutInflater.from(ElectricityBill.this).inflate(R.layout.payment_menu, null);
		RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
		RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
		TextView walletText = view.findViewById(R.id.tvWallet);
		TextView balanceText = view.findViewById(R.id.tvWalletBalance);

		if (isUPIPaymentEnabled) {
			upiLayout.setVisibility(View.VISIBLE);
		} else {
			upiLayout.setVisibility(View.GONE);
		}

		// The app_name_wallet string is a format pattern filled with the app name.
		walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
		// walletBalance was stored earlier by onValue.
		balanceText.setText(walletBalance);

		builder.setView(view);
		AlertDialog dialog = builder.create();
		// A transparent window background leaves only the inflated layout's own shapes visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		// Both listeners are given the dialog that is already showing, and the wallet listener
		// also gets the balance view.
		walletLayout.setOnClickListener(new ElectricityBalanceCheckListener(ElectricityBill.this, dialog, balanceText));

		upiLayout.setOnClickListener(new ElectricityPayClickListener(ElectricityBill.this, dialog));
	}
}
