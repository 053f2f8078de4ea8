/*
 * Holds one category as an id, a name and an image file name, all set once by the constructor and
 * only read afterwards; Serializable lets the object be written with Java serialization.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A category of the shop: id, name and image file name.
 */
public class Category implements Serializable {

    private final String categoryID;
    private final String categoryName;
    private final String categoryImage;

    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
