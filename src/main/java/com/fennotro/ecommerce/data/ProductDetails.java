/*
 * Holds one variant of a product: its size, unit, price and discount, fixed at construction, and
 * how many of it are in the cart. The cart count is the only value a setter can change, and all
 * values are kept as the strings they were given.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A variant of a product: its id, size and unit, price, discount and the quantity in the cart.
 */
public class ProductDetails implements Serializable {

    private final String product_details_id;
    private final String size;
    private final String measurement_unit;
    private final String unit_name;
    private final String unit_price;
    private final String discount;
    /**
     * Not final, unlike the other fields, because setCart_quantity replaces it.
     */
    private String cart_quantity;

    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price, String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getProduct_details_id() {
        return product_details_id;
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

    public String getCart_quantity() {
        return cart_quantity;
    }

    /**
     * Stores the text as given, with no check that it is a number or that it is not negative.
     */
    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }}
