package com.fennotro.data;

/**
 * The extra field an electricity provider asks for besides the consumer number, as the operator
 * list's "validator2" gives it ("0" or "null": no extra field). Each one's text is its code.
 */
public enum ElectricityParameters {
    SUBDIVISION(1),
    CYCLE_NUMBER(2),
    BILLING_UNIT(3),
    ACCOUNT_NUMBER(4),
    CITY(5),
    NONE(6);

    private final Integer code;

    ElectricityParameters(Integer code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code.toString();
    }
}
