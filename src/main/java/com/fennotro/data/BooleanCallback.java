package com.fennotro.data;

// Callback interface for single-boolean toggle responses
public interface BooleanCallback {
    /**
     * enabled is a boxed Boolean, so implementations must accept null.
     */
    void onToggle(Boolean enabled);
}
