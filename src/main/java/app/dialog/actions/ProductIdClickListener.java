/*
 * Opens ProductDetailsActivity for the product whose ID is shown in a given TextView.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

public final class ProductIdClickListener
  implements View.OnClickListener {
  public final EcommerceFragmentNew fragment;
  public final TextView productIdView;

  public ProductIdClickListener(EcommerceFragmentNew ecommerceFragmentNew, TextView textView) {
    fragment = ecommerceFragmentNew;
    productIdView = textView;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), ProductDetailsActivity.class);
    TextView textView = productIdView;
    // The ID is read from the view when clicked and then trimmed, so " 42 " is sent as "42" in the
    // "ProductID" extra. Whatever the view shows at that moment is what goes out.
    intent.putExtra("ProductID", textView.getText().toString().trim());
    ecommerceFragment.startActivity(intent);
  }
}
