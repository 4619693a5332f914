// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
// Takes the order the app makes when the button is tapped.
package com.paypal.checkout.createorder;

import com.paypal.checkout.order.Order;

public class CreateOrderActions {

    private Order order;

    public void create(Order order, OnOrderCreated onOrderCreated) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public interface OnOrderCreated {
    }
}
