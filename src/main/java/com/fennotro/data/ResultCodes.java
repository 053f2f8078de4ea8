/*
 * Defines server reply codes as boxed Integer constants. Callers turn them into text with
 * toString() and compare that to the decrypted reply. Most constants are aliases built by chaining
 * earlier ones, so one value carries many names, and the same reply string means different things
 * depending on the request that produced it. Every chain resolves to a value between -14 and 19.
 * Changing a base constant changes every name derived from it.
 */
package com.fennotro.data;

// Result codes compared against decrypted server responses
public final class ResultCodes {
    /**
     * These are the base values 1 to 5. The numbered series then continues at 6 to 8 and jumps to
     * 12.
     */
    public static final Integer resultCode01 = 1;

    public static final Integer resultCode02 = 2;

    public static final Integer resultCode03 = 3;

    public static final Integer resultCode04 = 4;

    public static final Integer resultCode05 = 5;

    /**
     * Not a new value: resultCode06 is the same 1 as resultCode01.
     */
    public static final Integer resultCode06 = resultCode01;

    public static final Integer resultCode07 = 6;

    public static final Integer resultCode08 = 7;

    public static final Integer resultCode09 = 8;

    /**
     * The series jumps from 8 to 12. The values 9 and 10 belong to SOMETHING_WENT_WRONG and
     * INVALID_REQUEST below.
     */
    public static final Integer resultCode10 = 12;

    public static final Integer resultCode11 = 13;

    public static final Integer resultCode12 = 14;

    public static final Integer resultCode13 = 15;

    public static final Integer resultCode14 = 16;

    /**
     * The codeO to codeZ chain only renames 0 to 3: codeO, codeT, codeW and codeY are 2, codeQ,
     * codeU, codeV and codeX are 1, codeR is 0 and codeS and codeZ are 3.
     */
    public static final Integer codeO = resultCode02;

    /**
     * codeP is the only literal 0 in the class; codeR, codeCapO, ERROR and resultNoRemark all
     * trace back to it.
     */
    public static final Integer codeP = 0;

    public static final Integer codeQ = resultCode06;

    public static final Integer codeR = codeP;

    public static final Integer codeS = resultCode03;

    public static final Integer codeT = codeO;

    public static final Integer codeU = codeQ;

    public static final Integer codeV = codeU;

    public static final Integer codeW = codeT;

    public static final Integer codeX = codeV;

    public static final Integer codeY = codeW;

    public static final Integer codeZ = codeS;

    /**
     * SUCCESS resolves through codeX, codeV, codeU, codeQ and resultCode06 to 1, which gives the
     * string "1" that RequestCallbackHandler checks first.
     */
    public static final Integer SUCCESS = codeX;

    /**
     * This is also 1, so a reply of "1" means customer not found only in a lookup that expects
     * that reading.
     */
    public static final Integer CUSTOMER_NOT_FOUND = SUCCESS;

    /**
     * INVALID_OLD_PASSWORD and PIN_CHANGED are 2, PASSWORD_CHANGED and PIN_CHANGE_FAILED are 3,
     * and PASSWORD_CHANGE_FAILED is 4.
     */
    public static final Integer INVALID_OLD_PASSWORD = codeY;

    public static final Integer PASSWORD_CHANGED = codeZ;

    public static final Integer PASSWORD_CHANGE_FAILED = resultCode04;

    public static final Integer PIN_CHANGED = INVALID_OLD_PASSWORD;

    public static final Integer PIN_CHANGE_FAILED = PASSWORD_CHANGED;

    public static final Integer codeH = CUSTOMER_NOT_FOUND;

    /**
     * MONEY_TRANSFER_FAILED is 2 by way of PIN_CHANGED, INVALID_OLD_PASSWORD and codeY. For it,
     * RequestCallbackHandler shows the failed-to-submit message.
     */
    public static final Integer MONEY_TRANSFER_FAILED = PIN_CHANGED;

    /**
     * codeH to codeCapR keep passing 0 to 3 along: codeH, codeJ, codeN and codeCapQ are 1, codeK,
     * codeM and codeCapR are 2, codeL and codeCapP are 3, and codeCapO is 0.
     */
    public static final Integer codeJ = codeH;

