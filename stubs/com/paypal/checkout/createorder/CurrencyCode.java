// Stand-in for the PayPal checkout SDK (com.paypal.checkout); billing is not rebuilt.
package com.paypal.checkout.createorder;

public enum CurrencyCode {
    USD
}
