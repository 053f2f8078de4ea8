/*
 * Removes a cart line on click. It posts the row's product details id, trimmed and passed through
 * AppUtils.encrypt, under the "product_details_id" key to the cart remove URL, using an
 * ApiResponseHandler. No quantity or price is sent.
 */
package app.orders;

import android.view.View;
import android.widget.TextView;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.ecommerce.CartActivity;

import java.util.HashMap;

public final class CartItemRemoveListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView productDetailsIdView;

    public CartItemRemoveListener(CartActivity activity, TextView productDetailsIdView) {
        this.activity = activity;
        this.productDetailsIdView = productDetailsIdView;
    }

    @Override
    public final void onClick(View v) {
        HashMap<String, String> postData = new HashMap<>();
        // The id is read from the view when the click happens, not when the listener is built, so
        // the post carries whatever id the row shows at that moment.
        postData.put("product_details_id", AppUtils.encrypt(productDetailsIdView.getText().toString().trim()));

        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(activity, activity, ApiUrls.CART_REMOVE_URL, postData, activity, true, 1);
        apiResponseHandler.execute();
    }
}
