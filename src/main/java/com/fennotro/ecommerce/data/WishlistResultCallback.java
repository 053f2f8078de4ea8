/*
 * Receives whether a wishlist action succeeded, for which product and action code.
 */
package com.fennotro.ecommerce.data;

public interface WishlistResultCallback {
    public void onWishlistResult(Boolean liked, String product_id, Integer action);
}
