/*
 * Banking dashboard for the DMT service, shown only when HomeActivity.serviceStatuses marks that
 * service active; otherwise a not-activated message with the app name appears instead. When
 * active, onCreate binds the menu entries to their click handlers, asks for member flags only for
 * user ids starting with DT or MD to decide whether the fund transfer entry shows, and starts a
 * ResponseHandler request. Each onResume fetches the wallet balance, and onResult builds the image
 * slider from the first fully parsed reply and updates the balance from every reply. Slider images
 * and the profile photo are downloaded off the main thread by two AsyncTask subclasses that write
 * straight into this activity's views.
 */
package com.fennotro.money_transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.MemberFlagsRequest;

import app.menu.DmtMyEarningClick;
import menu.DmtMoneyTransferClick;
import app.menu.MoneyTransferChargesClick;
import app.menu.DisputeSummaryClick;
import app.menu.MoneyTransferFundClick;
import app.menu.DmtTransactionHistoryClick;
import app.menu.DmtWalletSummaryClick;
import app.menu.AddMoneyClick;
import app.results.ResponseHandler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jama.carouselview.CarouselViewListener;

public class MoneyTransfer extends AppCompatActivity implements ResponseListener, BooleanCallback, FlagsCallback {

    public TextView memberName, message, walletBalance;
    public ImageView profilePhoto;
    public CarouselView sliderCarousel;
    public LinearLayout fundTransferLayout, moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout, earningLayout, disputeLayout, chargesLayout, notActivatedLayout, addMoneyLayout;
    public ScrollView activatedLayout;

    /**
     * serviceActive gates the balance request in onResume; sliderPending turns false after the
     * first reply parsed in full, so the slider is built only once.
     */
    public Boolean serviceActive = false, sliderPending = true;

    /**
     * Copied from onFlagsChanged; only their OR is used, to show or hide the fund transfer entry.
     */
    public Boolean hasPrimaryAccess = false;
    public Boolean hasSecondaryAccess = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // The view lookups below happen only in this branch, so walletBalance and the menu views
        // stay null when the service is inactive; the serviceActive check in onResume keeps them
        // untouched.
        if(ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            serviceActive = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            walletBalance = findViewById(R.id.tvDMTWalletBalance);
            sliderCarousel = findViewById(R.id.carouselView);
            moneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            transactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            walletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            earningLayout = findViewById(R.id.dmt_my_earning);
            disputeLayout = findViewById(R.id.dmt_dispute);
            memberName = findViewById(R.id.tvMemberName);
            profilePhoto = findViewById(R.id.ivPhoto);
            chargesLayout = findViewById(R.id.dmt_charges);
            fundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Ids starting with DT or MD get a flags request, and onFlagsChanged sets the fund
            // transfer entry's visibility later, which keeps the layout's visibility until then;
            // all other ids lose the entry at once.
            if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                MemberFlagsRequest flags = new MemberFlagsRequest(this, 4, this, this);
                flags.send();
            } else {
                fundTransferLayout.setVisibility(View.GONE);
            }

            ResponseHandler r = new ResponseHandler(this, this, this, false, 3);
            r.requestData();

