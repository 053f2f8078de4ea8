/*
 * Holds one brand as an id, a name and an image file name; the constructor sets them once and the
 * getters only read them, and Serializable lets the object be written with Java serialization.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A brand of the shop: id, name and image file name.
 */
public class Brand implements Serializable {

    private final String brandID;
    private final String brandName;
    private final String brandImage;

    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
