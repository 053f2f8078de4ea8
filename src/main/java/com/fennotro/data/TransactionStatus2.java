package com.fennotro.data;

/**
 * Status of a request the admin decides on (fund request, QR collection, wrong recharge claim):
 * its text is the code the server sends, 1 approved, 2 rejected, 3 processing, 4 failed.
 */
public enum TransactionStatus2 {
    APPROVED(1),
    REJECTED(2),
    PROCESSING(3),
    FAILED(4);

    private final int code;

    TransactionStatus2(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
