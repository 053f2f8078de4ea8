/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg:api is not served here): a checkout session's kind.
 * The app only chooses the environment; no payment is taken through this stand-in (a payment answers unpaid).
 */
package com.cashfree.pg.core.api;

public class CFSession {
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }
}
