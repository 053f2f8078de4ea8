/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.fennotro.data;

public interface DataMarker {
}
