/*
 * On click, opens CategoriesActivity with a filtered copy of the fragment's category list, passed
 * as the "CategoryList" extra.
 */
package app.dialog.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class CategoriesClickListener
  implements View.OnClickListener {
  public final ArrayList categories;
  public final EcommerceFragmentNew fragment;

  public CategoriesClickListener(EcommerceFragmentNew ecommerceFragmentNew, ArrayList list) {
    fragment = ecommerceFragmentNew;
    categories = list;
  }

  @Override
  public final void onClick(View view) {
    EcommerceFragmentNew ecommerceFragment = fragment;
    Intent intent = new Intent(ecommerceFragment.requireContext(), CategoriesActivity.class);
    // Building a fresh list keeps the filtering off the list the fragment holds. Every item must
    // be a Category, or the cast throws.
    ArrayList arrayList = new ArrayList();
    for (Object item : categories) {
      Category category = (Category) item;
      // Category ID "0" is left out of the list
      if (!category.getCategoryID().equals("0")) {
        arrayList.add(category);
      }
    }
    // The ArrayList goes through the Serializable overload of putExtra.
    intent.putExtra("CategoryList", arrayList);
    ecommerceFragment.startActivity(intent);
  }
}
