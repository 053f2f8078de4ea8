package com.fennotro.data;

// Result codes compared against decrypted server responses
public final class ResultCodes {
    /**
     * Only literal fields set values; every other field aliases one declared above it. Editing a
     * literal changes all its aliases, and an alias can't refer to a field declared below it.
     */
    public static final Integer resultCode01 = 1;

    public static final Integer resultCode02 = 2;

    public static final Integer resultCode03 = 3;

    public static final Integer resultCode04 = 4;

    public static final Integer resultCode05 = 5;

    public static final Integer resultCode06 = resultCode01;

    public static final Integer resultCode07 = 6;

    public static final Integer resultCode08 = 7;

    public static final Integer resultCode09 = 8;

    public static final Integer resultCode10 = 12;

    public static final Integer resultCode11 = 13;

    public static final Integer resultCode12 = 14;

    public static final Integer resultCode13 = 15;

    public static final Integer resultCode14 = 16;

    public static final Integer codeO = resultCode02;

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
     * Resolves through codeX, codeV, codeU, codeQ and resultCode06 to 1. CUSTOMER_NOT_FOUND and
     * INVALID_OLD_PIN share this value, so a reply of "1" matches all three.
     */
    public static final Integer SUCCESS = codeX;

    public static final Integer CUSTOMER_NOT_FOUND = SUCCESS;

    public static final Integer INVALID_OLD_PASSWORD = codeY;

    public static final Integer PASSWORD_CHANGED = codeZ;

    public static final Integer PASSWORD_CHANGE_FAILED = resultCode04;

    public static final Integer PIN_CHANGED = INVALID_OLD_PASSWORD;

    public static final Integer PIN_CHANGE_FAILED = PASSWORD_CHANGED;

    public static final Integer codeH = CUSTOMER_NOT_FOUND;

    /**
     * Resolves through PIN_CHANGED and INVALID_OLD_PASSWORD to 2.
     */
    public static final Integer MONEY_TRANSFER_FAILED = PIN_CHANGED;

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
     * Replies are matched against toString(), so the server must send exactly "10"; "010" or " 10"
     * won't match.
     */
    public static final Integer INVALID_REQUEST = 10;

    public static final Integer SOMETHING_WENT_WRONG = 9;

    public static final Integer LOGIN_REQUIRED = -10;

    public static final Integer INVALID_PASSWORD = -11;

    public static final Integer ACCOUNT_DEACTIVATED = -12;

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
     * Resolves through codeW0, codeJ0, codeG0, codeD0, codeCapP, codeL and PIN_CHANGE_FAILED to 3.
     */
    public static final Integer TRANSFER_FAILED_OTHER = codeW0;

    /**
     * CHARGES_NOT_FOUND is 4 and LOW_WALLET_BALANCE below is 5.
     */
    public static final Integer CHARGES_NOT_FOUND = PASSWORD_CHANGE_FAILED;

    public static final Integer LOW_WALLET_BALANCE = resultCode05;

    public static final Integer codeCapA0 = TRANSFER_FAILED_OTHER;

    public static final Integer codeCapB0 = CHARGES_NOT_FOUND;

    public static final Integer codeCapC0 = LOW_WALLET_BALANCE;

    public static final Integer codeCapD0 = resultCode07;

    public static final Integer INVALID_REQUEST_ALT = -14;

    public static final Integer codeCapF0 = codeU0;

    public static final Integer codeCapG0 = codeV0;

    public static final Integer codeCapH0 = codeCapF0;

    public static final Integer codeCapI0 = codeCapG0;

    public static final Integer codeCapJ0 = codeCapA0;

    public static final Integer codeCapK0 = codeCapB0;

    public static final Integer codeCapL0 = codeCapH0;

    public static final Integer codeCapM0 = codeCapJ0;

    public static final Integer codeCapN0 = -9;

    public static final Integer codeCapO0 = -8;

    public static final Integer codeCapP0 = -7;

    public static final Integer NO_ACTION = -5;
}
