/*
 * Requests the bank list with no parameters and parses the reply into BankListItem objects. It
 * then installs them on the screen passed as listener, which must be a GPAddBeneficiary because
 * onResult casts it. load starts the request, and the request task calls onResult back with the
 * raw reply text and a failure flag.
 */
package bank;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the bank list (an array of {BANKID, BANKCODE, BANKNAME}) into GPAddBeneficiary's bank
 * list and its bank field's suggestions.
 */
public final class BankListTask implements ResponseListener {
    public final Context context;
    public final Activity activity;
    /**
     * Typed as the marker interface but cast to GPAddBeneficiary in onResult, so any other
     * implementation throws ClassCastException.
     */
    public final BankSearchListener listener;

    public BankListTask(Context context, Activity activity, BankSearchListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        new ApiRequestTask(context, activity, ApiUrls.BANK_LIST, new HashMap<>(), this, true).send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        // On a failed request the screen's list and adapter are left as they were.
        if (failed) {
            return;
        }
        // Banks read before a parse error are kept.
        ArrayList<BankListItem> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                banks.add(new BankListItem(bank.getString("BANKID"), bank.getString("BANKCODE"), bank.getString("BANKNAME")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, so the field then suggests only whatever was read,
        // possibly nothing.
        GPAddBeneficiary screen = (GPAddBeneficiary) listener;
        screen.beneficiaries = banks;
        screen.txtBeneficiaryBank.setAdapter(new ArrayAdapter<>(context, R.layout.list_item, R.id.txt, banks));
        screen.txtBeneficiaryBank.setOnItemClickListener(new GPAddBeneficiaryItemClickListener(screen));
    }
}
