/*
 * Holds one cart row as thirteen strings fixed at construction: which product variant it is, how
 * many are in the cart, and the price, discount and three tax rates that go with it. Every number,
 * quantity and rates included, stays as the text it was given, so any total or tax sum must parse
 * it first and decide what to do with null or non-numeric values.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A row of the cart: the product variant, its quantity, price, discount and tax rates.
 */
public class Cart implements Serializable {

    /**
     * Id of the variant; product_id below is the id of the product it belongs to.
     */
    private final String product_details_id;
    private final String quantity;
    private final String product_id;
    private final String product_name;
    private final String image;
    private final String size;
    private final String measurement_unit;
    private final String unit_name;
    private final String unit_price;
    private final String discount;
    /**
     * The three tax rates are kept side by side; nothing in this class picks which of them
     * applies.
     */
    private final String igst_rate;
    private final String cgst_rate;
    private final String sgst_rate;

    /**
     * All thirteen parameters are Strings, so the compiler cannot catch two of them passed in
     * swapped order; callers must keep the exact order of the fields above.
     */
    public Cart(String product_details_id, String quantity, String product_id, String product_name, String image, String size, String measurement_unit, String unit_name, String unit_price, String discount, String igst_rate, String cgst_rate, String sgst_rate) {
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.igst_rate = igst_rate;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIgst_rate() {
        return igst_rate;
    }

    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }
}
