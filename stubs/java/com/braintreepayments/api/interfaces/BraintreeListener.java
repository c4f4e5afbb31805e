// Stand-in for Braintree (billing, not served here): marks the listeners a BraintreeFragment takes.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
