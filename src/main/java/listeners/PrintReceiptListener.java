package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

import java.util.HashMap;

/**
 * Print on the cash withdrawal result: closes the dialog and asks for the transaction's record by
 * its client reference; the screen's status branch opens the receipt from the reply.
 */
public final class PrintReceiptListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;
    public final String clientRefId;

    public PrintReceiptListener(TeldevikAEPSActivity activity, AlertDialog dialog, String clientRefId) {
        this.activity = activity;
        this.dialog = dialog;
        this.clientRefId = clientRefId;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("from_date", AppUtils.encrypt(""));
        params.put("to_date", AppUtils.encrypt(""));
        params.put("transaction_id", AppUtils.encrypt(clientRefId));
        activity.requestType = activity.statusRequest;
        new ApiRequestTask(activity, activity, ApiUrls.AEPS_TRANSACTION_HISTORY, params, activity, true).send();
    }
}
