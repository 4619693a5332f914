// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
// The result of capturing an approved order.
package com.paypal.checkout.order;

public class CaptureOrderResult {

    private final Order order;

    public CaptureOrderResult(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
