/*
 * On click, starts a ResponseProcessor for the order download URL with the order id that was fixed
 * at construction. The activity fills three of the constructor's arguments.
 */
package app.orders;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.ecommerce.OrdersDetailsActivity;

public final class DownloadOrderListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;

    public DownloadOrderListener(OrdersDetailsActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View v) {
        new ResponseProcessor(activity, activity, ApiUrls.DOWNLOAD_ORDER_URL, orderId, activity, true, 2).execute();
    }
}
