// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
package com.paypal.checkout.order;

public interface OnCaptureComplete {
    void onCaptureComplete(CaptureOrderResult result);
}
