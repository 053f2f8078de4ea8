/*
 * Callback that receives a whole loaded list of categories in one call.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface CategoryListCallback {
    public void onCategoriesLoaded(ArrayList<Category> categoryList);
}
