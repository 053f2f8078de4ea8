/*
 * Opens SubCategoryActivity from the category screen with the bound SubCategory object under the
 * "SubCategory" extra. The categories list uses the same key and target for entries whose
 * subcategory id is not "-1".
 */
package app.orders;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class OpenSubCategoryListener implements View.OnClickListener {
    public final CategoryActivity activity;
    public final SubCategory subCategory;

    public OpenSubCategoryListener(CategoryActivity activity, SubCategory subCategory) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(activity, SubCategoryActivity.class);
        i.putExtra("SubCategory", subCategory);
        activity.startActivity(i);
    }
}
