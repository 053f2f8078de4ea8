/*
 * Opens the screen for an entry tapped in the categories list, choosing the target activity from
 * the entry's subcategory id.
 */
package app.orders;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class CategoryClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    public final SubCategory subCategory;

    public CategoryClickListener(CategoriesActivity activity, SubCategory subCategory) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public final void onClick(View v) {
        Intent i;
        // An id of exactly "-1" opens CategoryActivity with only the category id and name as
        // extras. Any other id opens SubCategoryActivity with the whole SubCategory object under
        // the "SubCategory" extra.
        if (subCategory.getSubCategoryID().equals("-1")) {
            i = new Intent(activity, CategoryActivity.class);
            i.putExtra("CategoryID", subCategory.getCategoryID());
            i.putExtra("CategoryName", subCategory.getCategoryName());
        } else {
            i = new Intent(activity, SubCategoryActivity.class);
            i.putExtra("SubCategory", subCategory);
        }
        activity.startActivity(i);
    }
}
