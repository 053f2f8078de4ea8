/*
 * Callback of the bank list request. On success it parses each row into a BeneficiaryValidator,
 * which keeps the verification and IFSC flags alongside the id and name. It then replaces the
 * screen's bank list and gives the bank field an adapter over that list, plus an item-click
 * listener.
 */
package banks;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.bvmpe.R;
import com.fennotro.data.BeneficiaryValidator;
import com.fennotro.data.MarkerInterface;
import com.fennotro.data.ResponseListener;
import com.fennotro.money_transfer.dmt.BeneficiaryItemClickListener;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the bank list reply (an array of {BANKID, BANKNAME, IFSC, BEN_VERIFICATION_ANY,
 * BEN_MOBILE_IFSC}) into DMTAddBeneficiary's bank list and its bank field's suggestions.
 */
public final class BankListLoader implements ResponseListener {
    public final Context context;
    /** The screen that sends the request. */
    public final MarkerInterface activity;
    public final DMTAddBeneficiary screen;

    public BankListLoader(Context context, MarkerInterface activity, DMTAddBeneficiary screen) {
        this.context = context;
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onResult(String response, boolean failed) {
        // A failed request leaves the screen's previous list and adapter in place.
        if (failed) {
            return;
        }
        // Banks read before a parse error are kept.
        ArrayList<BeneficiaryValidator> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // getString throws when a key is absent, so each row needs all five keys; the
                // first incomplete row stops the parsing.
                banks.add(new BeneficiaryValidator(bank.getString("BANKID"), bank.getString("BANKNAME"), bank.getString("IFSC"),
                        bank.getString("BEN_VERIFICATION_ANY"), bank.getString("BEN_MOBILE_IFSC")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the earlier list rather than appending to it, so a repeated load never
        // duplicates banks.
        screen.beneficiaryList = banks;
        screen.beneficiaryBank.setAdapter(new ArrayAdapter<>(context, R.layout.list_item, R.id.txt, banks));
        screen.beneficiaryBank.setOnItemClickListener(new BeneficiaryItemClickListener(screen));
    }
}
