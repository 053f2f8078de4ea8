/*
 * Holds one delivery address as eight strings that the constructor sets once and the getters only
 * read, so an instance never changes after it is built; Serializable lets the whole object be
 * written with Java serialization.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A delivery address: id, name, mobile number, address line, city, district, state and pin code.
 */
public class Address implements Serializable {

    private final String addressId;
    private final String name;
    private final String mobileNumber;
    /**
     * The street line: getAddress returns this text, not the Address object.
     */
    private final String address;
    private final String city;
    private final String district;
    private final String state;
    private final String pincode;

    /**
     * Stores each argument as given, with no check, so a null or empty value comes back unchanged
     * from its getter.
     */
    public Address(String addressId, String name, String mobileNumber, String address, String city, String district, String state, String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
