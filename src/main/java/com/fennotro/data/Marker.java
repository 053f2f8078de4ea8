/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.fennotro.data;

public interface Marker {
}