    public static final Integer codeK = MONEY_TRANSFER_FAILED;

    public static final Integer codeL = PIN_CHANGE_FAILED;

    public static final Integer codeM = codeK;

    public static final Integer codeN = codeJ;

    public static final Integer codeCapO = codeR;

    public static final Integer codeCapP = codeL;

    public static final Integer codeCapQ = codeN;

    public static final Integer codeCapR = codeM;

    /**
     * These standalone values drive SecureRequestSender. 10 and 9 only show a message, -10 opens
     * the PIN screen, and -11 and -12 show a message and then log out.
     */
    public static final Integer INVALID_REQUEST = 10;

    public static final Integer SOMETHING_WENT_WRONG = 9;

    public static final Integer LOGIN_REQUIRED = -10;

    public static final Integer INVALID_PASSWORD = -11;

    public static final Integer ACCOUNT_DEACTIVATED = -12;

    /**
     * INVALID_OLD_PIN is 1 by way of codeCapQ, the same string as SUCCESS. The codeCapY to codeW0
     * chain cycles through 1, 2 and 3 and ends at codeW0 = 3, reached through codeJ0, codeG0,
     * codeD0, codeCapP and codeL.
     */
    public static final Integer INVALID_OLD_PIN = codeCapQ;

    public static final Integer codeCapY = INVALID_OLD_PIN;

    public static final Integer codeCapZ = codeCapY;

    public static final Integer codeA0 = codeCapR;

    public static final Integer codeB0 = codeCapZ;

    public static final Integer codeC0 = codeA0;

    public static final Integer codeD0 = codeCapP;

    public static final Integer codeE0 = codeB0;

    public static final Integer codeF0 = codeC0;

    public static final Integer codeG0 = codeD0;

    public static final Integer codeH0 = codeE0;

    public static final Integer codeI0 = codeF0;

    public static final Integer codeJ0 = codeG0;

    public static final Integer codeK0 = codeH0;

    public static final Integer codeL0 = codeI0;

    public static final Integer codeM0 = codeK0;

    public static final Integer codeN0 = codeL0;

    public static final Integer codeO0 = codeM0;

    public static final Integer codeP0 = codeN0;

    public static final Integer codeQ0 = codeO0;

    public static final Integer codeR0 = codeP0;

    public static final Integer codeS0 = codeQ0;

    public static final Integer codeT0 = codeR0;

    public static final Integer codeU0 = codeS0;

    public static final Integer codeV0 = codeT0;

    public static final Integer codeW0 = codeJ0;

    /**
     * TRANSFER_FAILED_OTHER is 3. RequestCallbackHandler reports it as a failure without showing
     * any message.
     */
    public static final Integer TRANSFER_FAILED_OTHER = codeW0;

    /**
     * CHARGES_NOT_FOUND is 4 and LOW_WALLET_BALANCE is 5. Together with 2 and 3 these are the
     * transfer replies RequestCallbackHandler turns into onComplete(false, reply).
     */
    public static final Integer CHARGES_NOT_FOUND = PASSWORD_CHANGE_FAILED;

    public static final Integer LOW_WALLET_BALANCE = resultCode05;

    /**
     * codeCapA0 to codeCapM0 only repeat earlier values: A0, J0 and M0 are 3, B0 and K0 are 4, C0
     * is 5, D0 is 6, F0, H0 and L0 are 1, and G0 and I0 are 2.
     */
    public static final Integer codeCapA0 = TRANSFER_FAILED_OTHER;

    public static final Integer codeCapB0 = CHARGES_NOT_FOUND;

    public static final Integer codeCapC0 = LOW_WALLET_BALANCE;

    public static final Integer codeCapD0 = resultCode07;

    /**
     * -14 is the second invalid-request reply, and SecureRequestSender treats it exactly like 10.
     */
    public static final Integer INVALID_REQUEST_ALT = -14;

    public static final Integer codeCapF0 = codeU0;

    public static final Integer codeCapG0 = codeV0;

    public static final Integer codeCapH0 = codeCapF0;

    public static final Integer codeCapI0 = codeCapG0;

    public static final Integer codeCapJ0 = codeCapA0;

    public static final Integer codeCapK0 = codeCapB0;

    public static final Integer codeCapL0 = codeCapH0;

