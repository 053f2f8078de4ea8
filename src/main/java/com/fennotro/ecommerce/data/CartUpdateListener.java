/*
 * Callback that receives the outcome of a cart change, with the IDs and quantity sent.
 */
package com.fennotro.ecommerce.data;

public interface CartUpdateListener {
    void onCartUpdated(Boolean result, String productID, String productDetailsID, String quantity);
}
