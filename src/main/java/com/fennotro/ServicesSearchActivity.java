/*
 * Lets the user search available services by name and open one from a grid. onCreate copies the
 * services from HomeActivity.serviceStatuses. It leaves out money transfer, AePS, micro ATM,
 * Aadhaar Pay and Refer & Earn entries, along with any entry for which
 * ServiceStatus.getServiceStatus returns false. filterServices then rebuilds the grid from that
 * list, first with an empty key and again after every edit of the search box.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;

import java.util.ArrayList;

public class ServicesSearchActivity extends AppCompatActivity {

    public ImageView backButton;
    public EditText searchBox;
    public GridLayout servicesGrid;
    public ArrayList<ServiceStatus> services = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_search);
        backButton = findViewById(R.id.ivBack);
        searchBox = findViewById(R.id.txtSearch);
        servicesGrid = findViewById(R.id.glServices);

        ViewUtils.setFontAllView(backButton);

        services = new ArrayList<>();
        // HomeActivity.serviceStatuses is a static list that must already be filled; names are
        // excluded only on exact, case-sensitive equality, so a differently spelled name passes
        // through.
        for(ServiceStatus status : HomeActivity.serviceStatuses) {
            if (
                    !status.getService_name().equals("DMT") &&
                            !status.getService_name().equals("TELDEVIK_DMT") &&
                            !status.getService_name().equals("AePS") &&
                            !status.getService_name().equals("TELDEVIK_AEPS") &&
                            !status.getService_name().equals("MATM") &&
                            !status.getService_name().equals("Money Transfer") &&
                            !status.getService_name().equals("Money Transfer 2") &&
                            !status.getService_name().equals("AEPS") &&
                            !status.getService_name().equals("Aeps 2") &&
                            !status.getService_name().equals("Micro ATM") &&
                            !status.getService_name().equals("Aadhaar Pay") &&
                            !status.getService_name().equals("Refer & Earn") &&
                            ServiceStatus.getServiceStatus(status.getService_name(), HomeActivity.serviceStatuses)
            ) {
                services.add(status);
            }
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    filterServices(searchBox.getText().toString().trim());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The initial empty key fills the grid with every eligible service before the user types.
        filterServices("");
    }

    /**
     * Takes a View so it has a click handler's signature; it acts like the back key.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    public final void filterServices(String key) {
        try {
            ArrayList<ServiceStatus> filteredServices = new ArrayList<>();
            // Matching is a case-insensitive substring test, so key "bill" matches "Electricity
            // Bill"; an empty key, including one that was only spaces before trimming, shows every
            // service.
            if(key.length() > 0) {
                //Filter Services based on search key.
                for (int i = 0; i < services.size(); i++) {
                    ServiceStatus model = services.get(i);
                    if(model.getService_name().toLowerCase().contains(key.toLowerCase())) {
                        filteredServices.add(model);
                    }
                }
            } else {
                filteredServices.addAll(services);
            }

            //Display Services in grid.
            servicesGrid.removeAllViews();
            // The grid was just cleared, so items appear in list order with nothing left from the
            // previous key.
            for(ServiceStatus item : filteredServices) {
                View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                ImageView imageView = view.findViewById(R.id.imageView);
                TextView textView = view.findViewById(R.id.textView);

                AppUtils.loadAppImage(this, imageView, ApiUrls.SERVICE_IMAGE_PATH + item.getImage());
                textView.setText(item.getService_name());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = ServicesSearchActivity.this;
                        Intent intent;
                        // Service id 6 opens state selection and every other id opens operator
                        // selection; no ids are excluded here.
                        if (item.getService_id().equals(String.valueOf(6))) {
                            intent = new Intent(context, SelectState.class);
                        } else {
                            intent = new Intent(context, SelectOperatorNew1.class);
                        }
                        intent.putExtra("ServiceStatus", item);
                        context.startActivity(intent);
                    }
                });

                ViewUtils.setFontAllView(view);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Weight 1 together with width 0 makes every column share the grid width equally;
                // the margins are in pixels.
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // Set the width of each grid item equally
                params.leftMargin = 5; // Add some margin between the items
                params.rightMargin = 5;
                params.width = 0;
                servicesGrid.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
