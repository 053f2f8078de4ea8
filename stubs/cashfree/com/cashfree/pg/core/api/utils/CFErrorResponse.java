/*
 * Stand-in for the Cashfree payment gateway SDK's error (com.cashfree.pg:api is not served here): why a payment was
 * not made.
 */
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {
    private final String message;

    public CFErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
