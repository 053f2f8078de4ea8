/*
 * Opens ProductsActivity titled with the weekly best sellers string and gives it the fragment's
 * product list under "ProductList".
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class WeeklyBestSellersClickListener
  implements View.OnClickListener {
  public final EcommerceFragmentNew fragment;
  public final ArrayList products;

  public WeeklyBestSellersClickListener(EcommerceFragmentNew ecommerceFragmentNew, ArrayList list) {
    fragment = ecommerceFragmentNew;
    products = list;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), ProductsActivity.class);
    intent.putExtra("Title", ecommerceFragment.getResources().getString(R.string.weekly_best_sellers));
    // Unlike the top and featured lists, this list goes in as it is, without a copy or null
    // filtering.
    intent.putExtra("ProductList", products);
    ecommerceFragment.startActivity(intent);
  }
}
