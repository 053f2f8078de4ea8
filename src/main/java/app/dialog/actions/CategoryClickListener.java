/*
 * Opens CategoryActivity for the one category given at construction, passing its ID and name as
 * the "CategoryID" and "CategoryName" extras.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

public final class CategoryClickListener
  implements View.OnClickListener {
  public final Category category;
  public final EcommerceFragmentNew fragment;

  public CategoryClickListener(EcommerceFragmentNew ecommerceFragmentNew, Category category) {
    fragment = ecommerceFragmentNew;
    this.category = category;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), CategoryActivity.class);
    Category categoryItem = category;
    // Both values are read from the category object when the click happens, not when the listener
    // was built.
    intent.putExtra("CategoryID", categoryItem.getCategoryID());
    intent.putExtra("CategoryName", categoryItem.getCategoryName());
    ecommerceFragment.startActivity(intent);
  }
}
