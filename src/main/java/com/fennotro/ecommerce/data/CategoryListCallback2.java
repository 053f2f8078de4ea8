/*
 * Callback interface that hands a loaded list of Review items to a listener.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface CategoryListCallback2 {
    void onCategoriesLoaded(ArrayList<Review> categories);
}
