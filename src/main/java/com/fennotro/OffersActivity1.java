/*
 * Lists promotional offers fetched from the server and sends a tap on one to the matching screen.
 * onCreate sends a request to the offers endpoint, and onResult parses the returned JSON array
 * into OfferItem objects. It hands those objects to OffersAdapter, which inflates one image row
 * per offer and attaches the click routing. onFlags picks between the money transfer request
 * screen and the transfer instructions screen from three boolean flags.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.OfferItem;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ToggleCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;
import com.fennotro.wallet.AddMoneyOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity1 extends AppCompatActivity implements ResponseListener, FlagsCallback2 {

    public ListView listView;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers1);
        getSupportActionBar().setTitle(R.string.offers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);
        // Sent with an empty parameter map as soon as the screen is created.
        ApiRequestTask apiRequestTask = new ApiRequestTask(OffersActivity1.this, this, ApiUrls.OFFERS_URL, new HashMap<>(), this, true);
        apiRequestTask.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean allDone) {
        // Only calls with allDone false fill the list; a call with allDone true changes nothing.
        if(!allDone) {
            ArrayList<OfferItem> slideItems = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                // Items keep server order; an exception at any entry stops the loop but keeps the
                // items parsed before it, and a reply that is not a JSON array yields an empty
                // list.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String banner = object.getString("banner");
                    String offer_type = object.getString("offer_type");
                    String service_id = object.getString("service_id");
                    String service = object.getString("service");
                    // The type value is unused, yet a missing type key throws and ends the loop at
                    // this entry.
                    object.getString("type");

                    slideItems.add(new OfferItem(banner, "", "", service_id, service, offer_type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            OffersAdapter adapter = new OffersAdapter(OffersActivity1.this, slideItems);
            listView.setAdapter(adapter);
            // With no items, the list view hides itself and shows emptyView instead.
            listView.setEmptyView(emptyView);
        }
    }

    public final class OffersAdapter extends ArrayAdapter<OfferItem> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<OfferItem> offers;

        public OffersAdapter(Context context, ArrayList<OfferItem> data) {
            super(context, R.layout.slider_layout_2, data);
            this.context = context;
            this.layoutResourceId = R.layout.slider_layout_2;
            this.offers = data;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // convertView is ignored, so each call inflates a new row.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            OfferItem slideItem = offers.get(position);

            // The item's image field is appended to the offer image base path to form the image
            // address.
            AppUtils.loadAppImage(context, imageView, ApiUrls.OFFER_IMAGE_PATH + slideItem.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_balance_add selects the action: FIRST_CODE opens the add-money options,
                    // SECOND_CODE opens a service screen, and any other value makes the tap do
                    // nothing.
                    if(slideItem.is_balance_add.equals(ToggleCodes.FIRST_CODE.toString())) {
                        Intent intent = new Intent(getOuterType(), AddMoneyOptions.class);
                        getOuterType().startActivity(intent);
                    } else if(slideItem.is_balance_add.equals(ToggleCodes.SECOND_CODE.toString())) {
                        ServiceStatus model = new ServiceStatus(slideItem.service_name, true, slideItem.service_id);
                        Intent intent;
                        // Service ids are compared as decimal strings: id 6 opens state selection,
                        // ids 9, 16, 27, 28, 29 and 30 make the tap do nothing, and every other id
                        // opens operator selection.
                        if (model.getService_id().equals(String.valueOf(6))) {
                            intent = new Intent(context, SelectState.class);
                        } else if (
                                model.getService_id().equals(String.valueOf(9)) ||
                                        model.getService_id().equals(String.valueOf(27)) ||
                                        model.getService_id().equals(String.valueOf(16)) ||
                                        model.getService_id().equals(String.valueOf(29)) ||
                                        model.getService_id().equals(String.valueOf(28)) ||
                                        model.getService_id().equals(String.valueOf(30))
                        ) {
                            return;
                        } else {
                            intent = new Intent(context, SelectOperatorNew1.class);
                        }
                        // The ServiceStatus built from the offer travels under the "ServiceStatus"
                        // key to the opened screen.
                        intent.putExtra("ServiceStatus", model);
                        getOuterType().startActivity(intent);
                    }
                }
            });
            ViewUtils.setFontAllView(view);
            return view;
        }

        /**
         * Gives the anonymous click listener the enclosing activity, since a plain this there
         * would refer to the listener itself.
         */
        private OffersActivity1 getOuterType() {
            return OffersActivity1.this;
        }
    }

    @Override
    public final void onFlags(boolean is_show_fgi, boolean is_show_tapcashcard, boolean is_dmt_charges) {
        Intent intent;
        if(is_show_fgi || is_show_tapcashcard || is_dmt_charges) {
            // The initial 0 is always replaced, because this branch runs only when at least one
            // flag is true.
            Integer request_type = 0;
            if(is_show_fgi) {
                request_type = StatusCodes.valueOne;
            } else if(is_show_tapcashcard) {
                request_type = StatusCodes.valueTwo;
            } else if(is_dmt_charges) {
                request_type = StatusCodes.valueSix;
            }
            intent = new Intent(this, MoneyTransferRequest.class);
            intent.putExtra("Response", ResultCodes.TRANSFER_RESPONSE.toString());
            intent.putExtra("RequestType", request_type);
        } else {
            intent = new Intent(this, MoneyTransferInstructions.class);
        }

        startActivity(intent);
    }
}
