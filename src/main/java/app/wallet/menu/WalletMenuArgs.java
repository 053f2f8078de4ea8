/*
 * Carries the two values the wallet menu listeners read, a Context to build and start intents and
 * the DMT flag they forward as "isDMT".
 */
package app.wallet.menu;

import android.content.Context;

public final class WalletMenuArgs {
    /**
     * Used both as the intent's package context and to call startActivity, so it must be able to
     * start activities.
     */
    public final Context context;
    /**
     * Kept as a Boolean, so it may be null; nothing here checks it.
     */
    public final Boolean isDmt;

    // Only the context and the DMT flag are kept; the other arguments are ignored.
    public WalletMenuArgs(Context context, Boolean isAddMoney, Boolean isAddMoneyRequest, Boolean isAddMoneyHistory, Boolean isUPI, Boolean isUPI2, String UPI_ID, String UPI_IntentURL, String UPI_IntentURL2, Boolean isDmt, Boolean isPhonePe, Boolean isICICI, Boolean isPaystack, Boolean isPayUMoney, Boolean isOxyzo, String razorpay_api_key, String paystack_api_key, String payu_merchant_key, String gateway_key, String gateway_secret, Boolean isPaytm, String gateway_url) {
        this.context = context;
        this.isDmt = isDmt;
    }
}
