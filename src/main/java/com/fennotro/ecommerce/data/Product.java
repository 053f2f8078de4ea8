/*
 * Holds one product and the list of its variants. The text fields are fixed at construction, while
 * the wish-list flag and the variant list can be replaced later through their setters.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the shop: id, name, description, brand, image, average rating, whether it is in the
 * wish list, and its variants.
 */
public class Product implements Serializable {

    private final String product_id;
    private final String product_name;
    private final String description;
    private final String brand_id;
    private final String brand_name;
    private final String image;
    private final String average_rating;
    /**
     * A primitive boolean, so a getter never hands out null: both the constructor and
     * setInWishlist turn a null Boolean into false.
     */
    private boolean inWishlist;
    /**
     * ArrayList and ProductDetails are both Serializable, so a product can be serialized together
     * with its variants.
     */
    private ArrayList<ProductDetails> details_list;

    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image, String average_rating, Boolean inWishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.average_rating = average_rating;
        // Unboxing a null Boolean would throw NullPointerException, so null is tested first: null
        // gives false, Boolean.TRUE gives true.
        this.inWishlist = inWishlist != null && inWishlist;
        // Keeps the caller's list itself, so later changes the caller makes to it show through
        // getDetails_list.
        this.details_list = details_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getImage() {
        return image;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public boolean getInWishlist() {
        return inWishlist;
    }

    public void setInWishlist(Boolean inWishlist) {
        this.inWishlist = inWishlist != null && inWishlist;
    }

    /**
     * Returns the stored list, not a copy; adding to or removing from it changes this product's
     * variants.
     */
    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }
}
