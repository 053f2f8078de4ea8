package com.fennotro.data;

import java.io.Serializable;

/**
 * A commission package of the member network (Packages' list). It travels to EditPackage and
 * CreatePackage as the "Package" extra.
 */
public class Package implements Serializable {
    private final String package_id, package_name, customer_type;

    public Package(String package_id, String package_name, String customer_type) {
        this.package_id = package_id;
        this.package_name = package_name;
        this.customer_type = customer_type;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getCustomer_type() {
        return customer_type;
    }
}
