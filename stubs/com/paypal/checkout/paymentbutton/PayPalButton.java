// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
// The button shows "PayPal"; a tap runs CreateOrder and keeps the order made. It answers unpaid: it
// never approves by itself; only a test's call to approveForTest() approves the order.
package com.paypal.checkout.paymentbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.order.Order;

public class PayPalButton extends Button {

    private CreateOrder createOrder;
    private OnApprove onApprove;
    private Order order;

    public PayPalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("PayPal");
    }

    public void setup(CreateOrder createOrder, OnApprove onApprove) {
        this.createOrder = createOrder;
        this.onApprove = onApprove;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (createOrder != null) {
            CreateOrderActions actions = new CreateOrderActions();
            createOrder.create(actions);
            order = actions.getOrder();
        }
        return handled;
    }

    /** The order made by the last tap, null before any tap. */
    public Order getOrder() {
        return order;
    }

    /** For tests only, never called by the app: approves the order made by the last tap. */
    public void approveForTest() {
        if (order != null && onApprove != null) {
            onApprove.onApprove(new Approval(order));
        }
    }
}
