/*
 * On click, opens ProductsActivity titled with the featured products string. It passes a copy of
 * the fragment's product list, with null entries removed, as the "ProductList" extra.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.Iterator;

public final class FeaturedProductsClickListener
  implements View.OnClickListener {
  public final EcommerceFragmentNew fragment;
  public final ArrayList products;

  public FeaturedProductsClickListener(EcommerceFragmentNew ecommerceFragmentNew, ArrayList list) {
    fragment = ecommerceFragmentNew;
    products = list;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), ProductsActivity.class);
    intent.putExtra("Title", ecommerceFragment.getResources().getString(R.string.featured_products));
    // A new list keeps the filtering off the caller's list, so [A, null, B] is sent as [A, B]. Any
    // non-null item must be a Product, or the cast throws.
    ArrayList arrayList = new ArrayList();
    Iterator iterator = products.iterator();
    while (iterator.hasNext()) {
      Product product = (Product) iterator.next();
      if (product == null) continue;
      arrayList.add(product);
    }
    intent.putExtra("ProductList", arrayList);
    ecommerceFragment.startActivity(intent);
  }
}
