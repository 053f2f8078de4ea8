/*
 * Has no methods, so it imposes nothing on implementing classes.
 */
package com.fennotro.ecommerce.data;

public interface ReviewDataListener {
}
