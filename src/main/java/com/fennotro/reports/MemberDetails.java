/*
 * Loads one member's profile and fills a read-only screen with it. onCreate binds every view and,
 * only when a customer_id extra is present, sends that id, encrypted by AppUtils, under
 * downline_customer to the member-details endpoint, with this activity as the listener. onResult
 * reads every field first, then writes them into the views, mapping coded values such as KYC
 * status, gender and marital status to labels. If the response names a photo, PhotoLoadTask
 * fetches it off the main thread and sets it when done.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.FamilyRelation;
import com.fennotro.data.ResponseListener;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MemberDetails extends AppCompatActivity implements ResponseListener {

    public ImageView photo;
    /**
     * These TextViews are bound in onCreate and written only from onResult.
     */
    public TextView member_name, business_name, display_id, mobile_number, email, kyc_status, birth_date, gender, marital_status,
            occupation,nominee_name, nominee_relation, address, landmark, village,taluka, district, state, pincode,
            aadhaar_number, pan_number, parent_name,wallet_balance;

    /**
     * Background of the KYC row, tinted with the same colour as the kyc_status text.
     */
    public LinearLayout rlKYC;

    @Override
    public void onResult(String result, boolean isException) {
        // A failed request leaves the screen as laid out, with no message.
        if(!isException){
            try {
                // Every getString runs before any view is touched, so one missing key throws to
                // the outer catch: no view is updated and no photo load starts.
                JSONObject jsonObject = new JSONObject(result);
                String photo_file = jsonObject.getString("photo_file");
                String first_name = jsonObject.getString("first_name");
                String middle_name = jsonObject.getString("middle_name");
                String last_name = jsonObject.getString("last_name");
                String business = jsonObject.getString("business_name");
                String displayId = jsonObject.getString("customer_display_id");
                String mobile = jsonObject.getString("mobile");
                String eml = jsonObject.getString("email");
                String kyc = jsonObject.getString("kyc_status");
                String bird = jsonObject.getString("date_of_birth");
                String gndr = jsonObject.getString("gender");
                String marite = jsonObject.getString("marital_status");
                String occ = jsonObject.getString("occupation");
                String nom = jsonObject.getString("nominee_name");
                String nom_relation = jsonObject.getString("nominee_relation");
                String add = jsonObject.getString("address");
                String landmk = jsonObject.getString("landmark");
                String vlg = jsonObject.getString("village");
                String tlk = jsonObject.getString("taluka");
                String dist = jsonObject.getString("district");
                String stste = jsonObject.getString("state");
                String pin = jsonObject.getString("pincode");
                String aadhaar = jsonObject.getString("aadhaar_number");
                String pan = jsonObject.getString("pan_number");
                String upline = jsonObject.getString("upline");
                String wallet_bal = jsonObject.getString("wallet_balance");

                // An empty photo_file skips the download; otherwise the file name is appended to
                // PHOTO_BASE_URL to form the image URL.
                if (!photo_file.equals("")) {
                    new PhotoLoadTask().execute(AppConstants.PHOTO_BASE_URL + photo_file);
                }
                // The parts are joined with single spaces, so an empty middle name leaves two
                // spaces between the first and last names.
                member_name.setText(first_name+" "+middle_name+" "+last_name);
                business_name.setText(business);
                display_id.setText(displayId);
                mobile_number.setText(mobile);
                email.setText(eml);

                // KYC status is compared with the string form of three DashboardItemType values; a
                // value that matches none of them leaves the KYC row and label untouched.
                if (kyc.equals(DashboardItemType.TYPE_ONE.toString())) {
                    int color = ContextCompat.getColor(this, R.color.yellow);
                    rlKYC.setBackgroundColor(color);
                    kyc_status.setTextColor(color);
                    kyc_status.setText("KYC Pending");
                    kyc_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                } else if (kyc.equals(DashboardItemType.TYPE_TWO.toString())) {
                    int color = ContextCompat.getColor(this, R.color.green);
                    rlKYC.setBackgroundColor(color);
                    kyc_status.setTextColor(color);
                    kyc_status.setText("KYC Verified");
                    kyc_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_circle_green_24, 0, 0, 0);
                } else if (kyc.equals(DashboardItemType.TYPE_THREE.toString())) {
                    int color = ContextCompat.getColor(this, android.R.color.holo_red_dark);
                    rlKYC.setBackgroundColor(color);
                    kyc_status.setTextColor(color);
                    kyc_status.setText("KYC Rejected");
                    kyc_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_cancel_red_24, 0, 0, 0);
                }

                // The date of birth arrives as yyyy-MM-dd and is shown day first; this step has
                // its own catch, so a parse failure skips only this field.
                try {
                    Date init = new SimpleDateFormat("yyyy-MM-dd").parse(bird);
                    Format formatter = new SimpleDateFormat("dd/MM/yyyy");
                    String date = formatter.format(init);
                    birth_date.setText(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gender codes 1, 2 and 3 map to fixed labels, and any other code leaves the view
                // as laid out; marital status codes 1 and 2 below work the same way.
                if (gndr.equals("1")) {
                    gender.setText("MALE");
                }else if(gndr.equals("2")){
                    gender.setText("FEMALE");
                }else if(gndr.equals("3")){
                    gender.setText("OTHER");
                }

                if(marite.equals("1")){
                    marital_status.setText("MARRIED");
                }else if(marite.equals("2")){
                    marital_status.setText("UNMARRIED");
                }

                occupation.setText(occ);
                nominee_name.setText(nom);
                new FamilyRelation();
                // The relation label comes from FamilyRelation.labelOf, using the raw code from
                // the response.
                nominee_relation.setText(FamilyRelation.labelOf(nom_relation));

                address.setText(add);
                landmark.setText(landmk);
                village.setText(vlg);
                taluka.setText(tlk);
                district.setText(dist);
                state.setText(stste);
                pincode.setText(pin);
                aadhaar_number.setText(aadhaar);
                pan_number.setText(pan);
                parent_name.setText(upline);

                // A wallet balance that is not a number shows as 0.00 instead of leaving the field
                // unset.
                BigDecimal bd;
                try {
                    bd = new BigDecimal(wallet_bal);
                } catch (Exception e) {
                    bd = BigDecimal.ZERO;
                }
                // The balance always has two decimals, rounded half up: "1234.567" shows as
                // 1234.57, "5" as 5.00 and a non-numeric value as 0.00.
                wallet_balance.setText(getResources().getString(R.string.rupee) + " " + bd.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads and decodes one image; the URL is the first argument to execute, and the bitmap is
     * handed to photo on the main thread.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... imageUrl) {
            Bitmap bmp = null;
            try {
                URL url = new URL(imageUrl[0]);
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring; try-with-resources
                // closes the stream after decoding.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result from a failed download is passed on as is, so the image view is left
            // with no bitmap.
            photo.setImageBitmap(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);
        getSupportActionBar().setTitle(R.string.member_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every view must be bound before the request below is sent, since onResult writes
        // straight into them.
        photo = (ImageView) findViewById(R.id.ivPhoto);
        member_name = (TextView) findViewById(R.id.tvMemberName);
        business_name = (TextView) findViewById(R.id.tvBusinessName);
        display_id = (TextView) findViewById(R.id.tvDisplayID);
        mobile_number = (TextView) findViewById(R.id.tvMobileNumber);
        email = (TextView) findViewById(R.id.tvEmail);
        kyc_status = (TextView) findViewById(R.id.tvKYCStatus);
        rlKYC = (LinearLayout) findViewById(R.id.kyc_layout);
        birth_date = (TextView) findViewById(R.id.tvBirthDate);
        gender = (TextView) findViewById(R.id.tvGender);
        marital_status = (TextView) findViewById(R.id.tvMaritalStatus);
        occupation = (TextView) findViewById(R.id.tvOccupation);
        nominee_name = (TextView) findViewById(R.id.tvNomineeName);
        nominee_relation = (TextView) findViewById(R.id.tvNomineeRelation);
        address = (TextView) findViewById(R.id.tvAddress);
        landmark = (TextView) findViewById(R.id.tvLandmark);
        village = (TextView) findViewById(R.id.tvVillage);
        taluka = (TextView) findViewById(R.id.tvTaluka);
        district = (TextView) findViewById(R.id.tvDistrict);
        state = (TextView) findViewById(R.id.tvState);
        pincode = (TextView) findViewById(R.id.tvPincode);
        aadhaar_number = (TextView) findViewById(R.id.tvAadhaarNumber);
        pan_number = (TextView) findViewById(R.id.tvPANNumber);
        parent_name = (TextView) findViewById(R.id.tvParent);
        wallet_balance = (TextView) findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // Without a customer_id extra, no request is made and the screen keeps its layout text.
        if (intent.hasExtra("customer_id")) {
            String customer = intent.getStringExtra("customer_id");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("downline_customer", AppUtils.encrypt(customer));
            // The final true is the same isProgressShow argument that MemberCreditDebit.loadReport
            // passes, so the request runs with the progress flag on.
            ApiRequestTask task = new ApiRequestTask(MemberDetails.this, MemberDetails.this, ApiUrls.MEMBER_DETAILS, data, MemberDetails.this,true);
            task.send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
