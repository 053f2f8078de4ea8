package com.fennotro.data;

// Callback interface with three boolean flags
public interface FlagsCallback2 {
    /**
     * All three flags are primitive booleans, so none can be null.
     */
    void onFlags(boolean flag1, boolean flag2, boolean flag3);
}