    public static final Integer codeCapM0 = codeCapJ0;

    /**
     * -9, -8 and -7 get the LEDGER_ERROR names further down, and -5 makes SecureRequestSender log
     * out without a message.
     */
    public static final Integer codeCapN0 = -9;

    public static final Integer codeCapO0 = -8;

    public static final Integer codeCapP0 = -7;

    public static final Integer NO_ACTION = -5;

    /**
     * Replies of the envelope under the names the other senders use (same values as above):
     * -10 asks for the PIN again, -5 logs out, -14 and 10 are invalid requests, 9 a server error.
     */
    public static final Integer SESSION_EXPIRED = LOGIN_REQUIRED;

    /**
     * PIN_REQUIRED, ENTER_PIN and resultPinRequired all resolve to -10, the same as
     * SESSION_EXPIRED.
     */
    public static final Integer PIN_REQUIRED = LOGIN_REQUIRED;

    public static final Integer ENTER_PIN = LOGIN_REQUIRED;

    public static final Integer resultPinRequired = LOGIN_REQUIRED;

    public static final Integer PASS_THROUGH = NO_ACTION;

    public static final Integer FORCE_LOGOUT = NO_ACTION;

    public static final Integer LOGOUT = NO_ACTION;

    public static final Integer resultLogout = NO_ACTION;

    /**
     * LEDGER_ERROR_1 to LEDGER_ERROR_3 are -9, -8 and -7. SecureRequestSender has no branch for
     * them, so through it they trigger nothing.
     */
    public static final Integer LEDGER_ERROR_1 = codeCapN0;

    public static final Integer LEDGER_ERROR_2 = codeCapO0;

    public static final Integer LEDGER_ERROR_3 = codeCapP0;

    public static final Integer REQUEST_REJECTED = INVALID_REQUEST_ALT;

    public static final Integer BAD_REQUEST = INVALID_REQUEST_ALT;

    public static final Integer resultInvalidRequestAlt = INVALID_REQUEST_ALT;

    public static final Integer resultInvalidRequest = INVALID_REQUEST;

    public static final Integer SERVER_ERROR = SOMETHING_WENT_WRONG;

    public static final Integer resultSomethingWrong = SOMETHING_WENT_WRONG;

    public static final Integer resultInvalidPassword = INVALID_PASSWORD;

    public static final Integer resultDeactivated = ACCOUNT_DEACTIVATED;

    /**
     * Recharge and bill payment results, the same values as resultCode06..resultCode14.
     */
    public static final Integer SERVICE_NOT_ACTIVE = resultCode06;

    /**
     * LOW_BALANCE is 6, INVALID_AMOUNT 7 and TRY_LATER 8, and CIRCLE_NOT_ACTIVE to SERVICE_DOWN
     * run from 12 to 16. SERVICE_NOT_ACTIVE is 1, the same string as SUCCESS.
     */
    public static final Integer LOW_BALANCE = resultCode07;

    public static final Integer BALANCE_LOW = LOW_BALANCE;

    public static final Integer INVALID_AMOUNT = resultCode08;

    public static final Integer TRY_LATER = resultCode09;

    public static final Integer TRY_AFTER_SOMETIME = TRY_LATER;

    public static final Integer CIRCLE_NOT_ACTIVE = resultCode10;

    public static final Integer OPERATOR_NOT_ACTIVE = resultCode11;

    public static final Integer SYSTEM_ERROR = resultCode12;

    public static final Integer SYSTEM_DOWN = resultCode13;

    public static final Integer SERVICE_DOWN = resultCode14;

    public static final Integer SERVICE_PROVIDER_DOWN = SERVICE_DOWN;

    /**
     * A request handed on for processing. Confirm screens return it as "Response" to the screen
     * that opened them, which compares it under any of the names below.
     */
    public static final Integer resultCode15 = 17;

    /**
     * resultCode17 is not a new number but one more name for 17, like every constant from here
     * down to lastResponse.
     */
    public static final Integer resultCode17 = resultCode15;

    public static final Integer REQUEST_SUBMITTED = resultCode15;

    public static final Integer RECHARGE_SUBMITTED = resultCode15;

    public static final Integer requestSubmitted = resultCode15;

    public static final Integer resultCodeSubmitted = resultCode15;

