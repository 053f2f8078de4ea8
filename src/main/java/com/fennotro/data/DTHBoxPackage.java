/*
 * Holds the name, description, amount and key as given. The amount stays a string, so callers
 * parse it themselves. Being Serializable, a package can travel in an intent or a bundle.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A DTH box package of the generic service form, picked in SelectDTHBoxPackage.
 */
public class DTHBoxPackage implements Serializable {

    private final String name;
    private final String description;
    private final String amount;
    private final String key;

    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
