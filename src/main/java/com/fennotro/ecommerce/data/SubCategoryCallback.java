package com.fennotro.ecommerce.data;

import java.util.ArrayList;

// Callback returning a list of SubCategory items.
public interface SubCategoryCallback {
    /**
     * EcommerceApiCallback passes the list even after a parse error, so it may be partial or
     * empty.
     */
    void onSubCategoriesLoaded(ArrayList<SubCategory> subCategoryArrayList);
}
