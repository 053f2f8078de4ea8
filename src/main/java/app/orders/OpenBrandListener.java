/*
 * Opens BrandActivity for the brand bound to this listener. The Brand object itself goes in the
 * "Brand" extra, so the target screen gets the whole record rather than an id. Putting it in an
 * Intent requires it to be Serializable or Parcelable.
 */
package app.orders;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Brand;

public final class OpenBrandListener implements View.OnClickListener {
    public final SubCategoryActivity activity;
    public final Brand brand;

    public OpenBrandListener(SubCategoryActivity activity, Brand brand) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, BrandActivity.class);
        intent.putExtra("Brand", brand);
        activity.startActivity(intent);
    }
}
