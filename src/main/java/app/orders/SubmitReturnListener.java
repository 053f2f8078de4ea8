/*
 * Checks and sends a return from the bottom sheet that ReturnItemListener builds. A non-empty
 * reason is required. The order id, product details id, reason and amount are then posted to the
 * return URL. The same ReturnRequest is passed as the response listener, so its onResult can close
 * the sheet.
 */
package app.orders;

import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;


import java.util.HashMap;

public final class SubmitReturnListener implements View.OnClickListener {
    public final ReturnRequest request;

    public SubmitReturnListener(ReturnRequest request) {
        this.request = request;
    }

    @Override
    public final void onClick(View v) {
        Boolean ok = true;
        // An empty reason shows a toast and moves focus back to the reason field, and nothing is
        // sent.
        if (FormFields.trimmedTextEquals(request.reasonEditText, "")) {
            int defaultValue = DefaultCode2.DEFAULT_VALUE;
            AppUtils.showToast(request.context, request.context.getResources().getString(R.string.please_enter_reason));
            ok = false;
            request.reasonEditText.requestFocus();
        }

        if (ok) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("order_id", AppUtils.encrypt(request.orderId));
            postData.put("product_details_id", AppUtils.encrypt(request.productDetailsId));
            FormFields.putEncryptedText(request.reasonEditText, postData, "reason");
            postData.put("amount", AppUtils.encrypt(request.amount));

            // Every tap that passes the check sends again, since the sheet stays open until a
            // success reply dismisses it.
            ApiRequestTask apiRequestTask = new ApiRequestTask(request.context, request.activity, ApiUrls.RETURN_ORDER_URL, postData, request, true);
            apiRequestTask.send();
        }
    }
}
