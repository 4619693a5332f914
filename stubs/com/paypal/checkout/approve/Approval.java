// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
// An approved order; capturing it completes at once.
package com.paypal.checkout.approve;

import com.paypal.checkout.order.CaptureOrderResult;
import com.paypal.checkout.order.OnCaptureComplete;
import com.paypal.checkout.order.Order;

public class Approval {

    private final OrderActions orderActions;

    public Approval(Order order) {
        orderActions = new OrderActions(order);
    }

    public OrderActions getOrderActions() {
        return orderActions;
    }

    public static class OrderActions {
        private final Order order;

        OrderActions(Order order) {
            this.order = order;
        }

        public void capture(OnCaptureComplete onCaptureComplete) {
            onCaptureComplete.onCaptureComplete(new CaptureOrderResult(order));
        }
    }
}
