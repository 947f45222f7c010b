/*
 * Serializable value holding an order's name, id, price and date, all set once by the constructor
 * and read only through getters.
 */
package com.talladex.mshop.model;

import java.io.Serializable;

public class OrdersModel implements Serializable {


    String orderName;
    String orderId;
    /**
     * A boxed Double, so the price may be null; the date is a plain String and is not parsed.
     */
    Double price;
    String orderDate;

    public String getOrderDate() {
        return orderDate;
    }

    public OrdersModel(String orderName, String orderId, Double price, String orderDate) {
        this.orderName = orderName;
        this.orderId = orderId;
        this.price = price;
        this.orderDate = orderDate;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public Double getPrice() {
        return price;
    }

}
