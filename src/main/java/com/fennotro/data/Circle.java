/*
 * A circle's id and name, stored as given; being Serializable, a chosen circle can be passed
 * between screens in an intent.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A telecom circle (region) of the recharge screens.
 */
public class Circle implements Serializable {

    private final String circle_id;
    private final String circle_name;

    public Circle(String circle_id, String circle_name) {
        this.circle_id = circle_id;
        this.circle_name = circle_name;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }
}
