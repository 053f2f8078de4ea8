package com.fennotro.data;

/**
 * Replies to adding and deleting a beneficiary; each one's text is its value in {@link ResultCodes}.
 */
public enum ResponseCodes {
    BENEFICIARY_ADDED(ResultCodes.SUCCESS),
    BENEFICIARY_NOT_ADDED(ResultCodes.FAILED),
    BENEFICIARY_DELETED(ResultCodes.SUCCESS),
    BENEFICIARY_NOT_DELETED(ResultCodes.FAILED);

    private final Integer code;

    ResponseCodes(Integer code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code.toString();
    }
}
