/*
 * Holds the state of one return submission and handles the server's reply to it.
 * ReturnItemListener creates it and fills in its widget and sheet fields. SubmitReturnListener
 * then reads the order id, product details id, amount and reason from it and passes it as the
 * response listener. onResult reports the outcome with a toast. On success it also closes the
 * sheet and calls loadOrders on the details activity.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.OrdersDetailsActivity;

public final class ReturnRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String orderId;
    public final String productDetailsId;
    public final String amount;

    public ImageView productImageView;
    public TextView productNameView, productVariantView, quantityView, amountView;
    public EditText reasonEditText;
    public RoundRectView submitView;
    public BottomSheetDialog bottomSheet;

    /**
     * The image, name, variant and quantity arguments are not stored here. Those values reach the
     * sheet's views directly from ReturnItemListener.
     */
    public ReturnRequest(OrdersDetailsActivity context, OrdersDetailsActivity activity, String orderId, String productDetailsId, String productImage, String productName, String productVariant, String quantity, String amount) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.amount = amount;
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // A true flag skips all handling, so no toast is shown and the sheet stays as it is.
        if (!flag) {
            // Success dismisses the sheet before reloading, which relies on ReturnItemListener
            // having set bottomSheet before any reply can arrive.
            if (result.equals(ResultCodes.RESULT_SUCCESS.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.submitted));
                bottomSheet.dismiss();

                ((OrdersDetailsActivity) activity).loadOrders();
            } else if (result.equals(ResultCodes.RESULT_FAILED.toString())) {
                AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_submit));
            } else if (result.equals("3")){
                // Codes "3", "4" and "5" each show their own string resource. Any other unmatched
                // result shows nothing and leaves the sheet open so the reason can be changed and
                // sent again.
                AppUtils.showToast(context, context.getResources().getString(R.string.product_is_already_returned));
            } else if (result.equals("4")){
                AppUtils.showToast(context, context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery));
            } else if (result.equals("5")){
                AppUtils.showToast(context, context.getResources().getString(R.string.product_is_not_delivered));
            }
        }
    }
}
