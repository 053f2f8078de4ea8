package com.fennotro.ecommerce.data;

/**
 * Which product list a request asks for (the "type" parameter); each one's text is its code.
 */
public enum ProductType {
    FLASH_SALE(1),
    TOP_PRODUCTS(2),
    BEST_SELLERS(3),
    FEATURED_PRODUCTS(4),
    CATEGORY(5),
    SUBCATEGORY(6),
    BRAND(7),
    PRODUCT(8),
    SINGLE_PRODUCT(9);

    private final Integer code;

    ProductType(Integer code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code.toString();
    }
}