            moneyTransferLayout.setOnClickListener(new DmtMoneyTransferClick(this));
            transactionHistoryLayout.setOnClickListener(new DmtTransactionHistoryClick(this));
            walletSummaryLayout.setOnClickListener(new DmtWalletSummaryClick(this));
            addMoneyLayout.setOnClickListener(new AddMoneyClick(this));
            earningLayout.setOnClickListener(new DmtMyEarningClick(this));
            disputeLayout.setOnClickListener(new DisputeSummaryClick(this));
            chargesLayout.setOnClickListener(new MoneyTransferChargesClick(this));
            fundTransferLayout.setOnClickListener(new MoneyTransferFundClick(this));
            ViewUtils.applyClickEffect(moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout, addMoneyLayout, earningLayout, disputeLayout, chargesLayout, fundTransferLayout);

        } else {
            serviceActive = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            message = findViewById(R.id.tvMessage);
            // The app name fills the placeholder in the not-activated message.
            String msg = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            message.setText(msg);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so the balance refreshes each time the user comes back to this
        // screen.
        if(serviceActive) {
            HashMap<String, String> params = new HashMap<>();
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.WALLET_BALANCE, params, this, false);
            task.send();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the static HomeActivity service list with this activity's state;
        // onRestoreInstanceState writes it back into that static field.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Unchecked cast of whatever list onSaveInstanceState stored under SERVICE_STATUS.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error results are ignored, leaving the balance text and sliderPending as they were.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if(sliderPending) {
                    // A reply without a slider array throws here, which skips the balance update
                    // too and keeps sliderPending true, so the next reply tries again.
                    JSONArray slider = jsonObject.getJSONArray("slider");
                    ArrayList<String> sliderImages = new ArrayList<>();
                    for(int i = 0; i < slider.length(); i++) {
                        sliderImages.add(slider.getJSONObject(i).getString("slider_image"));
                    }

                    // With an empty array the carousel is never shown, yet sliderPending still
                    // turns false once dmt_balance has been read.
                    if(sliderImages.size() > 0) {
                        sliderCarousel.setSize(sliderImages.size());
                        sliderCarousel.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public final void onBindView(View view, int position) {
                                ImageView sliderImage = view.findViewById(R.id.slider_image);
                                String imageURL = AppConstants.SLIDER_IMAGE_BASE_URL + sliderImages.get(position);
                                // Each bind starts a fresh download for that position, using the
                                // base URL followed by the stored file name.
                                new SliderImageTask(sliderImage).execute(new String[]{imageURL});
                            }
                        });
                        sliderCarousel.show();
                    }
                }

                String dmtBalance = jsonObject.getString("dmt_balance");
                BigDecimal balance;
                try {
                    balance = new BigDecimal(dmtBalance);
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }
                // A currency sign and a space come before the balance, rounded half-up to two
                // places, e.g. 250.5 shows as 250.50; unparsable text shows 0.00.
                String wb = "\u20b9 " + balance.setScale(2, RoundingMode.HALF_UP);
                walletBalance.setText(wb);
                // Cleared only after both the slider and balance steps succeed.
                sliderPending = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onToggle(Boolean toggle) {
        if(toggle) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

            if(!(AppUtils.currentUser.getPhoto_file().trim().equals(""))) {
                new ProfilePhotoTask().execute(new String[]{AppConstants.PROFILE_PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onFlagsChanged(Boolean hasBankingAccess, Boolean hasWalletAccess, Boolean hasAePSAccess, Boolean hasMoneyTransferPage, Boolean hasPrimaryAccess, Boolean hasSecondaryAccess, Boolean isWhiteLabeledApp) {
        this.hasPrimaryAccess = hasPrimaryAccess;
        this.hasSecondaryAccess = hasSecondaryAccess;

        if(hasPrimaryAccess || this.hasSecondaryAccess) {
            fundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            fundTransferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads one slider image on a background thread and sets it on the ImageView given at
     * construction.
     */
    public final class SliderImageTask extends AsyncTask {

        public final ImageView imageView;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Expects a String[] whose first element is the full image URL, as passed by
            // onBindView.
            String imageURL = ((String[])objects)[0];

            Bitmap bitmap = null;
            // Any download or decode failure leaves bitmap null, and onPostExecute then sets no
            // image on the view.
            try {
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream input = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        public final void onPostExecute(Object o) {
            // Runs on the main thread, where changing the view is allowed.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Same download steps as SliderImageTask, but the result always goes to the activity's
     * profilePhoto view.
     */
    public final class ProfilePhotoTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageURL = ((String[])objects)[0];

            Bitmap bitmap = null;
            try {
                try (InputStream input = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
                    bitmap = BitmapFactory.decodeStream(input);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            profilePhoto.setImageBitmap(bitmap);
        }
    }
}
