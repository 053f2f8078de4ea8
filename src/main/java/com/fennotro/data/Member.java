/*
 * Immutable row of five strings set once in the constructor and read through getters. The balance
 * is kept as text exactly as given.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A member (downline user) as listed in the member reports: id, name, wallet balance and display id.
 */
public class Member implements Serializable {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String balance;
    private final String displayId;

    /**
     * All parameters are Strings, so a swapped argument, such as balance and displayId, still
     * compiles and silently shows the wrong value.
     */
    public Member(String id, String firstName, String lastName, String balance, String displayId) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.balance = balance;
        this.displayId = displayId;
    }

    public String getID() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBalance() {
        return balance;
    }

    public String getDisplayID() {
        return displayId;
    }
}
