/*
 * Serializable record of an operator: id, name, image name, order amount and an in-memory bitmap.
 * Getters and setters store and return values without copies or checks.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Operator implements Serializable {
     /**
      * Fields are package-private, so classes in this package can read and write them without the
      * accessors.
      */
     String operator_id;
     String operator_name;
     String image_name;
     String order_amount;
     /**
      * Transient, so it is left out when the object is serialized and is null after
      * deserialization.
      */
     transient Bitmap operator_image;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
        // The shorter constructor sets order_amount to an empty string rather than leaving it
        // null.
        order_amount = "";
    }

    public Operator(String operator_id, String operator_name, String image_name, String order_amount, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.order_amount = order_amount;
        this.operator_image = operator_image;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public Bitmap getOperator_image() {
        return operator_image;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_image(Bitmap operator_image) {
        this.operator_image = operator_image;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    @Override
    public String toString() {
        return operator_name;
    }
}
