/*
 * Shows the conditions and charge for a premium account and lets the user confirm an upgrade. Both
 * server requests report to the same onResult, so currentAction records which request is pending.
 * It is set to chargesAction before the info request in onCreate, and to upgradeAction before the
 * upgrade request sent from the confirmation dialog. A successful upgrade returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

public class UpgradeToPremium extends AppCompatActivity implements ResponseListener {

    public LinearLayout conditionsLayout;
    public TextView chargesText;

    /**
     * Holds chargesAction or upgradeAction while a request is pending; 0 matches neither branch,
     * so a result arriving in that state is ignored.
     */
    public Integer currentAction = 0;
    public final Integer chargesAction = 1;
    public final Integer upgradeAction = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_premium);

        conditionsLayout = findViewById(R.id.conditionsLayout);
        chargesText = findViewById(R.id.tvCharges);

        // Must be set before send so the reply is parsed as charges data.
        currentAction = chargesAction;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.PREMIUM_INFO_URL, new HashMap<>(), this, true);
        apiRequestTask.send();
    }

    @Override
    public final void onResult(String result, boolean allDone) {
        if(!allDone) {
            // compareTo compares the Integer values rather than the object references.
            if(currentAction.compareTo(chargesAction) == 0) {
                try {
                    // Old rows are cleared so each reply replaces them; a missing key later keeps
                    // the rows added so far and the previous charge text.
                    conditionsLayout.removeAllViews();
                    JSONObject object = new JSONObject(result);
                    JSONArray upgrade = object.getJSONArray("upgrade");
                    for (int i = 0; i < upgrade.length(); i++) {
                        JSONObject jsonObject = upgrade.getJSONObject(i);
                        String info = jsonObject.getString("info");
                        View view = LayoutInflater.from(this).inflate(R.layout.premium_condition_view, null);
                        TextView textView = view.findViewById(R.id.textView);
                        textView.setText(info);
                        conditionsLayout.addView(view);
                    }
                    JSONObject charges = object.getJSONObject("charges");
                    String premium_account = charges.getString("premium_account");
                    chargesText.setText(getResources().getString(R.string.rupee) + " " + premium_account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentAction.compareTo(upgradeAction) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Only status "1" counts as success; any other value shows the server message
                    // and keeps the screen open.
                    if(status.equals("1")) {
                        AppUtils.showToast(UpgradeToPremium.this, message);
                        // The result intent carries no extras; the caller sees RESULT_OK.
                        setResult(Activity.RESULT_OK, new Intent(UpgradeToPremium.this, HomeActivity.class));
                        finish();
                    } else {
                        AppUtils.showToast(UpgradeToPremium.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onUpgradeClick(View view) {
        String one = getResources().getString(R.string.confirmation);
        String two = getResources().getString(R.string.cancel);
        String three = "Are you sure you want to upgrade?";

        new ConfirmDialog(this, one, three, false, new DialogButton("Upgrade", R.drawable.ic_baseline_upgrade_24, new ActionHost.DialogButtonListener() {
            @Override
            public void onClick(ActionHost dialog) {
                dialog.dismiss();
                // Set before sending so the reply is routed to the upgrade branch of onResult.
                currentAction = upgradeAction;
                ApiRequestTask apiRequestTask = new ApiRequestTask(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.UPGRADE_PREMIUM_URL, new HashMap<>(), UpgradeToPremium.this, true);
                apiRequestTask.send();
            }
        }), new DialogButton(two, R.drawable.ic_baseline_close_24, new CancelDialogListener())).show();
    }
}
