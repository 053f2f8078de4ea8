/*
 * Each constant wraps an Integer from ResultCodes, and toString gives that number's decimal text,
 * which is compared with a reply's text. Several constants share a code: SUCCESS and
 * BENEFICIARY_ADDED, for example, give the same text.
 */
package com.fennotro.data;

/**
 * Reply codes compared with the text of a reply; each one's text is its value in {@link ResultCodes}.
 */
public enum ResponseHolder {
    SUCCESS(ResultCodes.SUCCESS),
    FAILED(ResultCodes.FAILED),
    INSUFFICIENT_BALANCE(ResultCodes.INSUFFICIENT_BALANCE),
    /**
     * Matches the reply text of ResultCodes.INVALID.
     */
    NO_DATA(ResultCodes.INVALID),
    BENEFICIARY_ADDED(ResultCodes.SUCCESS),
    BENEFICIARY_NOT_ADDED(ResultCodes.FAILED),
    OTP_RESENT(ResultCodes.OTP_RESENT),
    OTP_NOT_RESENT(ResultCodes.OTP_RESEND_FAILED),
    OTP_VERIFIED(ResultCodes.OTP_VERIFIED),
    OTP_NOT_VERIFIED(ResultCodes.OTP_INVALID),
    resultCode01(ResultCodes.resultCode01),
    resultCode02(ResultCodes.resultCode02),
    resultCode03(ResultCodes.resultCode03),
    resultCode04(ResultCodes.resultCode04),
    resultCode05(ResultCodes.resultCode05),
    resultCodeNoAction(ResultCodes.resultCode11);

    private final Integer code;

    ResponseHolder(Integer code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // The text of the wrapped Integer, not the constant's name, so two constants with the same
        // code print identically.
        return code.toString();
    }
}
