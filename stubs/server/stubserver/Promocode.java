package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/** One promocode of the stand-in: the cashback it gives on a payment, and the rules it is given under. */
public final class Promocode {

    public final String id;
    public final String code;
    public String description = "";
    public BigDecimal minAmount = BigDecimal.ZERO;
    /** Only on the account's first recharge. */
    public boolean firstRechargeOnly;
    /** How many times one account may use it. */
    public int timesPerUser = 1;
    public BigDecimal cashback = BigDecimal.ZERO;
    /** "1" percent (as SelectPromocode and OffersActivity show it), else flat. */
    public String cashbackType = "2";
    /** The operators it is for (ids); empty for every operator. */
    public final List<String> operatorIds = new ArrayList<>();

    public Promocode(String id, String code) {
        this.id = id;
        this.code = code;
    }

    /** The cashback on an amount (0 below the minimum). */
    public BigDecimal cashbackOn(BigDecimal amount) {
        if (amount.compareTo(minAmount) < 0) {
            return BigDecimal.ZERO;
        }
        return "1".equals(cashbackType)
                ? amount.multiply(cashback).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                : cashback;
    }
}
