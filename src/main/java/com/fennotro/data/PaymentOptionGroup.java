package com.fennotro.data;

import java.util.ArrayList;

/**
 * A tile of the add-money screen: a kind of payment (UPI, net banking, cards ...) and its options.
 */
public class PaymentOptionGroup {
    public final Integer id;
    public final String title;
    public final int image;
    public final ArrayList<PaymentOption> options;

    public PaymentOptionGroup(int id, String title, int image, ArrayList<PaymentOption> options) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.options = options;
    }
}
