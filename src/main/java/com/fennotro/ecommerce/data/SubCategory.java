/*
 * Holds one sub-category together with the id and name of the category it belongs to, so a caller
 * can show or group it without looking the category up. All five strings are set once by the
 * constructor and only read afterwards.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A sub-category of the shop and the category it belongs to.
 */
public class SubCategory implements Serializable {

    private final String subCategoryID;
    private final String subCategoryName;
    private final String subCategoryImage;
    private final String categoryID;
    private final String categoryName;

    /**
     * The category fields are taken as given; nothing here checks that they name an existing
     * Category.
     */
    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
