package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A customer's review of a product: who, when, the rating and the text.
 */
public class Review implements Serializable {

    public final String customerName;
    public final String reviewDate;
    public final String rating;
    public final String review;
    public final String reviewText;

    public Review(String customerName, String reviewDate, String rating, String review) {
        this.customerName = customerName;
        this.reviewDate = reviewDate;
        this.rating = rating;
        this.review = review;
        this.reviewText = review;
    }
}
