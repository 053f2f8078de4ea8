/*
 * Callback taking a message plus product id, details id and cart quantity, all as strings.
 */
package com.fennotro.ecommerce.data;

public interface CartUpdateCallback {
    public void onCartUpdate(String message, String product_id, String product_details_id, String cart_quantity);
}
