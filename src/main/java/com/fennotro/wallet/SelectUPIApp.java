/*
 * Lets the user pick a UPI payment app from a list the server supplies. onCreate sends the
 * UPI_APPS request and reads the isDMT or isOptionsView flag from the launching intent. onResult
 * parses the JSON array reply into UPIApp objects and binds them through UPIAppAdapter. Tapping a
 * row first checks whether that app's package is installed. If it is not, the store page for the
 * package opens; if it is, the app is either handed back to the caller as this activity's result
 * (options mode) or passed on to AddMoney together with isDMT.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

public class SelectUPIApp extends AppCompatActivity implements ResponseListener {

    public ListView upiAppList;
    public Boolean isOptionsView = false, isDMT = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        upiAppList = findViewById(R.id.lvUPIApps);

        // The reply comes back through onResult because this activity is passed as the listener.
        // The flags read below are used only when a row is clicked, so reading them after the
        // request starts does not affect parsing.
        new ApiRequestTask(SelectUPIApp.this, SelectUPIApp.this, ApiUrls.UPI_APPS, new HashMap<>(), this, true).send();

        Intent intent = getIntent();
        // Only one flag is taken from the intent: when isDMT is present, isOptionsView is not read
        // and stays false.
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        } else if (intent.hasExtra("isOptionsView")) {
            isOptionsView = intent.getBooleanExtra("isOptionsView", false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through the back handling, so it leaves this screen the same way
        // the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String response, boolean isError) {
        // On an error reply nothing changes, and the list keeps its current adapter (none on the
        // first load).
        if (!isError) {
            ArrayList<UPIApp> upiApps = new ArrayList<UPIApp>();
            // All eight keys are required on every object. A missing key throws and is caught
            // below, which ends the loop: if the third object lacks upi_id, only the first two
            // apps are listed.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    upiApps.add(new UPIApp(
                            object.getString("id"),
                            object.getString("app_name"),
                            object.getString("app_logo"),
                            object.getString("app_package_name"),
                            object.getString("upi_id"),
                            object.getString("customer_bank_id"),
                            object.getString("name"),
                            object.getString("ac_holder_name")
                    ));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is built even after a parse failure, so a malformed reply gives a short
            // or empty list instead of a crash.
            UPIAppAdapter adapter = new UPIAppAdapter(SelectUPIApp.this, upiApps);
            upiAppList.setAdapter(adapter);
        }
    }

    /**
     * As an inner class, the adapter reads the activity's isOptionsView and isDMT and calls its
     * setResult, finish and startActivity from the row click handler.
     */
    public final class UPIAppAdapter extends ArrayAdapter<UPIApp> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<UPIApp> upiApps;

        public UPIAppAdapter(@NonNull Context context, ArrayList<UPIApp> upiApps) {
            super(context, R.layout.upi_app_view, upiApps);
            this.context = context;
            this.layoutId = R.layout.upi_app_view;
            this.upiApps = upiApps;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call, with no parent attached, and its listener and
            // style are set up fresh each time.
            View row = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView ivAppLogo = row.findViewById(R.id.ivAppLogo);
            TextView textViewAppName = row.findViewById(R.id.tvAppName);

            UPIApp upiApp = upiApps.get(position);

            textViewAppName.setText(upiApp.getAppName());

            AppUtils.loadAppImage(context, ivAppLogo, upiApp.getAppLogo());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (AppUtils.isPackageInstalled(context, upiApp.getAppPackageName())) {
                        // In options mode the chosen app goes back to the caller under the
                        // "UPIApp" key and this screen closes. intent stays null, so nothing is
                        // started.
                        if (isOptionsView) {
                            Intent addMoneyIntent = new Intent(context, AddMoneyNew.class);
                            addMoneyIntent.putExtra("UPIApp", upiApp);
                            setResult(RESULT_OK, addMoneyIntent);
                            finish();
                        } else {
                            intent = new Intent(context, AddMoney.class);
                            intent.putExtra("UPIApp", upiApp);
                            intent.putExtra("isDMT", isDMT);
                        }
                    } else {
                        // When the app is not installed, the store's details page for that package
                        // name opens instead.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + upiApp.getAppPackageName()));
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            ViewUtils.applyStyle(row);

            return row;
        }
    }
}
