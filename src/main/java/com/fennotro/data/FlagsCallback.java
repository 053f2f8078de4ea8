/*
 * Callback that receives seven Boolean flags together whenever they change.
 */
package com.fennotro.data;

public interface FlagsCallback {
    void onFlagsChanged(Boolean bindCashWallet, Boolean bindUPI, Boolean directUPI, Boolean bindBank, Boolean promoteCreditCard, Boolean bindSSMLedger, Boolean showWalletBalance);
}
