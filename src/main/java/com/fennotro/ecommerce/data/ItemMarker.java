/*
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.fennotro.ecommerce.data;

public interface ItemMarker {
}
