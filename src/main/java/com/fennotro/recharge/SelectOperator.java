/*
 * Shows the operators of one service type in a grid and returns the tapped operator's id and name
 * to the caller. The list normally arrives in the launching intent together with ServiceType.
 * onResult can instead rebuild the list from a JSON reply, starting one OperatorImageTask per
 * operator to download its icon. Each finished download replaces that operator's entry with a copy
 * holding the bitmap and refreshes the adapter. A tapped row's serviceType is mapped to a target
 * class, the operator is put into the result intent, and the screen finishes.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperator extends AppCompatActivity implements ResponseListener{
    public GridView gridView;
    public ArrayList<Operator> operators;
    public RelativeLayout emptyView;
    public CardView cvHeavyRefresh, cvMobileDTH;
    public LinearLayout layout;

    public OperatorAdapter adapter;
    /**
     * Defaults to empty, so the equals checks in onCreate and in the click handler never meet a
     * null when ServiceType is missing.
     */
    public String serviceType = "";

    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError) {
            // A bare "1" reply only shows the no-package toast. Any other reply is parsed as an
            // array of objects with string operator_id, operator_name and icon fields.
            if (result.equals("1")) {
                AppUtils.showToast(SelectOperator.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operators = new ArrayList<>();
                    JSONArray objArray = new JSONArray(result);
                    for (int i = 0; i < objArray.length(); i++) {
                        JSONObject jsonObj = objArray.getJSONObject(i);

                        String operator_id = jsonObj.getString("operator_id");
                        String operator_name = jsonObj.getString("operator_name");
                        String image_name = jsonObj.getString("icon");

                        // The bitmap starts as null, and the image task started just below fills
                        // it in later. The adapter is refreshed after every element, so rows
                        // appear while parsing goes on. A JSON error ends the loop but keeps the
                        // entries already added.
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        adapter.updateOperators(operators);
                        OperatorImageTask task = new OperatorImageTask();
                        task.execute(operator);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gvOperators);
        emptyView = findViewById(R.id.empty_view);
        cvHeavyRefresh = findViewById(R.id.cvHeavyRefresh);
        layout = findViewById(R.id.layout);
        cvMobileDTH = findViewById(R.id.cvMobileDTH);

        layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The grid is set up only when both ServiceType and OperatorList are present; otherwise
        // adapter stays null and serviceType stays empty. Insurance and FasTag get a single column
        // with the provider row layout, and every other type gets the operator layout.
        if(intent.hasExtra("ServiceType")) {
            if(intent.hasExtra("OperatorList")) {
                serviceType = intent.getExtras().getString("ServiceType");
                operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
                int view_name = R.layout.operator_view;
                if(serviceType.equals("Insurance") || serviceType.equals("FasTag")){
                    gridView.setNumColumns(1);
                    view_name = R.layout.provider_view;
                }
                adapter = new OperatorAdapter(SelectOperator.this, view_name, operators );
                gridView.setAdapter(adapter);
                gridView.setEmptyView(emptyView);
            }
        }

        if(serviceType.equals("Water")){
            getSupportActionBar().setTitle(R.string.select_provider);
        }

        ViewUtils.applyTheme(cvHeavyRefresh, cvMobileDTH);
    }

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * These handlers take a View, the form used by layout onClick attributes. Each one opens a
     * related DTH screen or shows a coming-soon toast.
     */
    public void onMobileDTHClick(View view){
        Intent intent = new Intent(SelectOperator.this, MobileToDTHID.class);
        startActivity(intent);
    }

    public void onDTHBookingClick(View view){
        AppUtils.showToast(SelectOperator.this, getResources().getString(R.string.coming_soon));
    }

    public void onWrongRechargeClick(View view){
        Intent intent = new Intent(SelectOperator.this, DTHWrongRecharge.class);
        startActivity(intent);
    }

    public void onHeavyRefreshClick(View view){
        Intent intent = new Intent(SelectOperator.this, HeavyRefresh.class);
        startActivity(intent);
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final ArrayList<Operator> operators;
        public final int layout;

        public OperatorAdapter(Context context, int layout, ArrayList<Operator> operators) {
            super(context, layout, operators);
            this.context = context;
            this.layout = layout;
            this.operators = operators;
        }

        /**
         * Clears the adapter's own list, refills it from the given list, and then redraws the
         * grid.
         */
        public void updateOperators(ArrayList<Operator> list) {
            operators.clear();
            operators.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call. The icon is loaded by AppUtils.loadBannerImage
            // from the operator's image name.
            View view = inflater.inflate(layout, null);

            ImageView ivOptImg = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);

            final Operator operator = operators.get(position);

            tvOperator.setText(operator.getOperator_name());

            AppUtils.loadBannerImage(context, ivOptImg, operator.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // serviceType must match one of these exact, case-sensitive strings. For
                    // example, "DTH" selects DTHActivity, and "Prepaid-Mobile" or
                    // "Postpaid-Mobile" select MobileActivity. An unmatched type leaves intent
                    // null, and the tap does nothing.
                    Intent intent = null;
                    if(serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")){
                        intent = new Intent(context, MobileActivity.class);
                    } else if (serviceType.equals("DTH")){
                        intent = new Intent(context, DTHActivity.class);
                    } else if(serviceType.equals("Landline")){
                        intent = new Intent(context, Landline.class);
                    } else if (serviceType.equals("GAS")){
                        intent = new Intent(context, Gas.class);
                    } else if (serviceType.equals("Insurance")){
                        intent = new Intent(context, Insurance.class);
                    } else if (serviceType.equals("FasTag")){
                        intent = new Intent(context, Fastag.class);
                    }else if (serviceType.equals("Loan Emi")){
                        intent = new Intent(context, Loan.class);
                    }else if(serviceType.equals("Google Play")){
                        intent = new Intent(context, GooglePlayStore.class);
                    }else if(serviceType.equals("Water")){
                        intent = new Intent(context, Water.class);
                    }else if(serviceType.equals("BroadBand")){
                        intent = new Intent(context, Broadband.class);
                    }else if(serviceType.equals("Utilities Payments")){
                        intent = new Intent(context, UtilitiesPayments.class);
                    }else if(serviceType.equals("Gift Vouchers")){
                        intent = new Intent(context, GiftVouchers.class);
                    }else if(serviceType.equals("Metro")) {
                        intent = new Intent(context, Metro.class);
                    }
                    if(intent != null){
                        intent.putExtra("OperatorID", operator.getOperator_id());
                        intent.putExtra("OperatorName", operator.getOperator_name());
                        // The target class is not started here. setResult only passes the intent's
                        // OperatorID and OperatorName extras back to the activity that opened this
                        // one.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            ViewUtils.applyTheme(view);
            return view;
        }
    }

    /**
     * Downloads one operator's icon off the main thread and writes the result back into the
     * activity's operators list.
     */
    public final class OperatorImageTask extends AsyncTask<Operator , Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
         * visible on the main thread.
         */
        public Operator operator;
        @Override
        public final Bitmap doInBackground(Operator... params) {
            operator = params[0];
            // An empty image name skips the request. The URL is ApiUrls.IMAGE_BASE_URL followed by
            // the image name. try-with-resources closes the stream, and any failure is logged and
            // yields a null bitmap.
            if(!operator.getImage_name().equals("")) {
                String imgURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imgURL);
                    try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread. A new Operator with the same id, name and image name, plus
            // the possibly null bitmap, replaces the entry found by id in the operators list. The
            // adapter then copies that list.
            Operator opr = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(index, opr);
            adapter.updateOperators(operators);
        }
    }
}
