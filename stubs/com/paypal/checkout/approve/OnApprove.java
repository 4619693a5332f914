// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
package com.paypal.checkout.approve;

public interface OnApprove {
    void onApprove(Approval approval);
}
