/*
 * Opens the product details screen for an item listed in an order's details. The product id
 * captured at construction goes under the "ProductID" extra, the same key the cart's product
 * listener uses.
 */
package app.orders;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public final class OpenOrderProductListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String productId;

    public OpenOrderProductListener(OrdersDetailsActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(activity, ProductDetailsActivity.class);
        i.putExtra("ProductID", productId);
        activity.startActivity(i);
    }
}
