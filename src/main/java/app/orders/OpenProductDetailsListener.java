/*
 * Opens the product details screen from a cart row with the "ProductID" extra. The id is read from
 * a text view and trimmed at click time, so the row's view supplies the id rather than a stored
 * field.
 */
package app.orders;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public final class OpenProductDetailsListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView textView;

    public OpenProductDetailsListener(CartActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(activity, ProductDetailsActivity.class);
        i.putExtra("ProductID", textView.getText().toString().trim());
        activity.startActivity(i);
    }
}