    public static final Integer SUBMITTED = resultCode15;

    public static final Integer PAYMENT_SUCCESS = resultCode15;

    public static final Integer RECHARGE_RESPONSE = resultCode15;

    public static final Integer response = resultCode15;

    public static final Integer RESPONSE = resultCode15;

    public static final Integer TRANSFER_RESPONSE = resultCode15;

    public static final Integer moneyTransferResponse = resultCode15;

    public static final Integer lastResponse = resultCode15;

    /**
     * Customer or record lookups: no such record, or details that don't match.
     */
    public static final Integer resultCode16 = 18;

    /**
     * 18 and 19 sit outside the 12 to 16 recharge range, so lookup replies never clash with
     * recharge replies.
     */
    public static final Integer RECORD_NOT_FOUND = resultCode16;

    public static final Integer NOT_FOUND = resultCode16;

    public static final Integer INVALID_DETAILS = 19;

    /**
     * A service activation request that the server already holds (the reply that is neither done
     * nor failed, 3): the app shows the request's status.
     */
    public static final Integer MONEY_TRANSFER_REQUEST = TRANSFER_FAILED_OTHER;

    /**
     * Success (1) and failure (2) of single requests, as the status of a JSON reply or as the
     * whole reply.
     */
    public static final Integer resultSuccess = SUCCESS;

    /**
     * Every name from here to resultCode22 is 1, and every name from FAILED to resultCode23 is 2,
     * so any name within a group compares the same.
     */
    public static final Integer RESULT_SUCCESS = SUCCESS;

    public static final Integer resultCodeSuccess = SUCCESS;

    public static final Integer successCode = SUCCESS;

    public static final Integer resultCodeTransferSuccess = SUCCESS;

    public static final Integer resultCodeFingerprintOk = SUCCESS;

    public static final Integer resultCodeSmsSent = SUCCESS;

    public static final Integer registerSuccess = SUCCESS;

    public static final Integer registrationSuccess = SUCCESS;

    public static final Integer transferSuccess = SUCCESS;

    public static final Integer chargesSuccess = SUCCESS;

    public static final Integer TRANSFER_SUCCESS = SUCCESS;

    public static final Integer CHARGES_SUCCESS = SUCCESS;

    public static final Integer DMT_TRANSFER_SUCCESS = SUCCESS;

    public static final Integer DMT_CHARGES_SUCCESS = SUCCESS;

    public static final Integer OTP_VERIFIED = SUCCESS;

    public static final Integer OTP_SENT = SUCCESS;

    public static final Integer OTP_RESENT = SUCCESS;

    public static final Integer SENDER_FOUND = SUCCESS;

    public static final Integer REMITTER_FOUND = SUCCESS;

    public static final Integer ORDER_PLACED = SUCCESS;

    public static final Integer ADDRESS_DELETED = SUCCESS;

    public static final Integer REMOVED_FROM_CART = SUCCESS;

    public static final Integer PROMOCODE_APPLICABLE = SUCCESS;

    public static final Integer BILL_FETCHED = SUCCESS;

    public static final Integer resultCode19 = SUCCESS;

    public static final Integer resultCode22 = SUCCESS;

    /**
     * FAILED is 2 by way of resultCode02, the same string as MONEY_TRANSFER_FAILED and
     * PIN_CHANGED.
     */
    public static final Integer FAILED = resultCode02;

    public static final Integer FAILURE = FAILED;

    public static final Integer failureCode = FAILED;

    public static final Integer RESULT_FAILED = FAILED;

    public static final Integer resultFailure = FAILED;

    public static final Integer resultCodeFailure = FAILED;

    public static final Integer resultCodeSmsFailed = FAILED;

    public static final Integer registerFailed = FAILED;

    public static final Integer registrationFailed = FAILED;

    public static final Integer transferFailed = FAILED;

    public static final Integer chargesFailed = FAILED;

    public static final Integer TRANSFER_FAILED = FAILED;

    public static final Integer CHARGES_FAILED = FAILED;

    public static final Integer DMT_TRANSFER_FAILED = FAILED;

    public static final Integer DMT_CHARGES_FAILED = FAILED;

    public static final Integer INVALID_OTP = FAILED;

    public static final Integer OTP_FAILED = FAILED;

