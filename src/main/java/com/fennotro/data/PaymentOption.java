package com.fennotro.data;

import java.io.Serializable;

/**
 * One way to add money: its mode id, title, icon, message, gateway api id (null when the mode has
 * no gateway) and amount limits.
 */
public class PaymentOption implements Serializable {

    private final int id;
    private final String title;
    private final int icon;
    private final String message;
    private final String api_id;
    private final String min_amt;
    private final String max_amt;

    public PaymentOption(int id, String title, int icon, String message, String api_id, String min_amt, String max_amt) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.api_id = api_id;
        this.min_amt = min_amt;
        this.max_amt = max_amt;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getApi_id() {
        return api_id;
    }

    public String getMin_amt() {
        return min_amt;
    }

    public String getMax_amt() {
        return max_amt;
    }
}
