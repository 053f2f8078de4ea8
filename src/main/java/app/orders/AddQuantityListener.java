/*
 * Raises a cart line's quantity by one on click. It reads the count from the row's quantity view,
 * adds one, and sends a cart update request. The request carries the new count, the row's trimmed
 * price and total text, and the add code.
 */
package app.orders;

import android.view.View;
import android.widget.TextView;

import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.CartUpdateRequest;

import com.fennotro.data.FormFields;

public final class AddQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView, priceView, totalView;

    public AddQuantityListener(CartActivity activity, TextView quantityView, TextView priceView, TextView totalView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.priceView = priceView;
        this.totalView = totalView;
    }

    @Override
    public final void onClick(View v) {
        Integer quantity;
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception ex) {
            // Text that cannot be parsed falls back to 0, so the request then carries 1. A valid
            // count is trimmed before parsing, so "3 " becomes 3 and is sent as 4.
            quantity = 0;
        }
        quantity++;

        new CartUpdateRequest(activity, activity, ApiUrls.CART_UPDATE_URL, FormFields.trimmedText(priceView), FormFields.trimmedText(totalView), quantity.toString(), activity, true, CartUpdateRequest.ADD_TO_CART_CODE).submitCartRequest();
    }
}
