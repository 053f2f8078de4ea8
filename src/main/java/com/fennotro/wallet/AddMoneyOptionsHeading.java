/*
 * Shows a grid of payment options handed over by the launching intent and forwards the tapped one
 * to AddMoneyNew. onCreate reads the option list and three key strings from the intent, then
 * attaches an inner adapter that builds one row per option. Each row's click handler reads the key
 * strings back from the activity, starts AddMoneyNew with them and the chosen option, and closes
 * this screen. If any of the four extras is missing, no adapter is attached and the grid stays
 * empty.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.PaymentOption;

import java.util.ArrayList;

public class AddMoneyOptionsHeading extends AppCompatActivity {


    public GridView optionsGrid;

    /**
     * Empty defaults, replaced only when the launching intent carries all four extras; the row
     * click handler later forwards whatever these hold.
     */
    public String paytm_api="", payu_api="", razorpay_api="";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options_heading);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        optionsGrid = findViewById(R.id.gvOptions);

        Intent intent = getIntent();
        // All four extras must be present together; if even one is absent nothing is read and the
        // grid is left without an adapter.
        if (intent.hasExtra("ModeList") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            // The extra must hold an ArrayList of PaymentOption, since the cast is unchecked and
            // the list becomes the adapter's backing data as is.
            ArrayList<PaymentOption> modes = (ArrayList<PaymentOption>) intent.getSerializableExtra("ModeList");
            paytm_api = intent.getStringExtra("paytm_api");
            payu_api = intent.getStringExtra("payu_api");
            razorpay_api = intent.getStringExtra("razorpay_api");

            PaymentOptionAdapter adapter = new PaymentOptionAdapter(AddMoneyOptionsHeading.this, modes);
            optionsGrid.setAdapter(adapter);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Declared as an inner class so each row's click handler can read the activity's key fields
     * and call startActivity and finish on it.
     */
    public final class PaymentOptionAdapter extends ArrayAdapter<PaymentOption> {

        public final Context adapterContext;
        public final ArrayList<PaymentOption> options;
        public final int layoutResId;

        public PaymentOptionAdapter(Context context, ArrayList<PaymentOption> list) {
            super(context, R.layout.add_money_options_view, list);
            adapterContext = context;
            layoutResId = R.layout.add_money_options_view;
            options = list;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(adapterContext);
            // convertView is not reused, so every call inflates a fresh row from the layout.
            View rowView = inflater.inflate(layoutResId, null);

            ImageView imageView = rowView.findViewById(R.id.imageView);
            TextView tvTitle = rowView.findViewById(R.id.tvTitle);
            TextView tvMessage = rowView.findViewById(R.id.tvMessage);
            TextView tvMinimumAmount = rowView.findViewById(R.id.tvMinimumAmount);
            TextView tvMaximumAmount = rowView.findViewById(R.id.tvMaximumAmount);

            PaymentOption option = options.get(position);

            imageView.setImageResource(option.getIcon());
            tvTitle.setText(option.getTitle());
            tvMessage.setText(option.getMessage());
            tvMinimumAmount.setText("Min. Amt. \u20b9 " + option.getMin_amt());
            tvMaximumAmount.setText("Max. Amt. \u20b9 " + option.getMax_amt());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(adapterContext, AddMoneyNew.class);
                    intent.putExtra("PaymentOption", option);
                    intent.putExtra("paytm_api", paytm_api);
                    intent.putExtra("payu_api", payu_api);
                    intent.putExtra("razorpay_api", razorpay_api);
                    startActivity(intent);
                    // Finishing removes this chooser, so going back from AddMoneyNew does not
                    // return here.
                    finish();
                }
            });

            return rowView;
        }
    }
}
