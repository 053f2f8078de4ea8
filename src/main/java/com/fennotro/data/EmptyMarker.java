package com.fennotro.data;

// Marker interface - no methods
public interface EmptyMarker {
}
