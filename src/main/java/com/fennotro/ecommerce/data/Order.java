package com.fennotro.ecommerce.data;

/**
 * A row of the order list: order id, order number, date, status code and total amount.
 */
public class Order {

    public final String id;
    public final String orderID;
    public final String date;
    public final String status;
    public final String price;

    public Order(String id, String orderID, String date, String status, String price) {
        this.id = id;
        this.orderID = orderID;
        this.date = date;
        this.status = status;
        this.price = price;
    }
}
