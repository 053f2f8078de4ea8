/*
 * Lowers a cart line's quantity on click, the counterpart of the add listener. It parses the row's
 * quantity, subtracts one, and sends a cart update with the row's trimmed price and total text and
 * the remove code.
 */
package app.orders;

import android.view.View;
import android.widget.TextView;

import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.CartUpdateRequest;

import com.fennotro.data.FormFields;

public final class SubtractQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView, priceView, totalView;

    public SubtractQuantityListener(CartActivity activity, TextView quantityView, TextView priceView, TextView totalView) {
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
            quantity = 0;
        }

        // Counts of 1 or less send nothing, including the 0 used for text that cannot be parsed,
        // so this listener never requests a count below 1. For example, 2 sends 1, and 1 sends no
        // request.
        if (quantity > 1) {
            quantity--;

            new CartUpdateRequest(activity, activity, ApiUrls.CART_UPDATE_URL, FormFields.trimmedText(priceView), FormFields.trimmedText(totalView), quantity.toString(), activity, true, CartUpdateRequest.REMOVE_FROM_CART_CODE).submitCartRequest();
        }
    }
}
