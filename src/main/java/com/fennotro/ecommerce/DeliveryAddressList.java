/*
 * Shows the user's addresses and reloads them after changes. loadAddresses shows the shimmer
 * placeholder and requests the list. onResult parses the reply into Address objects, with the
 * profile's default address first under the id "-1", and binds a fresh AddressAdapter. Each row
 * can open AddNewAddress for editing, start a delete through DeleteClickListener, or return the
 * tapped address to the caller when the screen is a billing picker. A successful add or edit
 * (request code 1234) and a confirmed delete reply each call loadAddresses again.
 */
package com.fennotro.ecommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAddressList extends AppCompatActivity implements ResponseListener {

    public static final int INITIAL_INDEX = 0;

    public ListView addressList;
    public RoundRectView addNewButton;
    public ShimmerFrameLayout shimmerView;
    /**
     * Set only from the isBillingView extra. When true, a row tap picks that address and finishes;
     * otherwise a row tap does nothing.
     */
    public Boolean billingView = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addNewButton = findViewById(R.id.addNew);
        addressList = findViewById(R.id.lvAddress);
        shimmerView = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        // Without the extra the field stays false, so the screen acts as a plain address manager.
        if (intent.hasExtra("isBillingView")) {
            billingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                // 1234 is the code onActivityResult checks before it reloads. The edit icon in
                // each row uses the same code, so both paths refresh the list.
                startActivityForResult(intent, 1234);
            }
        });

        loadAddresses();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result, boolean isNetworkProblem) {
        // On a network problem the list stays as it was and the shimmer goes.
        if (!isNetworkProblem) {
            // Built fresh on each reply, so a reload replaces the whole list instead of appending
            // to it.
            ArrayList<com.fennotro.ecommerce.data.Address> addresses = new ArrayList<>();
            // One try covers all the parsing. If the default address or any field is missing,
            // parsing stops there and the adapter shows only what was added so far, which can be
            // an empty list.
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Create Default Address Object
                JSONObject default_address = jsonObject.getJSONObject("default_address");
                String first_name = default_address.getString("first_name");
                String last_name = default_address.getString("last_name");
                String address1 = default_address.getString("address");
                String village = default_address.getString("village");
                String taluka = default_address.getString("taluka");
                String district = default_address.getString("district");
                String state = default_address.getString("state");
                String pincode = default_address.getString("pincode");
                String mobile = default_address.getString("mobile");
                // The id "-1" marks the default entry, and getView hides its edit and delete icons
                // by that id. Village is folded into the address line and taluka takes the city
                // slot; for example, address "12 Main Rd" with village "Rampur" becomes "12 Main
                // Rd, Rampur".
                addresses.add(new com.fennotro.ecommerce.data.Address("-1", first_name + " " + last_name, mobile, address1 + ", " + village, taluka, district, state, pincode));

                JSONArray address = jsonObject.getJSONArray("address");
                for (int i = 0; i < address.length(); i++) {
                    // jsonObject is reused for each saved entry; the outer object is not needed
                    // past this point.
                    jsonObject = address.getJSONObject(i);
                    String address_id = jsonObject.getString("address_id");
                    String name = jsonObject.getString("name");
                    String address2 = jsonObject.getString("address");
                    String city = jsonObject.getString("city");
                    district = jsonObject.getString("district");
                    state = jsonObject.getString("state");
                    pincode = jsonObject.getString("pincode");
                    String mobile_number = jsonObject.getString("mobile_number");
                    addresses.add(new com.fennotro.ecommerce.data.Address(address_id, name, mobile_number, address2, city, district, state, pincode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter per reply. It is also the ResponseListener for deletes started from
            // its rows.
            AddressAdapter adapter = new AddressAdapter(DeliveryAddressList.this, addresses);
            addressList.setAdapter(adapter);
        }
        // Runs on both outcomes, so the placeholder is taken down after every reply.
        shimmerView.setVisibility(View.GONE);
        addressList.setVisibility(View.VISIBLE);
    }

    public void loadAddresses() {
        shimmerView.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.GONE);

        HashMap<String, String> param = new HashMap<>();
        // This activity is passed as the listener, so the reply lands in onResult above.
        ApiRequestTask task = new ApiRequestTask(DeliveryAddressList.this, DeliveryAddressList.this, ApiUrls.DELIVERY_ADDRESS_LIST, param, this, false);
        task.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add or edit reloads; any other return leaves the list as it is.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    /**
     * An inner class, so rows can reach the activity's billingView flag, startActivityForResult
     * and loadAddresses. It also receives delete replies.
     */
    public final class AddressAdapter extends ArrayAdapter<com.fennotro.ecommerce.data.Address> implements ResponseListener {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<com.fennotro.ecommerce.data.Address> addresses;

        public AddressAdapter(@NonNull Context context, @NonNull ArrayList<com.fennotro.ecommerce.data.Address> objects) {
            super(context, R.layout.address_view, objects);
            this.context = context;
            this.layoutResourceId = R.layout.address_view;
            this.addresses = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView, and passes no parent
            // to the inflater.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView editAddress = row.findViewById(R.id.ivEdit);
            ImageView deleteAddress = row.findViewById(R.id.ivDelete);
            TextView tvName = row.findViewById(R.id.tvName);
            TextView tvAddress = row.findViewById(R.id.tvAddress);
            TextView tvMobileNumber = row.findViewById(R.id.tvMobileNumber);

            com.fennotro.ecommerce.data.Address address = addresses.get(position);

            tvName.setText(address.getName());
            tvMobileNumber.setText(address.getMobileNumber());
            // Example: address "12 Main Rd, Rampur", city "Pune", district "Pune" and pincode
            // "411001" show as "12 Main Rd, Rampur, Pune, Pune - 411001". The state is not shown.
            tvAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());

            editAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    // Launched with request code 1234, so onActivityResult reloads the list after
                    // a successful edit.
                    intent.putExtra("address", address);
                    getActivity().startActivityForResult(intent, 1234);
                }
            });

            deleteAddress.setOnClickListener(new DeleteClickListener(this, address));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity().billingView) {
                        Intent intent = new Intent(getActivity(), BillingInformation.class);
                        intent.putExtra("address", address);
                        // Hands the chosen address back to the caller with RESULT_OK.
                        // BillingInformation only names a component on the result intent; it is
                        // not started here.
                        getActivity().setResult(RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });

            // The default address (id "-1") can be neither edited nor deleted
            if (address.getAddressId().equals("-1")) {
                editAddress.setVisibility(View.GONE);
                deleteAddress.setVisibility(View.GONE);
            }

            return row;
        }

        @Override
        public void onResult(String result, boolean isNetworkProblem) {
            // Only these two result codes are handled. Any other reply, or a network problem,
            // shows no message.
            if (!isNetworkProblem) {
                if (result.equals(ResultCodes.ADDRESS_DELETED.toString())) {
                    AppUtils.showToast(context, getResources().getString(R.string.address_deleted_successfully));
                    // Reloads the whole list from the server, which replaces this adapter with a
                    // new one.
                    loadAddresses();
                } else if (result.equals(ResultCodes.ADDRESS_NOT_DELETED.toString())) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }

        /**
         * Gives DeleteClickListener and ConfirmDeleteListener the owning activity.
         */
        DeliveryAddressList getActivity() {
            return DeliveryAddressList.this;
        }
    }
}
