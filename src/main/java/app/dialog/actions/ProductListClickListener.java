/*
 * On click, opens ProductsActivity titled with the top products string. It passes the fragment's
 * products, minus any null entries, as the "ProductList" extra.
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

public final class ProductListClickListener
  implements View.OnClickListener {
  public final EcommerceFragmentNew fragment;
  public final ArrayList products;

  public ProductListClickListener(EcommerceFragmentNew ecommerceFragmentNew, ArrayList list) {
    fragment = ecommerceFragmentNew;
    products = list;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), ProductsActivity.class);
    intent.putExtra("Title", ecommerceFragment.getResources().getString(R.string.top_products));
    // The copy leaves the original list untouched, so [A, null, null, B] is sent as [A, B]. A
    // non-null item that is not a Product makes the cast throw.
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
