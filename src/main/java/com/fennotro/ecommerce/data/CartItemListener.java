package com.fennotro.ecommerce.data;

/**
 * Receives the default delivery address that the billing screen shows.
 */
public interface CartItemListener {
    void showAddress(Address address);
}
