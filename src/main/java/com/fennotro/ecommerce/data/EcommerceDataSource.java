/*
 * Empty interface in the ecommerce data package that declares no methods.
 */
package com.fennotro.ecommerce.data;

public interface EcommerceDataSource {
}