    public static final Integer OTP_INVALID = FAILED;

    public static final Integer OTP_NOT_SENT = FAILED;

    public static final Integer OTP_RESEND_FAILED = FAILED;

    public static final Integer SENDER_ERROR = FAILED;

    public static final Integer REMITTER_NOT_FOUND = FAILED;

    public static final Integer ORDER_FAILED = FAILED;

    public static final Integer ADDRESS_NOT_DELETED = FAILED;

    public static final Integer FAILED_REMOVE_FROM_CART = FAILED;

    public static final Integer PROMOCODE_NOT_APPLICABLE = FAILED;

    public static final Integer resultCode20 = FAILED;

    public static final Integer resultCode23 = FAILED;

    /**
     * Work that is still open: a pending transfer or registration, a sender or remitter that must
     * first confirm an OTP.
     */
    public static final Integer PENDING = resultCode03;

    /**
     * SENDER_NOT_FOUND and REMITTER_VERIFY are 3 like PENDING, and 3 is also TRANSFER_FAILED_OTHER
     * and MONEY_TRANSFER_REQUEST. REMITTER_PENDING is 4.
     */
    public static final Integer SENDER_NOT_FOUND = PENDING;

    public static final Integer REMITTER_VERIFY = PENDING;

    public static final Integer REMITTER_PENDING = resultCode04;

    /**
     * Checks for a free mobile number, e-mail or name: 1 free (new), 3 already taken.
     */
    public static final Integer AVAILABLE = SUCCESS;

    /**
     * The availability names all resolve to SUCCESS (1), and the taken names from ALREADY_EXISTS
     * down resolve to resultCode03 (3).
     */
    public static final Integer MOBILE_AVAILABLE = AVAILABLE;

    public static final Integer NEW_USER = AVAILABLE;

    public static final Integer NOT_REGISTERED = AVAILABLE;

    public static final Integer EMAIL_NOT_REGISTERED = AVAILABLE;

    public static final Integer firebaseOtpRequired = AVAILABLE;

    public static final Integer ALREADY_EXISTS = resultCode03;

    public static final Integer MOBILE_EXISTS = ALREADY_EXISTS;

    public static final Integer EXISTING_USER = ALREADY_EXISTS;

    public static final Integer REGISTERED = ALREADY_EXISTS;

    public static final Integer EMAIL_ALREADY_EXISTS = ALREADY_EXISTS;

    public static final Integer emailExists = ALREADY_EXISTS;

    public static final Integer mobileExists = ALREADY_EXISTS;

    public static final Integer resultCode21 = ALREADY_EXISTS;

    /**
     * resultCodeLimitError shares 3 with the taken names, so in a reply the two cannot be told
     * apart.
     */
    public static final Integer resultCodeLimitError = ALREADY_EXISTS;

    /**
     * An unknown pin code (4).
     */
    public static final Integer INVALID = resultCode04;

    /**
     * INVALID_PINCODE, PINCODE_INVALID, invalidPincode and NO_INTERNET are all 4, as are
     * CHARGES_NOT_FOUND and PASSWORD_CHANGE_FAILED.
     */
    public static final Integer INVALID_PINCODE = INVALID;

    public static final Integer PINCODE_INVALID = INVALID;

    public static final Integer invalidPincode = INVALID;

    public static final Integer NO_INTERNET = INVALID;

    /**
     * Payment and order outcomes besides success and failure.
     */
    public static final Integer INSUFFICIENT_BALANCE = LOW_WALLET_BALANCE;

    /**
     * INSUFFICIENT_BALANCE is 5. The three payment constants below are 6, 7 and 8, the same
     * strings as LOW_BALANCE, INVALID_AMOUNT and TRY_LATER.
     */
    public static final Integer RAZORPAY_DETAILS_EMPTY = resultCode07;

    public static final Integer PAYMENT_VERIFICATION_FAILED = resultCode08;

    public static final Integer PAYMENT_MODE_NOT_FOUND = resultCode09;

    /**
     * No value: an error reply without details, or a payment without remark.
     */
    public static final Integer ERROR = codeP;

    /**
     * Both names are 0 by way of codeP, like codeR and codeCapO.
     */
    public static final Integer resultNoRemark = codeP;
}
