package com.fennotro.ecommerce.data;

import java.util.ArrayList;

// Receives a list of Product objects.
public interface ProductListCallback {
    void onProductsLoaded(ArrayList<Product> productList);
}
